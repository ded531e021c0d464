package com.lanrenor.server.logger.events;

import com.lanrenor.server.controller.StartUpErrorLog;
import com.lanrenor.server.global.LoggerGlobalAPI;

import java.util.Calendar;

/**
 * Global error carrying a message and the causing Throwable, logged under
 * GLOBAL_SYSTEM_ERROR_EVENT_ID.
 */
public class GlobalSystemErrorEvent extends GlobalEvent
{
    private String message = null;
    private Throwable throwable = null;

    public GlobalSystemErrorEvent (Calendar eventTimestamp,
                                   LoggerGlobalAPI loggerGlobalAPI,
                                   String theMessage,
                                   Throwable theThrowable)
    {
        super(IEventIDs.GLOBAL_SYSTEM_ERROR_EVENT_ID,
              eventTimestamp,
              loggerGlobalAPI);

        this.throwable = theThrowable;
        this.message = theMessage;
    }

    public String getMessage()
    {
        return this.message;
    }

    public Throwable getThrowable()
    {
        return this.throwable;
    }

	/**
	 * Provide access to the complete stack trace from the Throwable.
	 * @return the contents of the stack trace, as would be written to
     *         the printStackTrace method as a Java String.
	 */
    public String getFullStackTrace()
    {
        // Formatting is left to StartUpErrorLog and repeated on every call. Nothing is cached.
        return StartUpErrorLog.convertStackTrace(this.throwable);
    }
}
