/*
 * Serves the HTTP response details of one debug activity locally. Each getter of the management
 * interface casts the inherited activity object to its HTTP response type and returns that
 * object's value unchanged.
 */
package com.lanrenor.server.debugger.activity.httpresponse;

import com.lanrenor.server.debugger.activity.Activity;

import java.util.Locale;

public class HttpResponseActivity extends Activity implements HttpResponseActivityMBean
{
	/**
	 *	returns local activity's activity object downcasted to HttpResponseActivityObject  
	 */
	private HttpResponseActivityObject getHttpResponseActivityObject( )
	{
		// Throws ClassCastException if the inherited object was built for another kind of
		// activity, so this class only works with an HttpResponseActivityObject.
		return (HttpResponseActivityObject) activityObject;
	}
	
	/* (non-Javadoc)
	 * @see com.lanrenor.server.debugger.activity.httpresponse.HttpResponseActivityMBean#getCharacterEncoding()
	 */
	public String getCharacterEncoding()
	{
		return getHttpResponseActivityObject( ).getCharacterEncoding();	
	}

	/* (non-Javadoc)
	 * @see com.lanrenor.server.debugger.activity.httpresponse.HttpResponseActivityMBean#getLocale()
	 */
	public Locale getLocale()
	{
		return getHttpResponseActivityObject( ).getLocale();
	}

	/* (non-Javadoc)
	 * @see com.lanrenor.server.debugger.activity.httpresponse.HttpResponseActivityMBean#getVoiceXMLResponse()
	 */
	public String getVoiceXMLResponse()
	{
		return getHttpResponseActivityObject( ).getVoiceXMLResponse();
	}

}
