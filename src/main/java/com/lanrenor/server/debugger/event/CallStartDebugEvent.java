/*
 * Marks the start of a call under the ID "start", storing the caller-supplied strings and a map of
 * initial parameters exactly as given. The start date is not stored in this event.
 */
package com.lanrenor.server.debugger.event;

import com.lanrenor.server.global.ApplicationAPI;
import com.lanrenor.server.session.ManagementAPI;

import java.util.Date;
import java.util.Map;

public class CallStartDebugEvent extends ActivityDebugEvent {
	
	private static final long serialVersionUID = -5973644269653499289L;

	private String ani = null;
	
	private String dnis = null;
	
	private String uui = null;
	
	private String iidigits = null;
	
	private String sourceApp = null;
	
	/**
	 * Raw Map whose key and value types are unchecked; the caller's map is kept by reference, not
	 * copied.
	 */
	private Map initialParams = null;
	
	public CallStartDebugEvent(long eventTimeStamp, String applicationName, ApplicationAPI applicationAPI, ManagementAPI managementAPI,
		String theAni,
		String theDnis,
		String theUui,
		String theIIdigits,
		String source,
		Map theInitialParams) {
		super("start", eventTimeStamp, applicationName, applicationAPI, managementAPI);
		this.ani = theAni;
		this.dnis = theDnis;
		this.uui = theUui;
		this.iidigits = theIIdigits;
		this.sourceApp = source;
		this.initialParams = theInitialParams;
	}

	/**
	 * Reads the date from the management API on each call, so it throws NullPointerException if
	 * the event was built with a null ManagementAPI.
	 */
	public Date getCallStartDate() { return this.getManagementAPI().getStartDate(); }
	
	public String getAni() { return this.ani; }
	
	public String getDnis() { return this.dnis; }
	
	public String getUui() { return this.uui; }
	
	public String getIIDigits() { return this.iidigits; }
	
	public String getSrcAppName() { return this.sourceApp; }
	
	public Map getInitialURLParameters() { return this.initialParams; }
}
