/*
 * Exposes call-end details for whichever activity object the base class last made current through
 * loadData or addActivityObject. Each getter casts that shared object and forwards to it, so the
 * values move with the event index.
 */
package com.lanrenor.server.debugger.activity.callend;

import com.lanrenor.server.debugger.activity.Activity;

import java.util.Date;

/**
 * The call end activity that implements the CallEndActivityMBean interface.
 *
 * @see 	com.lanrenor.server.debugger.activity.callend.CallEndActivityMBean
 */
public class CallEndActivity extends Activity implements CallEndActivityMBean {

	/**
	 * The current object must be a CallEndActivityObject; if none has been made current yet, or it
	 * is another subtype, the getters throw.
	 */
	private CallEndActivityObject getCallEndActivityObject() {
		return (CallEndActivityObject)activityObject;
	}
	
    @Override
    public String getHowEnd() {
    	return getCallEndActivityObject().getHowEnd();
    }
    
    @Override
    public String getResult() {
    	return getCallEndActivityObject().getResult();
    }
    
    @Override
    public long getCallDuration() {
    	return getCallEndActivityObject().getCallDuration();
    }
    
    @Override
    public Date getCallEndTime() {
    	return getCallEndActivityObject().getCallEndTime();
    }
}
