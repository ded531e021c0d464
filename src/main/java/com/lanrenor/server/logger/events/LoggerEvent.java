package com.lanrenor.server.logger.events;

import java.util.Calendar;
import java.util.HashSet;

/**
 * This abstract class represents an Lanrenor Server Call Logger.
 * Each logged event is specific (overridden) from this abstract class, and
 * as such, a parent LoggerEvent contains fields that are common amongst all types
 * of logged events, such as the event-id which determines
 * what exact type of event occurred.
 */
public abstract class LoggerEvent implements IEventIDs
{
    /**
     * A Set of id Strings for all possible Logger Events.
     * Each event implements a unique <code>id</code>. All events implement the
     * LoggerEvent interface, and this method provides for a general system to see
     * which events actually exist.
     */
     public static final HashSet<String> ALL_EVENT_IDS = new HashSet<String>(26);
     static {
         // One entry per event id. HashSet ignores duplicates and keeps no order, so the order of
         // these adds has no effect. The 26 given to the constructor is only a size hint, not a
         // limit. Adding APPLICATON_ADMINISTRATION_EVENT_ID as well would change nothing, since it
         // holds the same string as its alias.
         ALL_EVENT_IDS.add(GLOBAL_ADMINISTRATION_EVENT_ID);
         ALL_EVENT_IDS.add(APPLICATION_ADMINISTRATION_EVENT_ID);
         ALL_EVENT_IDS.add(HTTP_REQUEST_EVENT_ID);
         ALL_EVENT_IDS.add(HTTP_RESPONSE_EVENT_ID);
         ALL_EVENT_IDS.add(START_EVENT_ID);
         ALL_EVENT_IDS.add(END_EVENT_ID);
         ALL_EVENT_IDS.add(CUSTOM_EVENT_ID);
         ALL_EVENT_IDS.add(HOTLINK_EVENT_ID);
         ALL_EVENT_IDS.add(HOTEVENT_EVENT_ID);
         ALL_EVENT_IDS.add(WARNING_EVENT_ID);
         ALL_EVENT_IDS.add(ELEMENT_ENTER_EVENT_ID);
         ALL_EVENT_IDS.add(ELEMENT_EXIT_EVENT_ID);
         ALL_EVENT_IDS.add(ELEMENT_FLAG_EVENT_ID);
         ALL_EVENT_IDS.add(ELEMENT_DEFAULT_INTERACTION_EVENT_ID);
         ALL_EVENT_IDS.add(ELEMENT_DATA_EVENT_ID);
         ALL_EVENT_IDS.add(ON_CALL_START_EVENT_ID);
         ALL_EVENT_IDS.add(ON_CALL_END_EVENT_ID);
         ALL_EVENT_IDS.add(SYSTEM_ERROR_EVENT_ID);
         ALL_EVENT_IDS.add(JAVA_API_ERROR_EVENT_ID);
         ALL_EVENT_IDS.add(XML_API_ERROR_EVENT_ID);
         ALL_EVENT_IDS.add(VXML_ERROR_EVENT_ID);
         ALL_EVENT_IDS.add(GLOBAL_INVALID_REQUEST_EVENT_ID);
         ALL_EVENT_IDS.add(GLOBAL_ADMINISTRATION_ERROR_EVENT_ID);
         ALL_EVENT_IDS.add(GLOBAL_SYSTEM_ERROR_EVENT_ID);
         ALL_EVENT_IDS.add(GLOBAL_CALL_EVENT_ID);
        ALL_EVENT_IDS.add( VXML_SESSION_TIMEOUT_EVENT_ID );
     }

    protected String id = null;
    protected Calendar timestamp = null;

    public LoggerEvent(String eventID, Calendar eventTimestamp)
    {
        // Neither argument is checked. Subclasses pass their fixed id constant, and a null
        // timestamp is stored and returned as is.
        this.id = eventID;
        this.timestamp = eventTimestamp;
    }

    /**
     * Returns a string that describes this Logger Event.
     * @return a string that describes this Logger Event.
     */
    public String getID()
    {
        return this.id;
    }

    /**
     * Returns the time that the request was received.
     * @return the time that the request was received.
     */
    public Calendar getTimestamp()
    {
        return this.timestamp;
    }
}
