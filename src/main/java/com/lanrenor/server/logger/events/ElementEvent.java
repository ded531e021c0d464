/*
 * Abstract base for activity events about one element: stores whatever element name the caller
 * passes, null included, and returns it unchanged from getElementName.
 */
package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.session.LoggerAPI;

import java.util.Calendar;

abstract public class ElementEvent extends ActivityEvent
{
	protected String elementName = null;

	public ElementEvent(String eventID, Calendar timestamp, LoggerApplicationAPI globalAPI, String appName, LoggerAPI api, String theElementName)
	{
		super(eventID, timestamp, globalAPI, appName, api);
		elementName = theElementName;
	}

	public String getElementName()
	{
		return elementName;
	}

}
