package com.lanrenor.server.debugger.activity.hotevent;

import com.lanrenor.server.debugger.activity.Activity;

/**
 * Hotevent activity mbean.
 */
public class HoteventActivity extends Activity implements HoteventActivityMBean {
	/**
	 * Get the activity object.
	 * @return The activity object.
	 */	
	private HoteventActivityObject getHoteventActivityObject() {
		// The cast throws ClassCastException if activityObject holds any other ActivityObject
		// subclass, so this activity must be paired with a HoteventActivityObject.
		return (HoteventActivityObject) activityObject;
	}

	/**
	 * @see com.lanrenor.server.debugger.activity.hotevent.HoteventActivityMBean#getName()
	 */
	public String getName() {
		return getHoteventActivityObject().getName();
	}	
}
