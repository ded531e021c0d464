package com.lanrenor.server.management.event;

import com.lanrenor.server.logger.events.IEventIDs;

import java.util.Calendar;

/**
 * This abstract class represents any Lanrenor Management event, identified by
 * an event ID and a timestamp.
 * 
 */
public abstract class ManagementEvent implements IEventIDs
{
    /** Member variable */
    private String eventId;
    /** Member variable */
    private Calendar eventTimestamp = null;
    
    /**
     * Constructor.
     * 
     * @param eventID the event ID
     * @param eventTimestamp the timestamp for when the event occurred
     */
    public ManagementEvent(String eventID, Calendar eventTimestamp)
    {
        // Both values are stored as given; getTimestamp returns this same Calendar, so a caller
        // changing it changes the event's timestamp.
        this.eventId = eventID;
        this.eventTimestamp = eventTimestamp;
    }
    
    /**
     * Accessor method to retrieve the event ID.
     * 
     * @return the event ID.
     */
    public String getID()
    {
        // The ID is the fixed string each subclass passes up, such as "start" or "end".
        return eventId;
    }
    
    /**
     * Accessor method to retrieve the timestamp of this event.
     * 
     * @return the Java Calendar reference containing the timestamp of this
     *         event
     */
    public Calendar getTimestamp()
    {
        return eventTimestamp;
    }
}
