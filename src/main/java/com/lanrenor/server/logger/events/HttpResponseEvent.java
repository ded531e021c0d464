package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.session.LoggerAPI;

import java.util.Calendar;
import java.util.Locale;

/**
 * A Logger Event that logs a <code>ServletResponse.</code>
 * This always means a JSP page was returned.
 */
public class HttpResponseEvent extends HttpEvent
{
  //General Response Attributes
  protected String encoding = null;
	protected Locale locale = null;

  //Resulting VXML
  protected StringBuffer vxmlPage = null;

	/**
	 * Every value is stored as given, with no null checks.
	 */
	public HttpResponseEvent(Calendar eventTimestamp,
													 LoggerApplicationAPI loggerApplicationAPI,
                           String applicationName,
													 LoggerAPI loggerAPI,
													 String characterEncoding,
													 Locale theLocale,
													 StringBuffer theVxmlPage)
	{
		super(IEventIDs.HTTP_RESPONSE_EVENT_ID,
          eventTimestamp,
          loggerApplicationAPI,
          applicationName,
          loggerAPI);

		this.encoding = characterEncoding;
		this.locale = theLocale;
		// The StringBuffer is kept by reference, so text appended to it after this event is built
		// still appears in getVoiceXMLResponse.
		this.vxmlPage = theVxmlPage;
	}

	/**
	 * Returns the character encoding of the response.
	 * @returns the character encoding of the response.
	 */
	public String getCharacterEncoding()
	{
		return this.encoding;
	}

	/**
	 * Returns the locale specified for this response.
	 * @returns the locale specified for this response.
	 */
	public Locale getLocale()
	{
		return this.locale;
	}

	/**
	 * Returns the VXML page that was processed for this request.
	 * @returns the VXML page that was processed for this request.
	 */
	public StringBuffer getVoiceXMLResponse()
	{
		// Returns the live buffer. Appending to it changes what later readers of this event see.
		return this.vxmlPage;
	}
}
