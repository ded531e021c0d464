package com.lanrenor.server.management.event;

import com.lanrenor.server.global.ApplicationAPI;

import java.util.Calendar;

/**
 * This class represents a VoiceXML Application Administration Management event.
 * This event is raised by the Lanrenor Server when a VoiceXML Application is
 * deployed, updated, suspended, resumed, or released, and on similar
 * administration activities. Rather than have a different concrete subclass of
 * ManagementApplicationEvent for each of these events, this single class is
 * used and discerns the different events with an integer member variable.
 * 
 */
public class ManagementApplicationAdminEvent extends ManagementApplicationEvent
{
    /* Administration results */
    public static final String SUCCESS = "success";
    /**
     * Values for the result passed to the constructor; the constructor stores any string, not only
     * these three.
     */
    public static final String SUCCESS_WITH_ERROR = "success_with_error";

    public static final String FAILURE = "failure";
    
    /* Administration Event Types */
    public static final int APPLICATION_DEPLOY = 1;
    /**
     * Values for activityType; the constructor does not check against them, so a caller may store
     * a number outside 1 to 7.
     */
    public static final int APPLICATION_UPDATE = 2;
    public static final int APPLICATION_SUSPEND = 3;
    public static final int APPLICATION_RESUME = 4;
    public static final int APPLICATION_RELEASE = 5;
    public static final int SERVICE_STARTUP = 6;
    public static final int APPLICATION_UPDATE_COMMON_CLASSES = 7;
    
    /** The type of administration activity */
    protected int type = 0;
    /** Member variable for caching result of administration action */
    protected String result = null;
    
    /**
     * Constructor.
     * 
     * @param eventTimestamp the timestamp for when the event occurred
     * @param applicationAPI the Application API reference
     * @param applicationName the name of the VoiceXML application for which the
     *               information refers
     * @param activityType the type of Administration activity that took place
     * @param adminResult a String representation of the success or failure of
     *                    this administration event
     */
    public ManagementApplicationAdminEvent(Calendar eventTimestamp, ApplicationAPI applicationAPI, String applicationName, int activityType, String adminResult)
    {
        // Every admin event shares the fixed ID "appAdmin"; the kind of activity is told apart
        // only by getActivityType.
        super("appAdmin", eventTimestamp, applicationAPI, applicationName);
        type = activityType;
        result = adminResult;
    }
    
    /**
     * Accessor method to retrieve the Administration Event type.
     * 
     * @return the Administration Event type
     */
    public int getActivityType()
    {
        // Returns the stored int as given; the field default of 0 never survives construction.
        return type;
    }
    
    /**
     * Accessor method to retrieve the Administration result.
     * 
     * @return the Administration result
     */
    public String getResult()
    {
        return result;
    }
}
