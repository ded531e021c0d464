package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.session.LoggerAPI;

import java.util.Calendar;

/**
* Represents a Hotlink Logger Event.
* This always means that a hotlink was invoked. 
* A Hotlink Event has a hotlink name associated with it.
*/
public class HotlinkEvent extends ActivityEvent
{
	protected String name = null;

	public HotlinkEvent (Calendar eventTimestamp,
						 LoggerApplicationAPI loggerApplicationAPI,
						 String applicationName,
						 LoggerAPI loggerAPI,
						 String hotlinkName)
	{
		// The id is fixed to HOTLINK_EVENT_ID, the value LoggerEvent.ALL_EVENT_IDS lists for this
		// type.
		super(IEventIDs.HOTLINK_EVENT_ID,
			  eventTimestamp,
			  loggerApplicationAPI, applicationName, loggerAPI);

		// The name is stored unchecked and may be null.
		this.name = hotlinkName;
	}

	/**
	 * The name of the hotlink invoked.
	 * @return the name of the application session hotlink invoked
	 */
	public String getHotlinkName()
	{
		return this.name;
	}
}
