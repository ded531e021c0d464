package com.lanrenor.server.debugger.activity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The Activity base class that implements the ActivityMBean interface.
 *
 * @see 	com.lanrenor.server.debugger.activity.ActivityMBean
 */
public class Activity implements ActivityMBean {

	/**
	 * -1 means there is no current index. clear() sets it back to -1, and addActivityObject sets
	 * it to -1 before searching the list.
	 */
	protected int eventIndex = -1;
	protected ActivityObject activityObject;
	protected List<ActivityObject> activityObjectList = new ArrayList<ActivityObject>(16);

    /**
     * Load event data based upon the event index passed in
     */
    @Override
    public void loadData(int eventIndex) {

    	// eventIndex is stored before the lookup. An index outside 0 to getEventCount()-1 makes
    	// get throw IndexOutOfBoundsException, and activityObject then keeps its previous value.
    	this.eventIndex = eventIndex;
    	
    	activityObject = (ActivityObject)activityObjectList.get(eventIndex);
    }

    /**
     * Adds an activity object and makes it the current one.
     * 
     * @param activityObject
     */
    public void addActivityObject(ActivityObject activityObject) {
    	this.activityObject = activityObject;
    	activityObjectList.add(activityObject);

    	// The search compares references and stops at the first match. If the same object is added
    	// twice, eventIndex points at the earlier position. For example, adding A, then B, then A
    	// again gives eventIndex 0, not 2.
    	eventIndex = -1;
    	
    	int size = activityObjectList.size();
    	for (int i = 0; i < size; i++) {
    		ActivityObject o = (ActivityObject)activityObjectList.get(i);
    		if (o == activityObject) {
    			eventIndex = i;
    			break;
    		}
    	}
    }

    /**
     * Get the activity object list
     * 
     * @return the List containing the activity object list
     */
    @Override
    public List<ActivityObject> getActivityObjectList() {
    	// This returns the backing list itself, so a caller's changes alter the events this MBean
    	// holds.
    	return activityObjectList;
    }

    /**
     * Get an activity object from the list
     * 
     * @param offset
     * @return the activity object at the offset position
     */
    @Override
    public ActivityObject getActivityObject(int offset) {
    	return (ActivityObject)activityObjectList.get(offset);
    }

    /**
     * Gets the event index
     * 
     * @return the event index
     */
    @Override
    public int getEventIndex() {
    	return eventIndex;
    }
    
    /**
     * Sets the event index by loading data that is associated to the
     * event index passed in
     * 
     * @param eventIndex
     */
    @Override
    public void setEventIndex(int eventIndex) {
    	loadData(eventIndex);
    }
    
    /**
     * Get the current count of events
     * 
     * @return the event count
     */
    @Override
    public int getEventCount() {
    	return activityObjectList.size();
    }
    
    /**
     * Clear the list backing this
     */
    @Override
    public void clear() {
    	// activityObject is not reset here, so getEventID and getEventTimeStamp still report the
    	// last event after the list is emptied.
    	this.eventIndex = -1;    	
    	activityObjectList.clear();
    }
    
    /**
     * Gets the string event ID
     * 
     * @return the event ID
     */
    @Override
    public String getEventID() {
    	// activityObject is null until an object has been added or loaded, so this call throws
    	// NullPointerException on a fresh instance.
    	return activityObject.getEventID();
    }
    
    /**
     * Gets the the event time stamp
     * 
     * @return the event time stamp
     */
    @Override
    public Date getEventTimeStamp() {
    	return activityObject.getTimeStamp();
    }
}
