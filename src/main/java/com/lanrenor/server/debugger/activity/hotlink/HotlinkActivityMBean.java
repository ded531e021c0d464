package com.lanrenor.server.debugger.activity.hotlink;

import com.lanrenor.server.debugger.activity.ActivityMBean;

/**
 * Hotlink activity mbean.
 */
public interface HotlinkActivityMBean extends ActivityMBean {
	/**
	 * Object name.
	 */	
	String NAME = "Cisco Unified Call Studio Voice Application Debugger:scope=Debugger,group=HotlinkActivity";
	
	/**
	 * The name of the hotlink.
	 * @return the name of the hotlink.
	 */
	String getName();
}
