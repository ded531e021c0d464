/*
 * Global event with fixed ID "globalAdminError" that carries one free-text message; unlike
 * ApplicationAdminErrorEvent it holds no activity type, result or exception.
 */
package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerGlobalAPI;

import java.util.Calendar;

public class GlobalAdminErrorEvent extends GlobalEvent
{
	private String message = null;

	public GlobalAdminErrorEvent(Calendar timestamp, LoggerGlobalAPI theLoggerGlobalAPI, String theMessage)
	{
		super("globalAdminError", timestamp, theLoggerGlobalAPI);
		message = theMessage;
	}

	public String getMessage()
	{
		return message;
	}
}
