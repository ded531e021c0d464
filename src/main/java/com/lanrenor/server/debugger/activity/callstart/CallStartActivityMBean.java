/*
 * Extends the activity MBean contract with call-start attributes of the current event, published
 * under its own object name.
 */
package com.lanrenor.server.debugger.activity.callstart;

import com.lanrenor.server.debugger.activity.ActivityMBean;

import java.util.Date;
import java.util.Map;

/**
 * The Debugger CallStartActivityMBean interface.
 */
public interface CallStartActivityMBean extends ActivityMBean {

    /**
     * The object name the remote proxy is built for; it differs from the base activity name only
     * in its group key.
     */
    public static final String NAME = "Cisco Unified Call Studio Voice Application Debugger:scope=Debugger,group=CallStartActivity";

    
    /**
     * Get the call start time
     * 
     */
    public Date getCallStartTime();

    public String getAni();
    public String getDnis();
    public String getUui();
    public String getIIDigits();
    public String getSrcAppName();
    public Map getInitialURLParameters();

}
