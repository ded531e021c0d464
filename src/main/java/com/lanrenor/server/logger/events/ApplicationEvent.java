/*
 * Abstract base for events raised inside a named application: passes the event ID and timestamp to
 * LoggerEvent and keeps the application name and LoggerApplicationAPI for subclasses and their
 * getters.
 */
package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerApplicationAPI;

import java.util.Calendar;

abstract public class ApplicationEvent extends LoggerEvent
{
        protected String appName = null;
        protected LoggerApplicationAPI applicationAPI = null;

	public ApplicationEvent(String eventID, Calendar timestamp, LoggerApplicationAPI globalAPI, String theAppName)
        {
                super(eventID, timestamp);
                appName = theAppName;
		applicationAPI = globalAPI;
        }

	public String getApplicationName()
	{
		return appName;
	}

	public LoggerApplicationAPI getLoggerApplicationAPI()
	{
		return applicationAPI;
	}

}
