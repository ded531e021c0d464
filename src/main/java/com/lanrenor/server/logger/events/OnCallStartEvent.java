package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.session.LoggerAPI;

import java.util.Calendar;

/**
 * Represents an On call start Logger Event. User visible event that is invoked 
 * because an application has now received a call from a telephone service.
 */
public class OnCallStartEvent extends ActivityEvent
{
	protected String onCallStartName = null;

	public OnCallStartEvent(Calendar eventTimestamp,
                            LoggerApplicationAPI loggerApplicationAPI,
                            String applicationName,
                            LoggerAPI loggerAPI,
                            String onCallStartName)
    {
    	// The id is fixed to ON_CALL_START_EVENT_ID.
    	super(IEventIDs.ON_CALL_START_EVENT_ID,
          eventTimestamp,
          loggerApplicationAPI,
          applicationName,
          loggerAPI);

        // The parameter has the same name as the field, so the this. prefix is required. Without
        // it the field stays null.
        this.onCallStartName = onCallStartName;
    }

    public String getOnCallStartName()
    {
        return this.onCallStartName;
    }
}
