package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerApplicationAPI;

import java.util.Calendar;

/**
 * An event type to represent application administration events.
 */
public class ApplicationAdminEvent extends ApplicationEvent
{
	/** Indicates that an event successfully occurred. */
	public static final String SUCCESS = "success";

	/** Indicates that an event was successful, but an error occurred. */
	public static final String SUCCESS_WITH_ERROR = "success_with_error";

	/** Indicates that an event was not successful. */
	public static final String FAILURE = "failure";

	/** Indicates that a new Lanrenor Application was deployed to this Lanrenor Server. */
	public static final int APPLICATION_DEPLOY = 1;

	/** Indicates that an existing Lanrenor Application was updated. */
	public static final int APPLICATION_UPDATE = 2;

	/** Indicates that an Lanrenor Application was suspended. */
	public static final int APPLICATION_SUSPEND = 3;

	/** Indicates that an Lanrenor Application resumed after being suspended. */
	public static final int APPLICATION_RESUME = 4;

	/** Indicates that an Lanrenor Application was released from this Lanrenor Server. */
	public static final int APPLICATION_RELEASE = 5;

	/** Indicates that the Lanrenor Server was started. */
	public static final int SERVICE_STARTUP = 6;

	/** Indicates that the Lanrenor Server updated its common classes. */
	public static final int APPLICATION_UPDATE_COMMON_CLASSES = 7;

	/** The type of activity that has occurred */
	protected int type = 0;

	/** The end result of the event */
	protected String result = null;

	/**
	 * Creates a new ApplicationAdminEvent with the given arguments.
	 * @param timestamp		The time and date this event occurred.
	 * @param globalAPI The instance of the LoggerApplicationAPI that was in use at the time of this event.
	 * @param appName		The name of the Lanrenor application that was running when the event occurred.
	 * @param activityType	The type of admin event that occurred.
	 * @param theResult		The result of the attempted administration event.
	 */
	public ApplicationAdminEvent(Calendar timestamp, LoggerApplicationAPI globalAPI, String appName, int activityType, String theResult)
	{
		// Every admin event gets the id "appAdmin". A subclass that needs a different id must
		// overwrite it after this call, as ApplicationAdminErrorEvent does.
		super("appAdmin", timestamp, globalAPI, appName);
		// Neither value is checked against the constants above. Any int, or any string including
		// null, is stored as given.
		type = activityType;
		result = theResult;
	}

	/**
	 * Gets the type of administrative event.
	 * @return One of the following values:<br>
	 * ApplicationAdminEvent.APPLICATION_DEPLOY<br>
	 * ApplicationAdminEvent.APPLICATION_UPDATE<br>
	 * ApplicationAdminEvent.APPLICATION_SUSPEND<br>
	 * ApplicationAdminEvent.APPLICATION_RESUME<br>
	 * ApplicationAdminEvent.APPLICATION_RELEASE<br>
	 * ApplicationAdminEvent.SERVICE_STARTUP<br>
	 * ApplicationAdminEvent.APPLICATION_UPDATE_COMMON_CLASSES
	 */
	public int getActivityType()
	{
		// The codes are separate from GlobalAdminEvent's. For example, 5 means APPLICATION_RELEASE
		// here but SERVER_STARTUP there.
		return type;
	}

	/**
	 * Gets the result of the attempted administration event.
	 * @return One of the following values:<br>
	 * ApplicationAdminEvent.SUCCESS<br>
	 * ApplicationAdminEvent.SUCCESS_WITH_ERROR<br>
	 * ApplicationAdminEvent.FAILURE
	 */
	public String getResult()
	{
		// Result is a String, so compare it with equals against SUCCESS, SUCCESS_WITH_ERROR or
		// FAILURE, never with ==.
		return result;
	}
}
