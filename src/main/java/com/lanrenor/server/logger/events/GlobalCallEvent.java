/*
 * Global event with fixed ID "globalCall" that records a finished call at server level. The
 * constructor first registers the session, call ID and application name in the call table shared
 * by all global events, then sets how the call ended from the transfer flag and fills the call and
 * session IDs or the message according to the call type.
 */
package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerGlobalAPI;

import java.util.Calendar;

public class GlobalCallEvent extends GlobalEvent
{
	public static final int END_CALL = 1;
	public static final int APP_TRANSFER = 2;
	
	public static final int VALID_APP_CALL = 10;
	public static final int SUSPENDED_APP_CALL = 11;
	public static final int ON_HOLD_CALL = 12;
	
	public static final String SUSPENDED_APP_CALL_ID = "suspended_application";
	public static final String SUSPENDED_APP_SESSION_ID = "suspended_application";
	
	private static final String ON_HOLD_MESSAGE  = "Call on hold. Caller heard on hold audio ON_HOLD_COUNT times.";
	
	private int howCallEnded = 0;
	
	private int   callType          	  = GlobalCallEvent.VALID_APP_CALL;
	private String callID           	  = null;
	private String sessionID			  = null;
	private String applicationName		  = null;
	private String activeCalls			  = null;
	private String callOrder 			  = null;
	private String message				  = null;
	private String onHoldCount            = null;
	
	public GlobalCallEvent(Calendar theTimestamp
			, LoggerGlobalAPI theLoggerGlobalAPI
			, int theCallType
			, String theAppName
			, String theCallID
			, String theSessionID
			, String theActiveCalls
			, String theCallOrder
			, String theOnHoldCount
			, boolean isCallTransferedToAnotherApp)
	{
		super("globalCall", theTimestamp, theLoggerGlobalAPI);
		// Registration uses the raw arguments before any substitution, so even a
		// suspended-application call maps its real session ID to its real call ID in the table.
		super.addCall(theSessionID, theCallID, theAppName);
		
		if(isCallTransferedToAnotherApp)
		{
			howCallEnded = GlobalCallEvent.APP_TRANSFER;
		}
		else
		{
			howCallEnded = GlobalCallEvent.END_CALL;
		}

		callType			  = theCallType;
		applicationName		  = theAppName;
		
		// A suspended-application call gets "suspended_application" for both IDs, an on-hold call
		// leaves callID and sessionID null, and every other type, VALID_APP_CALL included, keeps
		// the IDs passed in.
		if(theCallType == GlobalCallEvent.SUSPENDED_APP_CALL)
		{
			callID = GlobalCallEvent.SUSPENDED_APP_CALL_ID;
			sessionID = GlobalCallEvent.SUSPENDED_APP_SESSION_ID;
		}
		else if(theCallType == GlobalCallEvent.ON_HOLD_CALL)
		{
			// With theOnHoldCount "3" the message ends "heard on hold audio 3 times.";
			// String.replace throws a NullPointerException if the count is null.
			message = ON_HOLD_MESSAGE.replace("ON_HOLD_COUNT", theOnHoldCount);
		}
		else
		{
			callID              = theCallID;
			sessionID           = theSessionID;
		}
		activeCalls			= theActiveCalls;
		callOrder 			= theCallOrder;
		onHoldCount         = theOnHoldCount;
	}
	public int getHowCallEnded()
	{
		return howCallEnded;
	}
	public int getCallType()
	{
		return callType;
	}
	public String getActiveCalls()
	{
		return activeCalls;
	}
	public String getApplicationName()
	{
		return applicationName;
	}
	public String getCallID()
	{
		return callID;
	}
	public String getCallOrder()
	{
		return callOrder;
	}
	public String getSessionID()
	{
		return sessionID;
	}
	public String getMessage()
	{
		return message;
	}
	public String getOnHoldCount()
	{
		return onHoldCount;
	}
}
