package com.lanrenor.server.debugger.activity;

import com.lanrenor.server.debugger.DebuggerClient;
import com.lanrenor.server.debugger.util.DebugRuntimeException;

import java.util.Date;
import java.util.List;

import javax.management.MBeanServerConnection;
import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;

/** 
 * The getMBeanProxy method creates the local remote object proxy that is then
 * used to interact with the MBean on the remote server.  All methods then 
 * make calls through the MBean proxy.
 *
 * @see 	com.lanrenor.server.debugger.activity.Activity
 */
public class ActivityRemote implements ActivityMBean {

    /******************************************************************************************************/
    /***************************************** Class variables ********************************************/
    /******************************************************************************************************/

    protected ActivityMBean mbeanProxy = null;

    /******************************************************************************************************/
    /*************************************** PROTECTED METHODS ********************************************/
    /******************************************************************************************************/
    
    protected ActivityMBean getMBeanProxy() {

        // The proxy is built on first use and then reused. The connection is fetched from
        // DebuggerClient only at that moment, so a connection opened later is not picked up by an
        // existing proxy.
        if(null == mbeanProxy) {
            try {
                ObjectName objectName = new ObjectName(ActivityMBean.NAME);
                // The true argument makes the proxy also implement NotificationBroadcaster.
                // Subclasses override this method and store a proxy of their own interface in the
                // same mbeanProxy field.
                mbeanProxy = MBeanServerInvocationHandler.newProxyInstance(getRemoteConnection(),
                                                             				objectName,
                                                             				ActivityMBean.class,
                                                             				true
                                                            				  );
            } catch(Exception x) {
                // Every failure is rethrown unchecked, including a malformed name or a missing
                // connection. mbeanProxy stays null, so the next call tries again.
                throw new DebugRuntimeException(x);
            }            
        }

        return mbeanProxy;
    }

    /******************************************************************************************************/
    /************************************** PUBLIC CLASS METHODS ******************************************/
    /******************************************************************************************************/
    
    /**
     * Get the remote connection
     * 
     * @return the remote connection
     */
    public MBeanServerConnection getRemoteConnection() {
    	// All remote instances share the connection held by the DebuggerClient singleton.
    	return DebuggerClient.getInstance().getRemoteConnection();
    }
    
    /**
     * Makes the event at the given index the current one
     * 
     */
    @Override
    public void loadData(int eventIndex) {
    	// Each method here is a separate call to the server. A checked exception the interface
    	// does not declare, such as IOException, reaches the caller wrapped in
    	// UndeclaredThrowableException.
    	getMBeanProxy().loadData(eventIndex);
    }

    /**
     * Return the entire ActivityObject List 
     * 
     */
    @Override
    public List<ActivityObject> getActivityObjectList() {
    	// Over a remote connection the list and its ActivityObjects are serialized, so every
    	// element and its event must be serializable.
    	return getMBeanProxy().getActivityObjectList();
    }

    /**
     * Return an ActivityObject at offset in array 
     * 
     */
    @Override
    public ActivityObject getActivityObject(int offset) {
    	return getMBeanProxy().getActivityObject(offset);
    }

    /** 
     * Get the event index
     * 
     * @return the event index
     */
    @Override
    public int getEventIndex() {
    	return getMBeanProxy().getEventIndex();
    } 

    /** 
     * @see com.lanrenor.server.debugger.activity.ActivityMBean#setEventIndex(int)
     */
    @Override
    public void setEventIndex(int index) {
    	// This sends the loadData operation, not an attribute write. The server-side
    	// Activity.setEventIndex also only calls loadData, so the result is the same.
    	loadData(index);
    }
    
    /** 
     * Get the event count
     * 
     * @return the event count
     */
    @Override
    public int getEventCount() {
    	return getMBeanProxy().getEventCount();
    }
    
    /**
     * Gets the string event ID
     * 
     * @return the event ID
     */
    @Override
    public String getEventID() {
    	// This is the ID of the server's current event, the one chosen by the last loadData,
    	// setEventIndex or add.
    	return getMBeanProxy().getEventID();
    }
    
    /**
     * Gets the the event time stamp
     * 
     * @return the event time stamp
     */
    @Override
    public Date getEventTimeStamp() {
    	return getMBeanProxy().getEventTimeStamp();
    }
    
    /**
     * Clears the internal data from the datastore
     * 
     */
    @Override
    public void clear() {
    	getMBeanProxy().clear();
    }
}
