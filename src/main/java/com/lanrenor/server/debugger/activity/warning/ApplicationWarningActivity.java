/*
 * Serves the warning message of one debug activity, and the element that raised it, locally. Each
 * value is read from the inherited activity object after it is cast to its warning type.
 */
package com.lanrenor.server.debugger.activity.warning;

import com.lanrenor.server.debugger.activity.Activity;

public class ApplicationWarningActivity extends Activity implements ApplicationWarningActivityMBean
{

	/**
	 * Returns local activity's activity object downcasted to
	 * ApplicationWarningActivityObject 
	 */
	private ApplicationWarningActivityObject getApplicationWarningActivityObject()
	{
		// Throws ClassCastException if the inherited object was created for another activity type.
		return (ApplicationWarningActivityObject) activityObject;
	}
	
	/* (non-Javadoc)
	 * @see com.lanrenor.server.debugger.activity.warning.ApplicationWarningActivityMBean#getWarningMessage()
	 */
	public String getWarningMessage()
	{
		return getApplicationWarningActivityObject( ).getWarningMessage( );
	}
	
	/* (non-Javadoc)
	 * @see com.lanrenor.server.debugger.activity.warning.ApplicationWarningActivityMBean#getCurrentElement()
	 */
	public String getCurrentElement()
	{
		return getApplicationWarningActivityObject( ).getCurrentElement( );
	}
	
}
