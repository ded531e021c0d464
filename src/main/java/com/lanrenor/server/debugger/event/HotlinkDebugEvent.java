/*
 * Event under the ID "hotlink" carrying one name string. It has the same shape as the hotevent
 * event and differs only in the ID passed up to the base class.
 */
package com.lanrenor.server.debugger.event;

import com.lanrenor.server.global.ApplicationAPI;
import com.lanrenor.server.session.ManagementAPI;

public class HotlinkDebugEvent extends ActivityDebugEvent {
	
	private static final long serialVersionUID = -140607051553959999L;

	private String name;
	
	public HotlinkDebugEvent(long eventTimeStamp, String applicationName, ApplicationAPI applicationAPI, ManagementAPI managementAPI, String name) {
		super("hotlink", eventTimeStamp, applicationName, applicationAPI, managementAPI);
		this.name = name;
	}
	
	public String getName() {
		return this.name;
	}

}
