package com.lanrenor.server.debugger.activity.elementdata;

import com.lanrenor.server.debugger.activity.ActivityMBean;

import java.util.List;

/**
 * Outward facing MBean interface for the element data activity of the debugger.
 * 
 */
public interface ElementDataActivityMBean extends ActivityMBean {
 
    /**
     * JMX name of the MBean.
     */
    public static final String NAME = 
        "Cisco Unified Call Studio Voice Application Debugger:scope=Debugger,group=ElementDataActivity";
    
    /**
     * Returns the name of the current element.
     * 
     * @return The name of the current element.
     */
    public String getCurrentElement();
    
    /**
     * Returns the names of the data available at the current element.
     * 
     * @return The names of the data available at the current element.
     */
    public List<String> getDataNames();
    
    /**
     * Returns the values of the data available at the current element.
     * 
     * @return The values of the data available at the current element.
     */
    public List<String> getDataValues();
    
    /**
     * Returns the types of the data available at the current element.
     * 
     * @return The types of the data available at the current element.
     */
    public List<Integer> getDataTypes();
}
