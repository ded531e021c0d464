/*
 * Config MBean whose operations set or read EventFactory's debug flag and clear the agent's
 * activity data.
 */
package com.lanrenor.server.debugger;

import com.lanrenor.server.logger.EventFactory;

public class DebuggerConfig implements DebuggerConfigMBean
{
	public void setDebugMode(boolean debugMode)
	{
		EventFactory.setDebugMode(debugMode);
	}
	
	public boolean isDebugMode()
	{
		return EventFactory.isDebugMode();
	}
	
	public void clear()
	{
		DebuggerAgent.getInstance().clear();	
	}
}
