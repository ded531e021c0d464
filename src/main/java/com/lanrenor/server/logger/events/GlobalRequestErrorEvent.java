/*
 * Holds what is known about a request rejected outside any application: a message, the requested
 * URI, the parameter and header maps and a session ID. It is tagged with the globalInvalidRequest
 * event ID. The constructor sets each field once, and the getters only read them back.
 */
package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerGlobalAPI;

import java.util.Calendar;
import java.util.HashMap;

public class GlobalRequestErrorEvent extends GlobalEvent
{
	private HashMap httpParameters = null;
	private HashMap httpHeaders = null;
	private String message = null;
	private String requestedURI = null;
	private String sessionID = null;

	public GlobalRequestErrorEvent (Calendar eventTimestamp,
                                      LoggerGlobalAPI loggerGlobalAPI,
                                      String theMessage,
                                      String theRequestedURI,
                                      HashMap theHttpParameters,
                                      HashMap theHttpHeaders,
                                      String theSessionID)
    {
    	// The fixed ID is what marks this event's type, and it is one of the entries in
    	// LoggerEvent.ALL_EVENT_IDS.
    	super(IEventIDs.GLOBAL_INVALID_REQUEST_EVENT_ID,
                eventTimestamp, loggerGlobalAPI);

		// Both maps are kept as the references given, so later changes by the caller show through
		// the getters.
		this.httpParameters = theHttpParameters;
		this.httpHeaders = theHttpHeaders;
		this.message = theMessage;
		this.requestedURI = theRequestedURI;
		this.sessionID=theSessionID;
    }

    public HashMap getHttpParameters()
    {
    	return this.httpParameters;
    }

    public HashMap getHttpHeaders()
    {
    	return this.httpHeaders;
    }

    public String getMessage()
    {
    	return this.message;
    }

    public String getRequestedURI()
    {
    	return this.requestedURI;
    }
    /**
     * Get the invoking session id (if any);
     * @returns a String object
     */

    public String getSessionID(){
    	return sessionID;
    }

}
