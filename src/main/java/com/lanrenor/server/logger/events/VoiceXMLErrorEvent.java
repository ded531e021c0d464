package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.session.LoggerAPI;

import java.util.Calendar;

/**
 * Represents a VoiceXMLError.
 * This means that an error occurred related to a VoiceXML specific problem.
 * VoiceXMLErrors always have a VoiceXML event associated with them to document
 * the specific VoiceXML event.
 */
public class VoiceXMLErrorEvent extends ApplicationErrorEvent
{
  protected String element = null;
  protected String vxmlEvent = null;

    /**
     * The message comes before the element name. Both are Strings, so swapped arguments still
     * compile.
     */
    public VoiceXMLErrorEvent (Calendar eventTimestamp,
                               LoggerApplicationAPI loggerApplicationAPI,
                               String applicationName,
                               LoggerAPI loggerAPI,
                               String errorMessage,
                               String elementOccurredIn,
                               String voiceXMLEvent )
    {
        super(IEventIDs.VXML_ERROR_EVENT_ID,
              eventTimestamp,
              loggerApplicationAPI,
              applicationName,
              loggerAPI,
              errorMessage);

        this.element = elementOccurredIn;
        this.vxmlEvent = voiceXMLEvent;
    }

	public String getVoiceXMLEvent()
  {
		return this.vxmlEvent;
	}

    public String getElementOccurredIn()
    {
        return this.element;
    }

    public boolean occurredInElement()
    {
        // A null element means the error arose outside any element. An empty name still counts as
        // occurring in one.
        return (this.element != null);
    }
}
