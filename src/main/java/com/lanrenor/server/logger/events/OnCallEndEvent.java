package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.session.LoggerAPI;

import java.util.Calendar;

/**
 * Represents an On call end Logger Event.
 * This is a user visible event that is invoked because an application
 * is now finished handling a call from a telephone service.
 */
public class OnCallEndEvent extends ActivityEvent
{
	  protected String onCallEndName = null;

	public OnCallEndEvent(Calendar eventTimestamp,
                        LoggerApplicationAPI loggerApplicationAPI,
                        String applicationName,
                        LoggerAPI loggerAPI,
                        String onCallEndName)
    {
    	// The id is fixed to ON_CALL_END_EVENT_ID.
    	super(IEventIDs.ON_CALL_END_EVENT_ID,
          eventTimestamp,
          loggerApplicationAPI,
          applicationName,
          loggerAPI);

        // The parameter has the same name as the field, so the this. prefix is required. Without
        // it the assignment hits the parameter and the field stays null.
        this.onCallEndName = onCallEndName;
    }

    public String getOnCallEndName()
    {
        return this.onCallEndName;
    }
}
