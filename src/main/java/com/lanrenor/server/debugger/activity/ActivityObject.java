/*
 * Wraps one ActivityDebugEvent as a serializable record and answers the event ID and time stamp
 * from it; the event supplies the time stamp as milliseconds, and getTimeStamp builds a new Date
 * from them on each call.
 */
package com.lanrenor.server.debugger.activity;

import com.lanrenor.server.debugger.event.ActivityDebugEvent;

import java.io.Serializable;
import java.util.Date;

/** 
 * The Debugger ActivityObject class 
 */
public class ActivityObject implements Serializable {
	
	private static final long serialVersionUID = -6027746881212132856L;

	protected ActivityDebugEvent activityDebugEvent;

    public ActivityObject(ActivityDebugEvent activityDbugEvent) {
    	activityDebugEvent = activityDbugEvent;
    }
    
    public String getEventID() {
    	return activityDebugEvent.getEventID();
    }
    
	public Date getTimeStamp() {
		return new Date(activityDebugEvent.getEventTimeStamp());
	}
}
