package com.lanrenor.server.logger.events;

import com.lanrenor.server.controller.StartUpErrorLog;
import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.session.LoggerAPI;

import java.util.Calendar;

/**
 * Abstract base for error events. It adds an error message to the session-level event data.
 */
abstract public class ApplicationErrorEvent extends ActivityEvent
{
	protected String message = null;

	/**
	 * Constructs a new ApplicationErrorEvent with the given arguments.
	 * @param eventID The event ID for the event's class.
	 * @param timestamp The time and date this event occurred.
	 * @param globalAPI The instance of the LoggerApplicationAPI that was in use at
	 * the time of this event
	 * @param appName The name of the Lanrenor application that was running
	 * when the event occurred
	 * @param api The LoggerAPI that was in use at the time of this event.
	 * @param errorMessage The error message for this event.
	 */
	public ApplicationErrorEvent(String eventID, Calendar timestamp, LoggerApplicationAPI globalAPI, String appName, LoggerAPI api, String errorMessage)
	{
		super(eventID, timestamp, globalAPI, appName, api);
		message = errorMessage;
	}

	/**
	 * Gets the error message of this event.
	 * @return Returns the error message of this event.
	 */
	public String getErrorMessage()
	{
		return message;
	}

	/**
	 * This method converts an exception to a string which includes the
	 * exception's stack trace.
	 * @param error Throwable class instance that the method will use to
	 * create a string (ie. stack trace).
	 * @return Returns the string representation of the Throwable argument.
	 */
	public static String getStackTrace(Throwable error)
	{
		// This routes through StartUpErrorLog, so stack traces in logger events come from the same
		// conversion that the startup error log uses.
		return StartUpErrorLog.convertStackTrace(error);
	}

}
