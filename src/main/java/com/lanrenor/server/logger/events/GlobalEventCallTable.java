/*
 * Insertion-ordered map from session ID to call ID and application name, shared by all GlobalEvent
 * instances through a static field. removeEldestEntry drops the oldest entry once more than 30000
 * are held, and lookups of an absent session return "unknown".
 */
package com.lanrenor.server.logger.events;

import java.util.LinkedHashMap;
import java.util.Map;

class GlobalEventCallTable extends LinkedHashMap
{
	private static final long serialVersionUID = 1L;

	@Override
	protected boolean removeEldestEntry(Map.Entry eldest)
	{
		return size() > CALL_ID_TABLE_LIMIT;
	}
	
	private static final int CALL_ID_TABLE_LIMIT = 30000;
	
	class CallIdValue
	{
		String callId;
		String appName;
		
		CallIdValue(String c, String a)
		{
			callId = c;
			appName = a;
		}
	}	
	
	private synchronized CallIdValue get(String key)
	{
		return (CallIdValue)super.get(key);
	}
	
	private synchronized CallIdValue put(String key, CallIdValue value)
	{
		return (CallIdValue)super.put(key, value);
	}
	
	public synchronized void addCall(String session, String call, String app)
	{
		// The first registration of a session wins: later calls with the same session ID are
		// ignored and keep the first call ID and application name.
		if(containsKey(session))
		{
			return;
		}
		put(session, new CallIdValue(call, app));
	}
	
	public synchronized String getCallId(String key)
	{
		final String unknownCallId = "unknown";
		if(true==containsKey(key))
			return get(key).callId;
		else
			return unknownCallId;
	}
	
	public synchronized String getAppName(String sessionId)
	{
		final String unknownAppName = "unknown";
		if(true==containsKey(sessionId))
			return get(sessionId).appName;
		else
			return unknownAppName;
	}
}
