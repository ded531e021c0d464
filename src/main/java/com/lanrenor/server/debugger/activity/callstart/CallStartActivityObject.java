/*
 * Wraps a CallStartDebugEvent and answers each call-start field by casting the stored event back
 * to that type and calling the matching getter.
 */
package com.lanrenor.server.debugger.activity.callstart;

import com.lanrenor.server.debugger.activity.ActivityObject;
import com.lanrenor.server.debugger.event.CallStartDebugEvent;

import java.util.Date;
import java.util.Map;

/** 
 * The Debugger CallStartActivityObject class 
 */
public class CallStartActivityObject extends ActivityObject {
	
	private static final long serialVersionUID = -781977629019519005L;

	public CallStartActivityObject(CallStartDebugEvent callStartDebugEvent) {
		super(callStartDebugEvent);
	}    

	/**
	 * The cast holds for the event given to the constructor, which accepts only a
	 * CallStartDebugEvent.
	 */
	private CallStartDebugEvent getCallStartDebugEvent() {
		return (CallStartDebugEvent)activityDebugEvent;
	}
	
	/**
	 * The event already supplies the start as a Date, unlike the base time stamp, which is built
	 * from milliseconds.
	 */
	public Date getCallStartTime() {
		return getCallStartDebugEvent().getCallStartDate();
	}

    public String getAni() {
    	return getCallStartDebugEvent().getAni();
    }

    public String getDnis() {
    	return getCallStartDebugEvent().getDnis();
    }

    public String getUui() {
    	return getCallStartDebugEvent().getUui();
    }

    public String getIIDigits() {
    	return getCallStartDebugEvent().getIIDigits();
    }

    public String getSrcAppName() {
    	return getCallStartDebugEvent().getSrcAppName();
    }

    public Map getInitialURLParameters() {
    	return getCallStartDebugEvent().getInitialURLParameters();
    }
}
