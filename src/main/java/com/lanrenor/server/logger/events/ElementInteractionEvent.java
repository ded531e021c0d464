package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.session.LoggerAPI;

import java.util.Calendar;

/**
 * An abstract event type to represent element interaction events.
 */
abstract public class ElementInteractionEvent extends ElementEvent
{
	/**
	 * Contains the information related to the interaction with the questioning
	 * element.  This information is an encoded string that must be parsed into
	 * meaningful data.
	 */
	protected String content = null;

	/**
	 * Constructs a new ElementInteractionEvent with the given arguments.
	 * @param eventID The event ID for the event's class.
	 * @param timestamp The time and date this event occurred.
	 * @param globalAPI The instance of the LoggerApplicationAPI that was in use at
	 * the time of this event.
	 * @param appName The name of the Lanrenor application that was
	 * running when the event occurred.
	 * @param api The LoggerAPI that was in use at the time of this event.
	 * @param theElementName The name of the element.
	 * @param theContent Contains the information related to the interaction
	 * with the questioning element.  This information is an encoded string
	 * that must be parsed into meaningful data.
	 */
	public ElementInteractionEvent(String eventID,
																 Calendar timestamp,
																 LoggerApplicationAPI globalAPI,
																 String appName,
																 LoggerAPI api,
																 String theElementName,
																 String theContent)
	{
		// The content is kept raw here. Each subclass decides its format and fills its own
		// structures in parseContent.
		super(eventID, timestamp, globalAPI, appName, api, theElementName);
		content = theContent;
	}

	/**
	 * Gets the string content which contains the information related to the
	 * interaction with the questioning element.
	 * @return Returns the encoded interaction content.
	 */
	public String getContent()
	{
		// This returns the encoded string as given, whether or not parseContent has succeeded.
		return content;
	}

	/**
	 * Parses the content into meaningful data.
	 * @throws EventException Thrown if an exception occured while parsing the content.
	 */
	abstract protected void parseContent() throws EventException;
}
