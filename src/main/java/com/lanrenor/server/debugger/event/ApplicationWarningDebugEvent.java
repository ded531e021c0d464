/*
 * Records a warning under the fixed event ID "warning", adding the current element name and a
 * message to the base event. getWarningMessage returns the message, and both values are stored
 * exactly as passed, null included.
 */
package com.lanrenor.server.debugger.event;

import com.lanrenor.server.global.ApplicationAPI;
import com.lanrenor.server.session.ManagementAPI;

public class ApplicationWarningDebugEvent extends ActivityDebugEvent {
	
	private static final long serialVersionUID = 5371803619851565314L;

	private String message;
	
	private String currentElement = null;
	
	public ApplicationWarningDebugEvent(long eventTimeStamp, String applicationName, ApplicationAPI applicationAPI, ManagementAPI managementAPI, String element, String message) {
		super("warning", eventTimeStamp, applicationName, applicationAPI, managementAPI);
		this.currentElement = element;
		this.message = message;
	}
	
	public String getWarningMessage() {
		return this.message;
	}
	
	public String getCurrentElement() {
		return currentElement;
	}
}
