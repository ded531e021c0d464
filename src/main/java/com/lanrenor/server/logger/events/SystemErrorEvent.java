/*
 * Records a general application error under the systemError ID. The message goes to
 * ApplicationErrorEvent, and the causing Throwable is kept here.
 */
package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.session.LoggerAPI;

import java.util.Calendar;

/**
 * Represents an ApplicationError.
 * This is a general error that occurred during an application.
 */
public class SystemErrorEvent extends ApplicationErrorEvent
{
  /**
   * Set once by the constructor and never changed; getException returns this same reference, which
   * may be null.
   */
  protected Throwable exception = null;

	public SystemErrorEvent(Calendar eventTimestamp,
                          LoggerApplicationAPI loggerApplicationAPI,
                          String applicationName,
                          LoggerAPI loggerAPI,
                          String errorMessage,
                          Throwable theException)
    {
		super(IEventIDs.SYSTEM_ERROR_EVENT_ID,
          eventTimestamp,
          loggerApplicationAPI,
          applicationName,
          loggerAPI,
          errorMessage);

    this.exception = theException;
	}

  public Throwable getException()
  {
    return this.exception;
  }
}
