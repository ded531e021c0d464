package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.session.LoggerAPI;

import java.util.Calendar;

/**
 * This abstract class represents an aspect of an Lanrenor Call Logger Event
 * of HTTP requests and responses.
 */
public abstract class HttpEvent extends ActivityEvent
{
  /**
   * Adds nothing to ActivityEvent. Subclasses choose the id, such as HTTP_REQUEST_EVENT_ID or
   * HTTP_RESPONSE_EVENT_ID.
   */
  public HttpEvent (String eventID,
                    Calendar eventTimestamp,
                    LoggerApplicationAPI loggerApplicationAPI,
                    String applicationName,
                    LoggerAPI loggerAPI)
  {
    super(eventID,
          eventTimestamp,
          loggerApplicationAPI,
          applicationName,
          loggerAPI);
  }
}
