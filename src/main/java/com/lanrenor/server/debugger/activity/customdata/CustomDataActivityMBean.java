package com.lanrenor.server.debugger.activity.customdata;

import com.lanrenor.server.debugger.activity.ActivityMBean;

/**
 * Outward facing MBean interface for the custom data activity of the debugger.
 * 
 */
public interface CustomDataActivityMBean extends ActivityMBean {
    
    /**
     * JMX name of the MBean.
     */
    public static final String NAME = 
            "Cisco Unified Call Studio Voice Application Debugger:scope=Debugger,group=CustomDataActivity";
    
    /**
     * Returns the name of the custom data being captured.
     * 
     * @return The name of the custom data being captured. 
     */
    public String getName();
    
    /**
     * Returns the value of the custom data being captured.
     * 
     * @return The value of the custom data being captured. 
     */
    public String getValue();

}
