package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.session.LoggerAPI;

import java.util.Calendar;

/**
 * Represents an XML API Error.
 * This means that an uncaught or caught error occurred while interacting
 * with an XML data file.
 */
public class XMLAPIErrorEvent extends APIErrorEvent
{
	  /**
	   * Adds no fields and only fixes the id to XML_API_ERROR_EVENT_ID. Unlike JavaAPIErrorEvent,
	   * it keeps no Throwable.
	   */
	  public XMLAPIErrorEvent( Calendar eventTimestamp,
                             LoggerApplicationAPI loggerApplicationAPI,
                             String applicationName,
                             LoggerAPI loggerAPI,
                             String errorMessage,
                             String elementOccurredIn,
                             int errorSource)
    {
		  super(IEventIDs.XML_API_ERROR_EVENT_ID,
              eventTimestamp,
              loggerApplicationAPI,
              applicationName,
              loggerAPI,
              errorMessage,
              elementOccurredIn,
              errorSource);
	  }
}
