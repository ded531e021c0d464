package com.lanrenor.server.debugger.activity.warning;

import com.lanrenor.server.debugger.activity.ActivityObject;
import com.lanrenor.server.debugger.event.ApplicationWarningDebugEvent;

/**
 * Object Activity associated to ApplicationWarningActivity
 *
 */
public class ApplicationWarningActivityObject extends ActivityObject
{
	/**
	 * Fixed so that serialized instances stay compatible. Change it only when the serialized form
	 * changes on purpose.
	 */
	private static final long serialVersionUID = 860715305107896816L;
	
/**
 * Object ApplicationWarningActivityObject constructor comment.
 *  
 * @param applicationWarningDebugEvent event by Launcher that is associated to ApplicationWarningActivityObject instance
 */	
	public ApplicationWarningActivityObject(ApplicationWarningDebugEvent applicationWarningDebugEvent)
	{
		super( applicationWarningDebugEvent );
	}

	/**
	 * Returns activityDebugEvent downcasted to ApplicationWarningDebugEvent
	 * 
	 * @return activityDebugEvent downcasted to ApplicationWarningDebugEvent
	 */
	private ApplicationWarningDebugEvent getApplicationWarningDebugEvent( )
	{
		// The constructor accepts only an ApplicationWarningDebugEvent, so this cast holds for the
		// event passed there.
		return (ApplicationWarningDebugEvent) activityDebugEvent;	
	}

	/**
	 * Returns the warning message
	 * @return The warning message string
	 */
	public String getWarningMessage( )
	{
		return getApplicationWarningDebugEvent( ).getWarningMessage( );
	}
	
	/**
	 * Returns the name of the current element for debug
	 * @return The current element string for debug
	 */
	public String getCurrentElement( )
	{
		return getApplicationWarningDebugEvent( ).getCurrentElement( );
	}
	
}
