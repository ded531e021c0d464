/*
 * Base debug event holding an event ID, a timestamp, the application name and the application and
 * management APIs. All of these are set once in the constructor and read through getters, and each
 * subclass passes its own fixed ID string up to it.
 */
package com.lanrenor.server.debugger.event;

import com.lanrenor.server.global.ApplicationAPI;
import com.lanrenor.server.session.ManagementAPI;

public class ActivityDebugEvent implements DebugEvent {
	
	private static final long serialVersionUID = -456266986359066456L;

	private String applicationName = null;
	
	/**
	 * Transient, so this field is dropped by Java serialization and reads back null after
	 * deserialization.
	 */
	private transient ApplicationAPI applicationAPI = null;
	
	/**
	 * Not transient, so serializing the event needs this object to be serializable too.
	 */
	private ManagementAPI managementAPI = null;
	
	private String eventID = null;
	
	private long eventTimeStamp = 0l;
	
	public ActivityDebugEvent(String eventID, long eventTimeStamp, String applicationName, ApplicationAPI applicationAPI, ManagementAPI managementAPI) {
		this.eventID = eventID;
		this.eventTimeStamp = eventTimeStamp;
		this.applicationName = applicationName;
		this.applicationAPI = applicationAPI;
		this.managementAPI = managementAPI;
	}
	
	public String getEventID() { return this.eventID; }
	
	public long getEventTimeStamp() { return this.eventTimeStamp; }
	
	public String getApplicationName() { return this.applicationName; }
	
	public ApplicationAPI getApplicationAPI() { return this.applicationAPI; }
	
	public ManagementAPI getManagementAPI() { return this.managementAPI; }
}
