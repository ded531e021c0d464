/*
 * Exposes call-start details for the activity object last made current by the base class's
 * loadData or addActivityObject. Each getter casts that shared object and forwards to it, so the
 * answers change whenever the event index moves.
 */
package com.lanrenor.server.debugger.activity.callstart;

import com.lanrenor.server.debugger.activity.Activity;

import java.util.Date;
import java.util.Map;

/**
 * The call start activity that implements the CallStartActivityMBean interface.
 *
 * @see 	com.lanrenor.server.debugger.activity.callstart.CallStartActivityMBean
 */
public class CallStartActivity extends Activity implements CallStartActivityMBean {

	/**
	 * The getters need a CallStartActivityObject to be current; with no object set yet, or with a
	 * different subtype, they throw.
	 */
	private CallStartActivityObject getCallStartActivityObject() {
		return (CallStartActivityObject)activityObject;
	}
	
    @Override
    public Date getCallStartTime() {
    	return getCallStartActivityObject().getCallStartTime();
    }

    @Override
    public String getAni() {
    	return getCallStartActivityObject().getAni();
    }

    @Override
    public String getDnis() {
    	return getCallStartActivityObject().getDnis();
    }

    @Override
    public String getUui() {
    	return getCallStartActivityObject().getUui();
    }

    @Override
    public String getIIDigits() {
    	return getCallStartActivityObject().getIIDigits();
    }

    @Override
    public String getSrcAppName() {
    	return getCallStartActivityObject().getSrcAppName();
    }

    @Override
    public Map getInitialURLParameters() {
    	return getCallStartActivityObject().getInitialURLParameters();
    }
}
