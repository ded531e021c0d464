package com.lanrenor.server.management.event;

import com.lanrenor.server.global.ApplicationAPI;
import com.lanrenor.server.session.ManagementAPI;

import java.util.Calendar;
import java.util.Date;

/**
 * This class represents a "Call End" event, an event which occurs when a
 * caller disconnects from an Lanrenor Server call in which a VoiceXML
 * Application is hosted.
 * 
 */
public class ManagementCallEndEvent extends ManagementApplicationActivityEvent
{
    private String howEnd;
    private String result;
    /**
     * Whole seconds, fixed at construction; later changes to the timestamp Calendar do not update
     * it.
     */
    private long callDuration = 0L;
    
    /**
     * Constructor.
     * 
     * @param applicationName the name of the application
     * @param eventTimestamp the timestamp for when the event occured
     * @param applicationAPI the Application API reference
     * @param managementAPI the Management API reference
     * @param callStartTime time when the phone call was established between the
     *               caller and the server
     * @param howEnd end due to hangup, error end, etc.
     * @param result the result field from the vxml application
     */
    public ManagementCallEndEvent(String applicationName, Calendar eventTimestamp, ApplicationAPI applicationAPI, ManagementAPI managementAPI, Date callStartTime, String howEnd, String result)
    {
        super("end", eventTimestamp, applicationAPI, applicationName, managementAPI);
        // howEnd and result are stored as given, with no check against any set of values.
        this.howEnd = howEnd;
        this.result = result;
        // Adding 500 ms before integer division rounds to the nearest second: 61,499 ms gives 61,
        // 61,500 ms gives 62. A null eventTimestamp or callStartTime throws NullPointerException
        // here.
        callDuration = (eventTimestamp.getTimeInMillis() - callStartTime.getTime() + 500L) / 1000L;
    }
    
    /**
     * Accessor method to retrieve the 'howEnd' information.
     * 
     * @return the 'howEnd' information 
     */
    public String getHowEnd()
    {
        return howEnd;
    }
    
    /**
     * Accessor method to retrieve the 'result' information.
     * 
     * @return the 'result' information
     */
    public String getResult()
    {
        return result;
    }
    
    /**
     * Accessor method which returns the call's duration in total number of
     * seconds.
     * 
     * @return the duration of the call in total number of seconds
     */
    public long getCallDuration()
    {
        return callDuration;
    }
}
