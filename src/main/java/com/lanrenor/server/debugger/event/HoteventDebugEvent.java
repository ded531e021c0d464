/*
 * Event under the ID "hotevent" carrying one name string. It has the same shape as the hotlink
 * event and differs from it only in the ID passed up to the base class.
 */
package com.lanrenor.server.debugger.event;

import com.lanrenor.server.global.ApplicationAPI;
import com.lanrenor.server.session.ManagementAPI;

public class HoteventDebugEvent extends ActivityDebugEvent {
	
	private static final long serialVersionUID = -7639354937053866603L;

	private String name;
	
	public HoteventDebugEvent(long eventTimeStamp, String applicationName, ApplicationAPI applicationAPI, ManagementAPI managementAPI, String name) {
		super("hotevent", eventTimeStamp, applicationName, applicationAPI, managementAPI);
		this.name = name;
	}
	
	public String getName() {
		return this.name;
	}

}
