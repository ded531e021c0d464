package com.lanrenor.server.debugger.activity.sessiondata;

import com.lanrenor.server.debugger.activity.ActivityMBean;

import java.util.List;

/**
 * Exposes a management interface for SessionDataActivity (RMI to engine)
 *                              
 */
public interface SessionDataActivityMBean extends ActivityMBean
{
	/**
	 * SessionDataActivityRemote parses this as a JMX ObjectName, so it must keep the
	 * domain:key=value form. It is also the name the remote proxy looks up.
	 */
	public static final String NAME =
		"Cisco Unified Call Studio Voice Application Debugger:scope=Debugger,group=SessionDataActivity";

	/**
	 * Returns the names of session data variables
	 * @return list of variable names 
	 */
	public List<String> getDataNames ();	

	/**
	 * Returns the values of session data variables
	 * @return list of variable values
	 */
	public List<String> getDataValues ();
	
	/**
	 * Returns the data types of session data variables
	 * @return list of variable data types
	 */
	public List<String> getDataTypes ();
	
}
