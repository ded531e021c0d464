package com.lanrenor.server.debugger.activity.hotlink;

import com.lanrenor.server.debugger.activity.Activity;

/**
 * Hotlink activity mbean.
 */
public class HotlinkActivity extends Activity implements HotlinkActivityMBean {
	/**
	 * Get the activity object.
	 * @return The activity object.
	 */	
	private HotlinkActivityObject getHotlinkActivityObject() {
		// The cast throws ClassCastException if activityObject holds any other ActivityObject
		// subclass, so this activity must be paired with a HotlinkActivityObject.
		return (HotlinkActivityObject) activityObject;
	}


	/**
	 * @see com.lanrenor.server.debugger.activity.hotlink.HotlinkActivityMBean#getName()
	 */
	public String getName() {
		return getHotlinkActivityObject().getName();
	}	
}
