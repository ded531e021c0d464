/*
 * Event under the ID "elementFlag" that adds only the current element name to the base fields,
 * stored as passed.
 */
package com.lanrenor.server.debugger.event;

import com.lanrenor.server.global.ApplicationAPI;
import com.lanrenor.server.session.ManagementAPI;

public class ElementFlagDebugEvent extends ActivityDebugEvent {
	
	private static final long serialVersionUID = 3750569928386396795L;

	private String currentElement;
	
	public ElementFlagDebugEvent(long eventTimeStamp, String applicationName, ApplicationAPI applicationAPI, ManagementAPI managementAPI, String currentElement) {
		super("elementFlag", eventTimeStamp, applicationName, applicationAPI, managementAPI);
		this.currentElement = currentElement;
	}
	
	public String getCurrentElement() {
		return currentElement;
	}
}
