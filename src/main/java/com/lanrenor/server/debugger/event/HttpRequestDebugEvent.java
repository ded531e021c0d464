/*
 * Snapshot of an incoming HTTP request under the ID "httpRequest". It stores the headers,
 * parameters, method, session ID, content details, locale, protocol, remote address and host,
 * scheme and port exactly as passed, and has one getter for each.
 */
package com.lanrenor.server.debugger.event;

import com.lanrenor.server.global.ApplicationAPI;
import com.lanrenor.server.session.ManagementAPI;

import java.util.Locale;
import java.util.Map;

public class HttpRequestDebugEvent extends ActivityDebugEvent {
	
	private static final long serialVersionUID = -7609897765056916586L;

	/**
	 * Raw Map with unchecked entry types, stored by reference. Later changes the caller makes to
	 * it show through getHeaders.
	 */
	private Map headers = null;
	
	/**
	 * Raw Map stored by reference, like the headers.
	 */
	private Map parameters = null;
	
	private String method = null;
	
	/**
	 * The request's session ID, which is separate from the base event ID; getRequestSessionID
	 * returns it.
	 */
	private String sessionID = null;
	
	/**
	 * The -1 start value is always overwritten by the constructor, so getContentLength returns
	 * whatever the caller passed.
	 */
	private int contentLength = -1;
	
	private String contentType = null;
	
	private String encoding = null;
	
	private Locale locale = null;
	
	private String protocol = null;
	
	private String remoteAddress = null;
	
	private String remoteHost = null;
	
	private String scheme = null;
	
	/**
	 * Unlike the other fields it has no explicit initial value; the constructor always sets it.
	 */
	private int port;
	
	public HttpRequestDebugEvent(long eventTimeStamp, 
		String applicationName, 
		ApplicationAPI applicationAPI, 
		ManagementAPI managementAPI,
		Map requestHeaders,
		Map requestParameters,
		String requestMethod,
		String requestSessionID,
		int theContentLength,
		String theContentType, 
		String characterEncoding,
		Locale theLocale,
		String theProtocol,
		String theRemoteAddress,
		String theRemoteHost,
		String theScheme,
		int thePort) {
			
			super("httpRequest", eventTimeStamp, applicationName, applicationAPI, managementAPI);
			
			this.headers = requestHeaders;
			this.parameters = requestParameters;
			this.method = requestMethod;
			this.sessionID = requestSessionID;
			this.contentLength = theContentLength;
			this.contentType = theContentType;
			this.encoding = characterEncoding;
			this.locale = theLocale;
			this.protocol = theProtocol;
			this.remoteAddress = theRemoteAddress;
			this.remoteHost = theRemoteHost;
			this.scheme = theScheme;
			this.port = thePort;
	}
	
	public Map getHeaders() { return this.headers; }
	
	public Map getParameters() { return this.parameters; }
	
	public String getMethod() { return this.method; }
	
	public String getRequestSessionID() { return this.sessionID; }
	
	public int getContentLength() { return this.contentLength; }
	
	public String getContentType() { return this.contentType; }
	
	public String getCharacterEncoding() { return encoding; }
	
	public Locale getLocale() { return this.locale; }
	
	public String getProtocol() { return protocol; }
	
	public String getRemoteAddress() { return remoteAddress; }
	
	public String getRemoteHost() { return remoteHost; }
	
	public String getScheme() { return scheme; }

	public int getPort() { return port; }
}
