package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.session.LoggerAPI;

import java.util.Calendar;

/**
 * The end event is generated when the call ends.
 */
public class EndEvent extends ActivityEvent
{
	/**
	 * The result of the call.
	 */
	protected String result = null;

	/**
	 * How the call was ended.
	 */
	protected String howEnded = null;

	/**
	 * Constructs a new EndEvent with the given arguments.
	 * @param timestamp The time and date this event occurred.
	 * @param globalAPI The instance of the LoggerApplicationAPI that was in use at
	 * the time of this event
	 * @param appName The name of the Lanrenor application that was running
	 * when the event occurred
	 * @param api The LoggerAPI that was in use at the time of this event.
	 * @param theResult The result of the call.
	 * @param theHowCallEnded How the call was ended.
	 */
	public EndEvent(Calendar timestamp, LoggerApplicationAPI globalAPI,
									String appName, LoggerAPI api,
									String theResult, String theHowCallEnded)
	{
		// Result and howEnded are free-form strings with no constants in this class. Either may be
		// null.
		super("end", timestamp, globalAPI, appName, api);
		result = theResult;
		howEnded = theHowCallEnded;
	}

	/**
	 * Gets the result of the call.
	 * @return Returns the result of the call.
	 */
	public String getCallResult()
	{
		return result;
	}

	/**
	 * Gets how the call was ended.
	 * @return Returns how the call was ended.
	 */
	public String getHowCallEnded()
	{
		return howEnded;
	}
}
