package com.lanrenor.server.debugger;

public interface DebuggerConfigMBean
{
	/**
	 * The agent registers under this exact name and the client proxy looks it up by it.
	 */
	public static final String NAME = "Cisco Unified Call Studio Voice Application Debugger:scope=Debugger,group=DebuggerConfig";
	
	/**
	 * Attributes
	 */
	// Set the debug mode
	public void setDebugMode(boolean debugMode);
	
	// Gets the debug mode
	public boolean isDebugMode();
	
	public void clear();
}
