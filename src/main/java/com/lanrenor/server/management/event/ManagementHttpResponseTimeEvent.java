package com.lanrenor.server.management.event;

import com.lanrenor.server.global.ApplicationAPI;
import com.lanrenor.server.session.ManagementAPI;

import java.util.Calendar;

/**
 * This class represents an HTTP response time event, carrying the time
 * elapsed between a request and its response within a VoiceXML Application.
 * 
 */
public class ManagementHttpResponseTimeEvent
     extends ManagementApplicationActivityEvent
     
     implements Cloneable
{
    private long elapsedTime;
    
    /**
     * Constructor.
     * 
     * @param applicationName the name of the application
     * @param eventTimestamp the timestamp for when the event occured
     * @param applicationAPI the Application API reference
     * @param managementAPI the Management API reference
     * @param elapsedTime the time difference between request and response
     */
    public ManagementHttpResponseTimeEvent(String applicationName,
                                           Calendar eventTimestamp,
                                           ApplicationAPI applicationAPI, 
                                           ManagementAPI managementAPI, 
                                           long elapsedTime)
    {
        super("httpResponse", eventTimestamp, applicationAPI, applicationName, managementAPI);
        this.elapsedTime = elapsedTime;
    }

    /**
     * Accessor method for the time difference between request and response
     * 
     * @return the response - request time difference
     */
    public long getElapsedTime()
    {
        return elapsedTime;
    }
    
    
}
