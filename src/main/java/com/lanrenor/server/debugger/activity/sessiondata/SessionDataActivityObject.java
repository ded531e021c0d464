package com.lanrenor.server.debugger.activity.sessiondata;

import com.lanrenor.server.debugger.activity.ActivityObject;
import com.lanrenor.server.debugger.event.SessionDataDebugEvent;

import java.util.List;

/**
 * Object Activity associated to SessionDataActivity
 *
 */
public class SessionDataActivityObject 
	extends ActivityObject
{
	/**
	 * Fixed so that serialized instances stay compatible. Change it only when the serialized form
	 * changes on purpose.
	 */
	private static final long serialVersionUID = 541856821921201545L;
	
/**
 * Object SessionDataActivityObject constructor comment.
 *  
 * @param sessionDataDebugEvent event by Launcher that is associated to SessionDataActivityObject instance
 */
	public  SessionDataActivityObject( SessionDataDebugEvent sessionDataDebugEvent )
	{
		super( sessionDataDebugEvent );
	}

	/**
	 * Returns activityDebugEvent downcasted to SessionDataDebugEvent
	 * 
	 * @return activityDebugEvent downcasted to SessionDataDebugEvent
	 */
	private SessionDataDebugEvent getSessionDataDebugEvent( )
	{
		// The constructor accepts only a SessionDataDebugEvent, so this cast holds for the event
		// passed there.
		return (SessionDataDebugEvent) activityDebugEvent;	
	}
	
	/**
	 * Returns the names of session data variables.
	 * @return list of variable names
	 */
	public List<String> getDataNames()
	{
		// The lists come straight from the event and are not copied here.
		return getSessionDataDebugEvent().getDataNames();
	}

	/**
	 * Returns the values of session data variables.
	 * @return list of variable values
	 */
	public List<String> getDataValues()
	{
		return getSessionDataDebugEvent().getDataValues();
	}
	
	/**
	 * Returns the data types of session data variables
	 * @return list of variable data types
	 */
	public List<String> getDataTypes ()
	{
		return getSessionDataDebugEvent().getDataTypes();
	}

}
