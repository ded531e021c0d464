/*
 * Global event with fixed ID "globalAdmin" that describes a server-wide administrative action by
 * an activity type and a result string. Neither value is checked against the constants, so the
 * getters return whatever the constructor received.
 */
package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerGlobalAPI;

import java.util.Calendar;

public class GlobalAdminEvent extends GlobalEvent
{
	/**
	 * These result strings equal the ApplicationAdminEvent result constants, so a consumer
	 * comparing with equals treats both kinds of result alike.
	 */
	public static final String SUCCESS = "success";
	public static final String SUCCESS_WITH_ERROR = "success_with_error";
	public static final String FAILURE = "failure";

	public static final int DEPLOY_ALL_NEW_APPS = 1;
	public static final int UPDATE_ALL_APPS = 2;
	public static final int SERVER_SUSPEND = 3;
	public static final int SERVER_RESUME = 4;
	public static final int SERVER_STARTUP = 5;
	public static final int SERVER_STOP = 6;
	public static final int UPDATE_COMMON_CLASSES = 7;
	public static final int FLUSH_ALL_OLD_APPS = 8;

	protected int type = 0;

	protected String result = null;

	public GlobalAdminEvent(Calendar timestamp, LoggerGlobalAPI theLoggerGlobalAPI, int activityType, String theResult)
	{
		super("globalAdmin", timestamp, theLoggerGlobalAPI);
		type = activityType;
		result = theResult;
	}

	public int getActivityType()
	{
		return type;
	}

	public String getResult()
	{
		return result;
	}
}
