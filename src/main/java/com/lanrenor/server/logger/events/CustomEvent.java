package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.session.LoggerAPI;

import java.util.Calendar;

/**
 * Represents a custom event.
 */
public class CustomEvent extends ActivityEvent
{
	/** The name of the event. */
	protected String name = null;

	/** Data associated with the custom event. */
	protected Object value = null;

	/**
	 * Constructs a new CustomEvent with the given arguments.
	 *
	 * @param timestamp	The time and date this event occurred.
	 * @param applicationAPI	The instance of the LoggerApplicationAPI that was in use at
	 *									the time of this event.
	 * @param appName The name of the Lanrenor application that was
	 *									running when the event occurred.
	 * @param api The LoggerAPI that was in use at the time of this event.
	 * @param theName The event name.
	 * @param theValue The data associated with the event.  It can be null.
	 */
	public CustomEvent(Calendar timestamp, LoggerApplicationAPI applicationAPI,
											 String appName, LoggerAPI api,
											 String theName, Object theValue)
	{
		// All custom events share the id "custom". They are told apart only by name, and the value
		// may be any object, including null.
		super("custom", timestamp, applicationAPI, appName, api);
		name = theName;
		value = theValue;
	}

	/**
	 * Gets the event name.
	 * @return Returns the name of the custom event.
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Gets the event value.
	 * @return Returns the custom event's value.
	 */
	public Object getValue()
	{
		return value;
	}
}
