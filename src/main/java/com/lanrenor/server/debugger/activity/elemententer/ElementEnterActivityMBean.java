package com.lanrenor.server.debugger.activity.elemententer;

import com.lanrenor.server.debugger.activity.ActivityMBean;

import java.util.List;

/**
 * Outward facing MBean interface for the element enter activity of the
 * debugger.
 * 
 */
public interface ElementEnterActivityMBean extends ActivityMBean {

    /**
     * JMX name of the MBean.
     */
    public static final String NAME = 
        "Cisco Unified Call Studio Voice Application Debugger:scope=Debugger,group=ElementEnterActivity";
    
    /**
     * Returns the name of the current element.
     * 
     * @return The name of the current element.
     */
    public String getCurrentElement();
    
    /**
     * Returns the names of the element data.
     * 
     * @return The names of the element data.
     */
    public List<String> getElementDataNames();
    
    /**
     * Returns the values of the element data.
     * 
     * @return The values of the element data.
     */
    public List<String> getElementDataValues();
    
    /**
     * Returns the list of types representing the element data.
     * 
     * @return The list of types representing the element data.
     */
    public List<Integer> getElementDataTypes();
    
    /**
     * Returns the names of the session data.
     * 
     * @return The names of the session data.
     */
    public List<String> getSessionDataNames();
    
    /**
     * Returns the values of the session data.
     * 
     * @return The values of the session data.
     */
    public List<String> getSessionDataValues();
    
    /**
     * Returns the list of types representing the session data.
     * 
     * @return The list of types representing the session data.
     */
    public List<String> getSessionDataTypes();
    
}
