/*
 * Carries one custom name and value entry of a call to the debugger. The parent gets the fixed
 * type "custom" with the timestamp, application name and APIs. EventFactory builds one in debug
 * mode whether or not the entry is cached.
 */
package com.lanrenor.server.debugger.event;

import com.lanrenor.server.global.ApplicationAPI;
import com.lanrenor.server.session.ManagementAPI;

public class CustomDataDebugEvent extends ActivityDebugEvent {
	
	private static final long serialVersionUID = 4129735218061953371L;

	private String name;
	
	private String value;
	
	public CustomDataDebugEvent(long eventTimeStamp, String applicationName, ApplicationAPI applicationAPI, ManagementAPI managementAPI, String name, String value) {
		super("custom", eventTimeStamp, applicationName, applicationAPI, managementAPI);
		this.name = name;
		this.value = value;
	}
	
	public String getName() {
		return this.name;
	}

	public String getValue() {
		return this.value;
	}
}
