package com.lanrenor.server.debugger.activity.hotevent;

import com.lanrenor.server.debugger.activity.ActivityMBean;

/**
 * Hotevent activity mbean.
 */
public interface HoteventActivityMBean extends ActivityMBean {
	/**
	 * Object name.
	 */	
	String NAME = "Cisco Unified Call Studio Voice Application Debugger:scope=Debugger,group=HoteventActivity";
		
	/**
	 * The name of the hotevent.
	 * @return the name of the hotevent.
	 */
	String getName();
}
