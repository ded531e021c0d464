package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.session.LoggerAPI;

import java.util.Calendar;

/**
* Represents an aspect of a Hotlink Logger Event.
* This represents the invocation of a hot event.
*/
public class HoteventEvent extends ActivityEvent
{
	protected String name = null;

	public HoteventEvent (Calendar eventTimestamp,
						  LoggerApplicationAPI loggerApplicationAPI,
						  String applicationName,
						  LoggerAPI loggerAPI,
						  String hoteventName)
	{
		// The id is fixed to HOTEVENT_EVENT_ID, so callers cannot choose it.
		super(IEventIDs.HOTEVENT_EVENT_ID,
			  eventTimestamp,
			  loggerApplicationAPI,
			  applicationName,
			  loggerAPI);

		// Stored as given, with no check for null or empty.
		this.name = hoteventName;
	}

	public String getHoteventName()
	{
		return this.name;
	}
}
