package com.lanrenor.server.debugger.activity;

import com.lanrenor.server.debugger.util.DebugMBean;

import java.util.Date;
import java.util.List;

/**
 * The Debugger ActivityMBean interface.
 */
public interface ActivityMBean extends DebugMBean {

    /**
     * ActivityRemote builds its proxy from this ObjectName string. The domain and the scope and
     * group key properties must match the name the MBean is registered under, or every remote call
     * fails. The subtype MBeans differ only in the group value.
     */
    public static final String NAME = "Cisco Unified Call Studio Voice Application Debugger:scope=Debugger,group=Activity";
    
    /**
     * Get the event ID of the current event
     * 
     */
    public String getEventID();

    /**
     * Get the time stamp of the current event
     * 
     */
    public Date getEventTimeStamp();    
    
    /** 
     * Get the event index
     * 
     * @return the event index
     */
    public int getEventIndex();
    
    /** 
     * Set the event index
     * 
     * @param index the event index
     */
    public void setEventIndex(int index);
    
    /** 
     * Get the event count
     * 
     * @return the event count
     */
    public int getEventCount();
    
    /**
     * Makes the event at the given index the current one
     * 
     */
    public void loadData(int eventIndex);

    /**
     * Return the entire ActivityObject List 
     * 
     */
    public List<ActivityObject> getActivityObjectList();

    /**
     * Return an ActivityObject at offset in array 
     * 
     */
    public ActivityObject getActivityObject(int offset);

    /**
     * Clears the internal data from the datastore
     * 
     */
    public void clear();
}
