package com.lanrenor.server.debugger.activity.httpresponse;

import com.lanrenor.server.debugger.activity.ActivityMBean;

import java.util.Locale;

/**
 * HttpResponseActivity related Management interface 
 */
public interface HttpResponseActivityMBean 
	extends ActivityMBean
{
	/**
	 * HttpResponseActivityRemote parses this as a JMX ObjectName, so it must keep the
	 * domain:key=value form. It is also the name the remote proxy looks up.
	 */
	public static final String NAME = 
		"Cisco Unified Call Studio Voice Application Debugger:scope=Debugger,group=HttpResponseActivity";

	/**
	 * Returns the character encoding of the MCL.
	 * @return Character encoding of the MCL
	 */
	public String getCharacterEncoding();
	
	/**
	 * Returns the Locale of the MCL.
	 * @return Locale of the MCL
	 */
	public Locale getLocale();
	
	/**
	 * Returns the MCL of the HTTP response.
	 * @return MCL from the HTTP response
	 */
	public String getVoiceXMLResponse ();
	
}
