package com.lanrenor.server.debugger.activity.callend;

import com.lanrenor.server.debugger.activity.ActivityMBean;

import java.util.Date;

/**
 * The Debugger CallEndActivityMBean interface.
 */
public interface CallEndActivityMBean extends ActivityMBean {

    /**
     * A group value distinct from the base Activity gives this MBean its own ObjectName.
     * CallEndActivityRemote looks the MBean up by exactly this string.
     */
    public static final String NAME = "Cisco Unified Call Studio Voice Application Debugger:scope=Debugger,group=CallEndActivity";

    
    /**
     * Get howEnd - which side ended
     * 
     */
    public String getHowEnd();

    /**
     * Get result - the main cause of how the call ended
     * 
     */
    public String getResult();

    /**
     * Get the call duration
     * 
     */
    public long getCallDuration();

    /**
     * Get the call end time
     * 
     */
    public Date getCallEndTime();

}
