/*
 * Concrete element event that differs from ElementEnterEvent only by its fixed event ID
 * "elementFlag"; it carries no data of its own.
 */
package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.session.LoggerAPI;

import java.util.Calendar;

public class ElementFlagEvent extends ElementEvent
{
	public ElementFlagEvent(Calendar timestamp, LoggerApplicationAPI globalAPI, String appName, LoggerAPI api, String theElementName)
	{
		super("elementFlag", timestamp, globalAPI, appName, api, theElementName);
	}
}
