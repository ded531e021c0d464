/*
 * Marks the end of a call under the ID "end", storing how it ended, its result and the call's
 * start time. The end time is not passed separately but taken from eventTimeStamp.
 */
package com.lanrenor.server.debugger.event;

import com.lanrenor.server.global.ApplicationAPI;
import com.lanrenor.server.session.ManagementAPI;

public class CallEndDebugEvent extends ActivityDebugEvent {
	
	private static final long serialVersionUID = -2668579865717932086L;

	private String howEnd;
	
	private String result;
	
	private long callStartTime = 0l;
	
	private long callEndTime = 0l;
	
	public CallEndDebugEvent(long eventTimeStamp, String applicationName, ApplicationAPI applicationAPI, ManagementAPI managementAPI,
		long callStartTime,
		String howEnd, 
		String result) {
		super("end", eventTimeStamp, applicationName, applicationAPI, managementAPI);
		this.howEnd = howEnd;
		this.result = result;
		this.callStartTime = callStartTime;
		// So getCallEndTime() always equals getEventTimeStamp(); with a start of 2000 and an event
		// at 5000, the span is 3000 in the same units.
		this.callEndTime = eventTimeStamp;
	}
	
	public String getHowEnd() { return this.howEnd; }
	
	public String getResult() { return this.result; }
	
	public long getCallStartTime() { return this.callStartTime; }
	
	public long getCallEndTime() { return this.callEndTime; }
}
