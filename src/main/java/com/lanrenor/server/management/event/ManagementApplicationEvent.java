package com.lanrenor.server.management.event;

import com.lanrenor.server.global.ApplicationAPI;

import java.util.Calendar;

/**
 * This abstract class represents any Lanrenor Management event that comes from a
 * VoiceXML application. Concrete subclasses obtain the Application API
 * reference they need from this parent class.
 * 
 */
public abstract class ManagementApplicationEvent extends ManagementEvent
{
    /** Reference to the Application API for this application */
    private ApplicationAPI applicationAPI = null;
    

    /**
     * Application name as passed to the constructor; may be null.
     */
    private String appName = null;
    
    /**
     * Constructor.
     * 
     * @param eventID the event ID
     * @param eventTimestamp the timestamp for when the event occured
     * @param applicationAPI the Application API reference
     * @param applicationName the primary version, name of the VoiceXML
     *               application for which the information refers
     */
    public ManagementApplicationEvent(String eventID, Calendar eventTimestamp, ApplicationAPI applicationAPI, String applicationName)
    {
        // The event ID and timestamp are held by ManagementEvent; this level adds only the
        // application name and Application API reference, both stored without checks.
        super(eventID, eventTimestamp);
        this.appName = applicationName;
        this.applicationAPI = applicationAPI;
    }
    
    /**
     * Accessor.
     * 
     * @return the application name
     */
    public String getApplicationName()
    {
        return appName;
    }
    
    /**
     * Accessor to the applicationAPI member variable.
     * 
     * @return the Application API reference
     */
    public ApplicationAPI getApplicationAPI()
    {
        // Same reference the constructor received.
        return applicationAPI;
    }
}
