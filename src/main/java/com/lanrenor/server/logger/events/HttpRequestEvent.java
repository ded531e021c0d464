package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.session.LoggerAPI;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;

/**
 * A Logger that logs a <code>ServletRequest.</code>
 * This always means a JSP page was requested.
 */
public class HttpRequestEvent extends HttpEvent
{
  //HTTP Request Headers
  protected HashMap headers = null;
  /**
   * Query parameters held as passed. The map is shared with the caller, not copied.
   */
  protected HashMap parameters = null;
  protected String method = null;
  protected String sessionID = null;

  //General Request Attributes
  protected int contentLength = -1;
  protected String contentType = null;
	protected String encoding = null;
  /**
   * An Enumeration can be walked only once, so this one field serves every reader.
   */
  protected Enumeration locales = null;
  protected String protocol = null;
	protected String remoteAddress = null;
  protected String remoteHost = null;
  protected String scheme = null;
  /**
   * Unlike contentLength this has no default, but the constructor always sets it.
   */
  protected int port;

	/**
	 * A snapshot of one request's details taken by the caller. Nothing here reads the servlet
	 * request itself.
	 */
	public HttpRequestEvent(Calendar eventTimestamp,
                          LoggerApplicationAPI loggerApplicationAPI,
                          String applicationName,
                          LoggerAPI loggerAPI,
                          HashMap requestHeaders,
                          HashMap requestParameters,
                          String requestMethod,
                          String requestSessionID,
                          int theContentLength,
                          String theContentType,
                          String characterEncoding,
                          Enumeration theLocales,
                          String theProtocol,
                          String theRemoteAddress,
                          String theRemoteHost,
                          String theScheme,
                          int thePort)
    {
		super(IEventIDs.HTTP_REQUEST_EVENT_ID,
          eventTimestamp,
          loggerApplicationAPI,
          applicationName,
          loggerAPI);

		this.headers = requestHeaders;
		this.parameters = requestParameters;
		this.method = requestMethod;
		this.sessionID = requestSessionID;
		// The -1 default is always overwritten here. A caller passing -1, as ServletRequest does
		// for an unknown length, keeps that meaning.
		this.contentLength = theContentLength;
		this.contentType = theContentType;
		this.encoding = characterEncoding;
    this.locales = theLocales;
    this.protocol = theProtocol;
		this.remoteAddress = theRemoteAddress;
    this.remoteHost = theRemoteHost;
    this.scheme = theScheme;
    this.port = thePort;
    }

    /**
     * Returns the Map object for the HTTP headers the URL method was passed.
     * @returns the Map object for the HTTP headers the URL method was passed.
     */
    public HashMap getHeaders()
    {
        // Returns the same map instance the constructor received.
        return this.headers;
    }

    /**
     * Returns the Map object for the parameters supplied in the query string.
     * @returns the Map object for the parameters supplied in the query string.
     */
    public HashMap getParameters()
    {
        return this.parameters;
    }

    /**
     * Returns the method invoked.
     * @returns the method invoked.
     */
    public String getMethod()
    {
        return this.method;
    }

    /**
     * Returns the current session associated with this request.
     * @returns the current session associated with this request.
     */
    public String getRequestSessionID()
    {
        return this.sessionID;
    }

    /**
     * Returns the content length of the request.
     * @returns the content length of the request.
     */
    public int getContentLength()
    {
        // -1 means the length was unknown.
        return this.contentLength;
    }

    /**
     * Returns the MIME type of the content of the request.
     * @returns the MIME type of the content of the request.
     */
    public String getContentType()
    {
        return this.contentType;
    }

    /**
     * Returns the character encoding of the request.
     * @returns the character encoding of the request.
     */
    public String getCharacterEncoding()
    {
        return this.encoding;
    }

    /**
     * Returns the Enumeration of locales for the request.
     * @returns the Enumeration of locales for the request.
     */
    public Enumeration getLocales()
    {
        // Returns the stored Enumeration itself, not a fresh one. Once a reader has walked it,
        // later readers see no elements.
        return this.locales;
    }

    /**
     * Returns the protocol for the request.
     * @returns the protocol for the request.
     */
    public String getProtocol()
    {
        return this.protocol;
    }

    /**
     * Returns the Internet Protocol (IP) address of the client that sent the the request.
     * @returns the Internet Protocol (IP) address of the client that sent the the request.
     */
    public String getRemoteAddress()
    {
        return this.remoteAddress;
    }

    /**
     * Returns the fully qualified name of the client that sent the request.
     * @returns the fully qualified name of the client that sent the request.
     */
    public String getRemoteHost()
    {
        return this.remoteHost;
    }

    /**
     * Returns the scheme being used to make the request.
     * @returns the scheme being used to make the request.
     */
    public String getScheme()
    {
        return this.scheme;
    }

    /**
     * Returns the port being used to make the request.
     * @returns the port being used to make the request.
     */
    public int getPort()
    {
        // The port as passed, with no range check.
        return this.port;
    }
}
