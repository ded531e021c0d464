/*
 * Serves the session data of one debug activity locally as three lists of names, values and types.
 * Each list is obtained by casting the inherited activity object to its session data type and
 * returning that object's list as it is.
 */
package com.lanrenor.server.debugger.activity.sessiondata;

import com.lanrenor.server.debugger.activity.Activity;

import java.util.List;

public class SessionDataActivity extends Activity implements SessionDataActivityMBean
{

	/**
	 * Returns local activity's activity object downcasted to
	 * SessionDataActivityObject 
	 */
	private SessionDataActivityObject getSessionDataActivityObject()
	{
		// Fails with ClassCastException if the inherited object belongs to another kind of
		// activity.
		return (SessionDataActivityObject) activityObject;
	}
	
	/* (non-Javadoc)
	 * @see com.lanrenor.server.debugger.activity.sessiondata.SessionDataActivityMBean#getDataNames()
	 */
	public List<String> getDataNames()
	{
		return getSessionDataActivityObject( ).getDataNames( );
	}

	/* (non-Javadoc)
	 * @see com.lanrenor.server.debugger.activity.sessiondata.SessionDataActivityMBean#getDataValues()
	 */
	public List<String> getDataValues()
	{
		return getSessionDataActivityObject( ).getDataValues( );
	}

	/* (non-Javadoc)
	 * @see com.lanrenor.server.debugger.activity.sessiondata.SessionDataActivityMBean#getDataTypes()
	 */
	public List<String> getDataTypes()
	{
		return getSessionDataActivityObject( ).getDataTypes( );
	}

	
	
}
