package com.lanrenor.server.debugger.activity.httpresponse;

import com.lanrenor.server.debugger.activity.ActivityObject;
import com.lanrenor.server.debugger.event.HttpResponseDebugEvent;

import java.util.Locale;

/**
 * Object Activity associated to HttpResponseActivity
 *
 */
public class HttpResponseActivityObject 
	extends ActivityObject
{
	/**
	 * Fixed so that serialized instances stay compatible. Change it only when the serialized form
	 * changes on purpose.
	 */
	private static final long serialVersionUID = 8201271143942605692L;
	
/**
 * Object HttpResponseActivityObject constructor comment.
 *  
 * @param httpReqDeb event by Launcher that is associated to HttpResponseActivityObject instance
 */
	public  HttpResponseActivityObject( HttpResponseDebugEvent httpReqDeb )
	{
		super( httpReqDeb );
	}

	/**
	 * Returns activityDebugEvent downcasted to HttpResponseDebugEvent
	 * 
	 * @return activityDebugEvent downcasted to HttpResponseDebugEvent
	 */
	private HttpResponseDebugEvent getHttpResponseDebugEvent( )
	{
		// The constructor accepts only an HttpResponseDebugEvent, so this cast holds for the event
		// passed there.
		return (HttpResponseDebugEvent) activityDebugEvent;	
	}
	
	/**
	 * Returns the character encoding of the MCL.
	 * @return Character encoding of the MCL
	 */
	public String getCharacterEncoding()
	{
		return getHttpResponseDebugEvent( ).getCharacterEncoding();	
	}

	/**
	 * Returns the Locale of the MCL.
	 * @return Locale of the MCL
	 */
	public Locale getLocale()
	{
		return getHttpResponseDebugEvent( ).getLocale();
	}

	/**
	 * Returns the MCL of the HTTP response.
	 * @return MCL from the HTTP response
	 */
	public String getVoiceXMLResponse()
	{
		// The response is converted to a String so the MBean exposes plain text. A null response
		// throws NullPointerException here.
		return getHttpResponseDebugEvent( ).getVoiceXMLResponse().toString();
	}

}
