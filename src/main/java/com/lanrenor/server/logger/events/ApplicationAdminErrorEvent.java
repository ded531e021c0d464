package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerApplicationAPI;

import java.util.Calendar;

/**
 * Admin error event that keeps the parent's type and result, and adds a message and an optional
 * cause.
 */
public class ApplicationAdminErrorEvent extends ApplicationAdminEvent
{
	/**
	 * Indicates whether the administration result was a success with an error.
	 */
	protected boolean errorAfterSuccess;

	/**
	 * Optional information about the error.
	 */
	protected String errorMessage = null;

	/**
	 * Exception that caused the error. null if no exception thrown
	 */
	protected Throwable exception = null;

  	/**
         * Creates a new ApplicationAdminErrorEvent with the given arguments.
         */
	public ApplicationAdminErrorEvent(Calendar timestamp, LoggerApplicationAPI globalAPI, String appName,
			int activityType, String result, String message, Throwable theException)
	{
		super(timestamp,globalAPI,appName,activityType,result);
		// The parent constructor always sets the id to "appAdmin". Reassigning it after super
		// gives this event its own id.
		id = "appAdminError";

		// The flag is set only for an exact SUCCESS_WITH_ERROR match. A null result yields false
		// because equals is called on the constant.
		errorAfterSuccess = ApplicationAdminEvent.SUCCESS_WITH_ERROR.equals(result);

		errorMessage = message;
		exception = theException;
	}

	/**
         * Gets any optional information about the error.
         */
	public String getErrorMessage()
	{
		return errorMessage;
	}

	/**
         * Gets the exception that caused the error.
         * null if no exception thrown
         */
	public Throwable getException()
	{
		return exception;
	}

	/**
         * Indicates whether the administration result was a success with an error.
         */
	public boolean errorFollowedSuccess()
	{
		return errorAfterSuccess;
	}

}
