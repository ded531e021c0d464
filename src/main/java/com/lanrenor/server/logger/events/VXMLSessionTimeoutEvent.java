package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.session.LoggerAPI;

import java.util.Calendar;

/**
 * {@link VXMLSessionTimeoutEvent} is <code>ApplicationErrorEvents</code> which
 * specifically means that an VoiceXML session has timed out while 
 * waiting for VoiceXMLPage execution to finish.
 *
 */
public class VXMLSessionTimeoutEvent extends ApplicationErrorEvent {

	private String currentElement;
	
	/**
	 * The element name comes before the message, the reverse of VoiceXMLErrorEvent. Both are
	 * Strings, so swapped arguments compile unnoticed.
	 */
	public VXMLSessionTimeoutEvent(Calendar aEventTimestamp,
								   LoggerApplicationAPI aLoggerApplicationAPI, 
								   String aApplicationName, LoggerAPI aLoggerAPI,
								   String aCurrentElement,
								   String aErrorMessage) {
		super(IEventIDs.VXML_SESSION_TIMEOUT_EVENT_ID, aEventTimestamp, aLoggerApplicationAPI,
				aApplicationName, aLoggerAPI, aErrorMessage);
		
		// Kept only here. ApplicationErrorEvent receives just the message.
		currentElement = aCurrentElement;
	}
	
	public String getCurrentElement() {
        return currentElement;
    }
}
