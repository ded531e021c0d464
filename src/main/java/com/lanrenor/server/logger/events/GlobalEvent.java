package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerGlobalAPI;

import java.util.Calendar;

/**
 * Base class for all logger events that are triggered by a global event. Each global
 * event contains an instance of the LoggerGlobalAPI.
 */
public abstract class GlobalEvent extends LoggerEvent
{
	protected LoggerGlobalAPI globalAPI = null;
	/**
	 * A single static table is shared by every GlobalEvent, so a call added through one event can
	 * be looked up through any other.
	 */
	private static GlobalEventCallTable callIdMap = new GlobalEventCallTable();
	/**
	 * Constructs a new GlobalEvent with the given arguments.
	 * @param theId The event ID.
	 * @param theTimestamp The time and date this event occurred.
	 * @param theLoggerGlobalAPI The instance of the LoggerGlobalAPI in use.
	 */
	public GlobalEvent(String theId, Calendar theTimestamp, LoggerGlobalAPI theLoggerGlobalAPI)
	{
		super(theId, theTimestamp);
		globalAPI = theLoggerGlobalAPI;
	}
	/**
	 * Gets the instance of the LoggerGlobalAPI.
	 * @return Returns an instance of the LoggerGlobalAPI.
	 */
	public LoggerGlobalAPI getLoggerGlobalAPI()
	{
		return globalAPI;
	}
	/**
	 * Adds a call to the Global Event Call Table.
	 * @param theSessionID The session ID of the call.
	 * @param theCallID The call ID of the call.
	 * @param theAppName The application name of the call.
	 */
	public void addCall(String theSessionID, String theCallID, String theAppName)
	{
		// If the session ID is already present, the table keeps the existing entry and ignores
		// this call.
		callIdMap.addCall(theSessionID, theCallID, theAppName);
	}
	/**
	 * Gets call id for a call from the Global Event Call Table.
	 * @param theSessionID The session ID of the call.
	 * @return The call ID for the session ID contained in theSessionID.
	 */
	public String getCallId(String theSessionID)
	{
		// An unknown session, or one already evicted from the bounded table, gives "unknown"
		// instead of null.
		return callIdMap.getCallId(theSessionID);
	}
	/**
	 * Gets the application name for a call from the Global Event Call Table.
	 * @param theSessionID The session ID of the call.
	 * @return The application name for the session ID contained in theSessionID.
	 */
	public String getAppName(String theSessionID)
	{
		return callIdMap.getAppName(theSessionID);
	}
}
