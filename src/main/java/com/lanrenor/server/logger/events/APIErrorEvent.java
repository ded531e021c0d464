package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.session.LoggerAPI;

import java.util.Calendar;

/**
 * Abstract base for errors raised through the API. It adds an element name and an error source to
 * the message held by ApplicationErrorEvent.
 */
abstract public class APIErrorEvent extends ApplicationErrorEvent
{
	/**
	 * If an error occurred at the start of the call, pass this in as the error source.
	 */
	public static final int START_OF_CALL = 1;
	/**
	 * If an error occurred at the end of the call, pass this in as the error source.
	 */
	public static final int END_OF_CALL = 2;
	/**
	 * If an error occurred in a configurable element, pass this in as the error source.
	 */
	public static final int CONFIGURABLE_ELEMENT = 3;
	/**
	 * If an error occurred in a standard element, pass this in as the error source.
	 */
	public static final int STANDARD_ELEMENT = 4;
	/**
	 * If the error occurred during dynamic configuration, pass this in as the error source.
	 */
	public static final int DYNAMIC_CONFIGURATION = 5;
	/**
	 * If the error occurred while executing a HotEvent, pass this into the error source.
	 */
	public static final int HOTEVENT = 6;
	/**
	 * If the error occured within the Say It Smart plugin, pass this into the error source.
	 */
	public static final int SAY_IT_SMART_PLUGIN = 7;
	/**
	 * If the error occured within the logger, pass this into the error source.
	 */
	public static final int LOGGER = 8;
	/**
	 * If the error occured within a decision element that was using xml, pass this into the error source.
	 */
	public static final int XML_DECISION = 9;

	/**
	 * The name of the element if the error occurred in an element.
	 */
	protected String element = null;

	/**
	 * Where in the application the error occurred (one of the constants).
	 */
	protected int source = -1;

	/**
	 * Constructs a new APIErrorEvent with the given arguments.
	 * @param eventID The event ID for the event's class.
	 * @param timestamp The time and date this event occurred.
	 * @param globalAPI The instance of the LoggerApplicationAPI that was in use at
	 * the time of this event
	 * @param appName The name of the Lanrenor application that was running
	 * when the event occurred
	 * @param api The LoggerAPI that was in use at the time of this event.
	 * @param errorMessage The error message for this event.
	 * @param elementOccurredIn The name of the element where the error
	 * occurred.  You can pass null to this argument to specify that the error
	 * did not occur within an element.
	 * @param errorSource Where in the application the error occurred.  You can
	 * pass any of the constants defined in this class as the value of this
	 * argument.
	 */
	public APIErrorEvent(String eventID, Calendar timestamp, LoggerApplicationAPI globalAPI, String appName, LoggerAPI api, String errorMessage, String elementOccurredIn, int errorSource)
	{
		super(eventID, timestamp, globalAPI, appName, api, errorMessage);
		element = elementOccurredIn;
		// The source is stored without any check. It may be any int, not only one of the constants
		// above.
		source = errorSource;
	}

	/**
	 * Gets where in the application the error occurred.
	 * @return Returns one of the constants defined in this class.
	 */
	public int getErrorSource()
	{
		return source;
	}

	/**
	 * Gets the name of the element where the error occurred.
	 * @return Returns the name of the element where the error occurred, or
	 * null if the error did not occur in an element.
	 */
	public String getElementOccurredIn()
	{
		return element;
	}

	/**
	 * Indicates whether the error occurred in an element or not (ie. element value is null).
	 * @return true if the element the error occurred in is not null, false
	 * otherwise.
	 */
	public boolean occurredInElement()
	{
		// Only a null element name counts as outside an element. An empty name still returns true
		// here.
		if (element != null)
                {
                        return true;
                }
                else
                {
                        return false;
		}
	}
}
