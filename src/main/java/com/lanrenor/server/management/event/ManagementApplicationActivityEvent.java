package com.lanrenor.server.management.event;

import com.lanrenor.server.global.ApplicationAPI;
import com.lanrenor.server.session.ManagementAPI;

import java.util.Calendar;

/**
 * This abstract class represents any Lanrenor Management event that can only come
 * from within a VoiceXML Application. Concrete classes should never need to
 * directly obtain a reference to the Management API, they should rather
 * obtain it from this class.
 * 
 */
public abstract class ManagementApplicationActivityEvent extends ManagementApplicationEvent
{
    /** Reference to the Management API for this application */
    private ManagementAPI managementAPI = null;
    
    /**
     * Constructor.
     * 
     * @param eventID the event ID
     * @param eventTimestamp the timestamp for when the event occured
     * @param applicationAPI the Application API reference
     * @param applicationName the primary version, name of the VoiceXML
     *               application for which the information refers
     * @param managementAPI the Management API reference
     */
    public ManagementApplicationActivityEvent(String eventID, Calendar eventTimestamp, ApplicationAPI applicationAPI, String applicationName, ManagementAPI managementAPI)
    {
        // The application API and name go to ManagementApplicationEvent; only the Management API
        // reference is kept at this level.
        super(eventID, eventTimestamp, applicationAPI, applicationName);
        this.managementAPI = managementAPI;
    }
    
    /**
     * Accessor to the managementAPI member variable.
     * 
     * @return this object's Management API reference
     */
    public ManagementAPI getManagementAPI()
    {
        // Returns the reference given to the constructor, possibly null; subclasses have no other
        // way to reach it since the field is private.
        return managementAPI;
    }
}
