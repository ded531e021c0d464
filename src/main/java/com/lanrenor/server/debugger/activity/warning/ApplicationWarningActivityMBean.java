package com.lanrenor.server.debugger.activity.warning;

import com.lanrenor.server.debugger.activity.ActivityMBean;

/**
 * Exposes a management interface for the ApplicationWarningActivity. (RMI to engine)
 *                              
 */
public interface ApplicationWarningActivityMBean extends ActivityMBean
{
	/**
	 * ApplicationWarningActivityRemote parses this as a JMX ObjectName, so it must keep the
	 * domain:key=value form.
	 */
	public static final String NAME = "Cisco Unified Call Studio Voice Application Debugger:scope=Debugger,group=ApplicationWarningActivity";

	/**
	 * Returns warning message
	 * @return message of the warning
	 */
	public String getWarningMessage();
	
	/**
	 * Returns the current element for debug
	 * @return string of the element which causes the Warning
	 */
	public String getCurrentElement();
	
}
