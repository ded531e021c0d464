/*
 * Error event with three constructors, each fixing the event ID and errorType. A system error
 * carries only a Throwable, an XML API error carries the element, event name and message, and a
 * Java API error carries the element, message and Throwable. Fields that a constructor does not
 * set stay null, so read the getters according to getErrorType().
 */
package com.lanrenor.server.debugger.event;

import com.lanrenor.server.global.ApplicationAPI;
import com.lanrenor.server.session.ManagementAPI;

public class ApplicationErrorDebugEvent extends ActivityDebugEvent {
	
	private static final long serialVersionUID = -6067650361005622767L;

	/**
	 * The codes 0, 1 and 2 map one to one onto the three constructors.
	 */
	public static final int SYSTEM_ERROR = 0;
	
	public static final int VXML_ERROR = 1;
	
	public static final int JAVA_API_ERROR = 2;
	
	private int errorType = SYSTEM_ERROR;
	
	private String currentElement = null;
	
	private String eventName = null;
	
	private String message = null;
	
	/**
	 * Set only by the system and Java API forms; the XML API form leaves it null.
	 */
	private Throwable exception = null;
	
	public ApplicationErrorDebugEvent(long eventTimeStamp, String applicationName, ApplicationAPI applicationAPI, ManagementAPI managementAPI, Throwable e) {
		super("systemError", eventTimeStamp, applicationName, applicationAPI, managementAPI);
		this.errorType = SYSTEM_ERROR;
		this.exception = e;
	}
	
	public ApplicationErrorDebugEvent(long eventTimeStamp, String applicationName, ApplicationAPI applicationAPI, ManagementAPI managementAPI, String element, String eventName, String message) {
		super("xmlApiError", eventTimeStamp, applicationName, applicationAPI, managementAPI);
		this.errorType = VXML_ERROR;
		this.currentElement = element;
		this.eventName = eventName;
		this.message = message;
	}
	
	/**
	 * This constructor and the previous one differ only in the type of their last parameter, so a
	 * bare null there is ambiguous and needs a cast.
	 */
	public ApplicationErrorDebugEvent(long eventTimeStamp, String applicationName, ApplicationAPI applicationAPI, ManagementAPI managementAPI, String element, String message, Throwable e) {
		super("javaApiError", eventTimeStamp, applicationName, applicationAPI, managementAPI);
		this.errorType = JAVA_API_ERROR;
		this.currentElement = element;
		this.message = message;
		this.exception = e;
	}
	
	public int getErrorType() {
		return this. errorType;
	}
	
	public String getCurrentElement() {
		return this.currentElement;
	}
	
	public String getMessage() {
		return this.message;
	}
	
	public String getEventName() {
		return this.eventName;
	}
	
	public Throwable getException() {
		return this.exception;
	}
}
