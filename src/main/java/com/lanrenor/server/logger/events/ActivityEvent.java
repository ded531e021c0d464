/*
 * Abstract base for application events that also carry the LoggerAPI in use, stored once by the
 * constructor and returned unchanged by getLoggerAPI.
 */
package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.session.LoggerAPI;

import java.util.Calendar;

abstract public class ActivityEvent extends ApplicationEvent
{
	protected LoggerAPI api = null;

	public ActivityEvent(String eventID, Calendar timestamp, LoggerApplicationAPI globalAPI, String appName, LoggerAPI theAPI)
	{
		super(eventID, timestamp, globalAPI, appName);
		api = theAPI;
	}

        public LoggerAPI getLoggerAPI()
        {
                return api;
        }

}
