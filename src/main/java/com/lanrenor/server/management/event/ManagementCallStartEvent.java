package com.lanrenor.server.management.event;

import com.lanrenor.server.global.ApplicationAPI;
import com.lanrenor.server.session.ManagementAPI;

import java.util.Calendar;
import java.util.HashMap;

/**
 * This class represents a "Call Start" event, an event which occurs when
 * a caller calls an Lanrenor Server and starts hearing a VoiceXML Application.
 * The attributes of such an event are merely the ANI, DNIS, UUI, II Digits,
 * and initial URL Parameters of the caller's phone call into the Lanrenor Server.
 * 
 */
public class ManagementCallStartEvent extends ManagementApplicationActivityEvent
{
    /** Member variable */
    private String ani = null;
    /** Member variable */
    private String dnis = null;
    /** Member variable */
    private String uui = null;
    /** Member variable */
    private String iidigits = null;
    /** Member variable */
    private String sourceApp = null;
    /** Member variable */
    private HashMap initialParams = null;
    
    /**
     * Constructor.
     * 
     * @param applicationName the name of the application
     * @param eventTimestamp the timestamp for when the event occured
     * @param applicationAPI the Application API reference
     * @param managementAPI the Management API reference
     * @param theAni the ANI of the caller
     * @param theDnis the DNIS of the caller's phone call into the Server
     * @param theUui the UUI of the caller, if available
     * @param theIIdigits the II Digits passed into the Lanrenor Server from the
     *               phone switch
     * @param source the name of the source VoiceXML Application, if available
     * @param theInitialParams the set of URL parameters, if any, with which
     *               the phone call began
     */
    public ManagementCallStartEvent(String applicationName, Calendar eventTimestamp, ApplicationAPI applicationAPI, ManagementAPI managementAPI, String theAni, String theDnis, String theUui, String theIIdigits, String source, HashMap theInitialParams)
    {
        super("start", eventTimestamp, applicationAPI, applicationName, managementAPI);
        // All caller fields are stored as given; null marks an absent value, and isNewCall depends
        // on sourceApp being null.
        ani = theAni;
        dnis = theDnis;
        uui = theUui;
        iidigits = theIIdigits;
        sourceApp = source;
        // The map is kept by reference, so later changes by the caller show through
        // getInitialURLParameters.
        initialParams = theInitialParams;
    }
    
    /**
     * Accessor method to retrieve the ANI of the caller into the Lanrenor Server.
     * 
     * @return the ANI of the caller
     */
    public String getAni()
    {
        return ani;
    }
    
    /**
     * Accessor method to retrieve the DNIS passed into the Lanrenor Server.
     * 
     * @return the DNIS passed into the server
     */
    public String getDnis()
    {
        return dnis;
    }
    
    /**
     * Accessor method to retrieve the UUI of the caller.
     * 
     * @return the UUI of the caller
     */
    public String getUui()
    {
        return uui;
    }
    
    /**
     * Accessor method to retrieve the II Digits passed into the Lanrenor Server
     * from the phone switch.
     * 
     * @return the II Digits passed into the Lanrenor Server from the phone switch
     */
    public String getIIDigits()
    {
        return iidigits;
    }
    
    /**
     * Accessor method to retrieve the name of the source application from
     * which the caller came.
     * 
     * @return the name of the source application from which the caller came
     */
    public String getSrcAppName()
    {
        return sourceApp;
    }
    
    /**
     * Accessor method to retrieve the URL parameters with which the phone 
     * call began.
     * 
     * @return the URL parameters with which the phone call began
     */
    public HashMap getInitialURLParameters()
    {
        return initialParams;
    }
    
    /**
     * Returns true if coming from a new call, false if coming from another
     * application.
     */
    public boolean isNewCall()
    {
    	// A call counts as new only when no source application was given; an empty string still
    	// counts as coming from another application.
    	return (sourceApp == null);
    }
    
    /**
     * Returns the first three digits of a 10-digit numeric ANI, otherwise "NA".
     */
    public String getAreaCode()
    {
        // Checked first so "NA" is passed through without the length and number checks; a null ani
        // fails on the length call below with NullPointerException.
        if ("NA".equals(ani)) {
        	return "NA";
        }
        if (ani.length() != 10) {
        	return "NA";
        }
        try {
        	// Parsed only to test that the string is numeric; the value is discarded.
        	Long.parseLong(ani);
        } catch (NumberFormatException e) {
        	return "NA";
        }
        // For "6135551234" this returns "613".
        return ani.substring(0,3);
    }
    
    /**
     * Returns the second three digits of a 10-digit numeric ANI, otherwise "NA".
     */
    public String getExchange()
    {
        // Same checks as getAreaCode, so both return "NA" for the same ANIs; a null ani throws
        // NullPointerException at the length call.
        if ("NA".equals(ani)) {
        	return "NA";
        }
        if (ani.length() < 6) {
        	return "NA";
        }
        if (ani.length() != 10) {
        	return "NA";
        }
        try {
        	Long.parseLong(ani);
        } catch (NumberFormatException e) {
        	return "NA";
        }
        // For "6135551234" this returns "555", the fourth to sixth digits.
        return ani.substring(3,6);
    }
}
