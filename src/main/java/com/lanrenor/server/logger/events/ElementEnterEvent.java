/*
 * Concrete element event whose only addition is the fixed event ID "elementEnter"; all its data
 * comes from ElementEvent and its superclasses.
 */
package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.session.LoggerAPI;

import java.util.Calendar;

public class ElementEnterEvent extends ElementEvent
{
	public ElementEnterEvent(Calendar timestamp, LoggerApplicationAPI globalAPI, String appName, LoggerAPI api, String theElementName)
	{
		super("elementEnter", timestamp, globalAPI, appName, api, theElementName);
	}
}
