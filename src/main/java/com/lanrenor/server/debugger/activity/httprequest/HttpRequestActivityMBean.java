package com.lanrenor.server.debugger.activity.httprequest;

import com.lanrenor.server.debugger.activity.ActivityMBean;

import java.util.Locale;
import java.util.Map;

/**
 * HttpRequest activity mbean.
 */
public interface HttpRequestActivityMBean extends ActivityMBean {
	/**
	 * Object name.
	 */	
	String NAME = "Cisco Unified Call Studio Voice Application Debugger:scope=Debugger,group=HttpRequestActivity";
		
	/**
	 * The headers.
	 * @return The headers.
	 */
	Map getHeaders();

	/**
	 * The parameters.
	 * @return The parameters.
	 */
	Map getParameters();

	/**
	 * The method.
	 * @return The method.
	 */
	String getMethod();
	
	/**
	 * The request session ID.
	 * @return The request session ID.
	 */
	String getRequestSessionID();
		
	/**
	 * The content length.
	 * @return The content length.
	 */
	int getContentLength();
	
	/**
	 * The content type.
	 * @return The content type.
	 */
	String getContentType();
	
	/**
	 * The character encoding.
	 * @return The character encoding.
	 */
	String getCharacterEncoding();
		
	/**
	 * The locale.
	 * @return The locale.
	 */
	Locale getLocale();

	/**
	 * The protocol.
	 * @return The protocol.
	 */
	String getProtocol();
	
	/**
	 * The remote address.
	 * @return The remote address.
	 */
	String getRemoteAddress();
	
	/**
	 * The remote host.
	 * @return The remote host.
	 */
	String getRemoteHost();
	
	/**
	 * The scheme.
	 * @return The scheme.
	 */
	String getScheme();
		
	/**
	 * The port.
	 * @return The port.
	 */
	int getPort();
}
