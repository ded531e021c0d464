/*
 * Records an error met while using a Java API in an application, under the javaApiError ID. The
 * message, element and source go to the APIErrorEvent constructor, and the causing Throwable is
 * kept here.
 */
package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.session.LoggerAPI;

import java.util.Calendar;

/**
 * Represents a JavaAPIError.
 * This means that an uncaught or caught error occurred while interacting
 * with a Java API.
 */
public class JavaAPIErrorEvent extends APIErrorEvent
{
	/**
	 * Set only by the constructor and may be null, since nothing checks it.
	 */
	protected Throwable exception = null;

  public JavaAPIErrorEvent(Calendar eventTimestamp,
                           LoggerApplicationAPI loggerApplicationAPI,
                           String applicationName,
                           LoggerAPI loggerAPI,
                           String errorMessage,
                           String elementOccurredIn,
                           int errorSource,
                           Throwable theException)
  {
    // errorSource is passed on as a plain int with no range check in this class.
    super(IEventIDs.JAVA_API_ERROR_EVENT_ID,
          eventTimestamp,
          loggerApplicationAPI,
          applicationName,
          loggerAPI,
          errorMessage,
          elementOccurredIn,
          errorSource);

    this.exception = theException;
  }

	public Throwable getException()
  {
		return this.exception;
	}
}
