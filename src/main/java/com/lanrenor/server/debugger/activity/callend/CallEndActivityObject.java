/*
 * Holds a CallEndDebugEvent and answers call-end questions from it: which side ended, the result,
 * the end time as a Date, and a duration worked out from the event's start and end times.
 */
package com.lanrenor.server.debugger.activity.callend;

import com.lanrenor.server.debugger.activity.ActivityObject;
import com.lanrenor.server.debugger.event.CallEndDebugEvent;

import java.util.Date;

/** 
 * The Debugger CallEndActivityObject class 
 */
public class CallEndActivityObject extends ActivityObject {
	
	private static final long serialVersionUID = 8668870912432181047L;

	public CallEndActivityObject(CallEndDebugEvent callEndDebugEvent) {
		super(callEndDebugEvent);
	}    

	private CallEndDebugEvent getCallEndDebugEvent() {
		return (CallEndDebugEvent)activityDebugEvent;
	}

	public String getHowEnd() {
		return getCallEndDebugEvent().getHowEnd();
	}

	public String getResult() {
		return getCallEndDebugEvent().getResult();
	}

	/**
	 * End minus start in milliseconds, the unit the end time is also given to new Date in; for
	 * example, start 1000 and end 61000 give 60000.
	 */
	public long getCallDuration() {
		return getCallEndDebugEvent().getCallEndTime() - 
				getCallEndDebugEvent().getCallStartTime();
	}

	public Date getCallEndTime() {
		return new Date(getCallEndDebugEvent().getCallEndTime());
	}
}
