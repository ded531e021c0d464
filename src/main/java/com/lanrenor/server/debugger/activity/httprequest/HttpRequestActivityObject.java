package com.lanrenor.server.debugger.activity.httprequest;

import com.lanrenor.server.debugger.activity.ActivityObject;
import com.lanrenor.server.debugger.event.HttpRequestDebugEvent;

import java.util.Locale;
import java.util.Map;

/**
 * Activity object for an HTTP request.
 */
public class HttpRequestActivityObject extends ActivityObject {
	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 4578625877648959201L;
	
	/**
	 * Construct with an HttpRequest debug event.
	 * @param httpRequestDebugEvent The debug event.
	 */	
	public HttpRequestActivityObject(HttpRequestDebugEvent httpRequestDebugEvent) {
		// Only an HttpRequestDebugEvent is accepted here, which is what the cast in
		// getHttpRequestDebugEvent relies on.
		super(httpRequestDebugEvent);
	}

	/**
	 * Get the activity debug event.
	 * @return The activity debug event.
	 */	
	private HttpRequestDebugEvent getHttpRequestDebugEvent() {
		// This class adds no fields of its own; every getter below reads the stored debug event
		// through this cast.
		return (HttpRequestDebugEvent) activityDebugEvent;
	}
		
	/**
	 * Get the headers.
	 * @return the headers.
	 */
	public Map getHeaders() {
		// The raw Map type is passed through unchanged from the debug event, so key and value
		// types are not checked here.
		return getHttpRequestDebugEvent().getHeaders();
	}

	/**
	 * Get the parameters.
	 * @return the parameters.
	 */
	public Map getParameters() {
		return getHttpRequestDebugEvent().getParameters();
	}

	/**
	 * Get the method.
	 * @return the method.
	 */
	public String getMethod() {
		return getHttpRequestDebugEvent().getMethod();
	}
			
	/**
	 * Get the request session ID.
	 * @return the request session ID.
	 */
	public String getRequestSessionID() {
		return getHttpRequestDebugEvent().getRequestSessionID();
	}
		
	/**
	 * Get the content length.
	 * @return the content length.
	 */
	public int getContentLength() {
		// Content length is a primitive int, so it cannot be null.
		return getHttpRequestDebugEvent().getContentLength();
	}
	
	/**
	 * Get the content type.
	 * @return the content type.
	 */
	public String getContentType() {
		return getHttpRequestDebugEvent().getContentType();
	}
	
	/**
	 * Get the character encoding.
	 * @return the character encoding.
	 */
	public String getCharacterEncoding() {
		return getHttpRequestDebugEvent().getCharacterEncoding();
	}
			
	/**
	 * Get the locale.
	 * @return the locale.
	 */
	public Locale getLocale() {
		return getHttpRequestDebugEvent().getLocale();
	}
	
	/**
	 * Get the protocol.
	 * @return the protocol.
	 */
	public String getProtocol() {
		return getHttpRequestDebugEvent().getProtocol();
	}
		
	/**
	 * Get the remote address.
	 * @return the remote address.
	 */
	public String getRemoteAddress() {
		return getHttpRequestDebugEvent().getRemoteAddress();
	}
	
	/**
	 * Get the remote host.
	 * @return the remote host.
	 */
	public String getRemoteHost() {
		return getHttpRequestDebugEvent().getRemoteHost();
	}
			
	/**
	 * Get the scheme.
	 * @return the scheme.
	 */
	public String getScheme() {
		return getHttpRequestDebugEvent().getScheme();
	}
		
	/**
	 * Get the port.
	 * @return the port.
	 */
	public int getPort() {
		// Port is a primitive int, so it cannot be null.
		return getHttpRequestDebugEvent().getPort();
	}
}
