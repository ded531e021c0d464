/*
 * Records a non-critical problem in an application as an ActivityEvent under the warning ID. It
 * holds the message and, optionally, the element where the problem arose.
 */
package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.session.LoggerAPI;

import java.util.Calendar;

/**
 * Represents a Warning Logger Event.
 */
public class WarningEvent extends ActivityEvent
{
  protected String message = null;
    /**
     * Null means the warning was not tied to an element, and occurredInElement reports exactly
     * that.
     */
    protected String element = null;

	public WarningEvent( Calendar eventTimestamp,
                       LoggerApplicationAPI loggerApplicationAPI,
                       String applicationName,
                       LoggerAPI loggerAPI,
                       String elementOccurredIn,
                       String warningMessage )
    {
		super( IEventIDs.WARNING_EVENT_ID,
               eventTimestamp,
               loggerApplicationAPI,
               applicationName,
               loggerAPI );

        this.element = elementOccurredIn;
		this.message = warningMessage;
	}

	public String getWarningMessage()
  {
		return this.message;
	}

    public String getElementOccurredIn()
    {
        return this.element;
    }

    /**
     * Only a null check, so an empty element name still counts as occurring in an element.
     */
    public boolean occurredInElement()
    {
        return (this.element != null);
    }
}
