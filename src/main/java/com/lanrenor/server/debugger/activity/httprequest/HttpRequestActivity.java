/*
 * Publishes the details of one recorded HTTP request as a JMX standard MBean, since the class
 * implements HttpRequestActivityMBean, so each getter becomes a read-only attribute such as
 * Headers or Port. Every getter casts the inherited activityObject to HttpRequestActivityObject
 * and forwards the call, and that object reads the value from its HttpRequestDebugEvent. Nothing
 * is cached here, so each read reflects the object currently held.
 */
package com.lanrenor.server.debugger.activity.httprequest;

import com.lanrenor.server.debugger.activity.Activity;

import java.util.Locale;
import java.util.Map;

/**
 * HttpRequest activity mbean.
 */
public class HttpRequestActivity extends Activity implements HttpRequestActivityMBean {
	/**
	 * Get the activity object.
	 * @return The activity object.
	 */	
	private HttpRequestActivityObject getHttpRequestActivityObject() {
		// Requires activityObject to be an HttpRequestActivityObject; any other type makes every
		// getter throw ClassCastException, and a null one fails at the call that follows the cast.
		return (HttpRequestActivityObject) activityObject;
	}
	
	/**
	 * @see com.lanrenor.server.debugger.activity.httprequest.HttpRequestActivityMBean#getHeaders()
	 */
	public Map getHeaders() {
		// The Map is returned as the object gives it; a reader over a remote JMX connection
		// receives it serialized, so its contents must be serializable.
		return getHttpRequestActivityObject().getHeaders();
	}
		
	/**
	 * @see com.lanrenor.server.debugger.activity.httprequest.HttpRequestActivityMBean#getParameters()
	 */
	public Map getParameters() {
		return getHttpRequestActivityObject().getParameters();
	}
	
	/**
	 * @see com.lanrenor.server.debugger.activity.httprequest.HttpRequestActivityMBean#getMethod()
	 */
	public String getMethod() {
		return getHttpRequestActivityObject().getMethod();
	}
			
	/**
	 * @see com.lanrenor.server.debugger.activity.httprequest.HttpRequestActivityMBean#getRequestSessionID()
	 */	
	public String getRequestSessionID() {
		return getHttpRequestActivityObject().getRequestSessionID();
	}

	/**
	 * @see com.lanrenor.server.debugger.activity.httprequest.HttpRequestActivityMBean#getContentLength()
	 */
	public int getContentLength() {
		// Exposed to JMX clients as an int attribute named ContentLength.
		return getHttpRequestActivityObject().getContentLength();
	}
		
	/**
	 * @see com.lanrenor.server.debugger.activity.httprequest.HttpRequestActivityMBean#getContentType()
	 */
	public String getContentType() {
		return getHttpRequestActivityObject().getContentType();
	}
	
	/**
	 * @see com.lanrenor.server.debugger.activity.httprequest.HttpRequestActivityMBean#getCharacterEncoding()
	 */	
	public String getCharacterEncoding() {
		return getHttpRequestActivityObject().getCharacterEncoding();
	}
			
	/**
	 * @see com.lanrenor.server.debugger.activity.httprequest.HttpRequestActivityMBean#getLocale()
	 */	
	public Locale getLocale() {
		// Locale is serializable, so it can cross a remote JMX connection as is.
		return getHttpRequestActivityObject().getLocale();
	}

	/**
	 * @see com.lanrenor.server.debugger.activity.httprequest.HttpRequestActivityMBean#getProtocol()
	 */
	public String getProtocol() {
		return getHttpRequestActivityObject().getProtocol();
	}
		
	/**
	 * @see com.lanrenor.server.debugger.activity.httprequest.HttpRequestActivityMBean#getRemoteAddress()
	 */
	public String getRemoteAddress() {
		return getHttpRequestActivityObject().getRemoteAddress();
	}
	
	/**
	 * @see com.lanrenor.server.debugger.activity.httprequest.HttpRequestActivityMBean#getRemoteHost()
	 */	
	public String getRemoteHost() {
		return getHttpRequestActivityObject().getRemoteHost();
	}
			
	/**
	 * @see com.lanrenor.server.debugger.activity.httprequest.HttpRequestActivityMBean#getScheme()
	 */
	public String getScheme() {
		return getHttpRequestActivityObject().getScheme();
	}
			
	/**
	 * @see com.lanrenor.server.debugger.activity.httprequest.HttpRequestActivityMBean#getPort()
	 */	
	public int getPort() {
		return getHttpRequestActivityObject().getPort();
	}
}
