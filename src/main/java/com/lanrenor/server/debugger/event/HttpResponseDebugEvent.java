/*
 * Snapshot of an outgoing response under the ID "httpResponse", holding the character encoding,
 * the locale and the VoiceXML page text.
 */
package com.lanrenor.server.debugger.event;

import com.lanrenor.server.global.ApplicationAPI;
import com.lanrenor.server.session.ManagementAPI;

import java.util.Locale;

public class HttpResponseDebugEvent extends ActivityDebugEvent {
	
	private static final long serialVersionUID = 2698829872837181124L;

	private String encoding = null;
	
	private Locale locale = null;
	
	/**
	 * The caller's StringBuffer is kept by reference, so anything appended to it after
	 * construction also appears in getVoiceXMLResponse.
	 */
	private StringBuffer vxmlPage = null;
	
	public HttpResponseDebugEvent(long eventTimeStamp, 
		String applicationName, 
		ApplicationAPI applicationAPI, 
		ManagementAPI managementAPI,
		String characterEncoding,
		Locale theLocale,
		StringBuffer theVxmlPage) {
			
			super("httpResponse", eventTimeStamp, applicationName, applicationAPI, managementAPI);
			
			this.encoding = characterEncoding;
			this.locale = theLocale;
			this.vxmlPage = theVxmlPage;
	}
	
	public String getCharacterEncoding() { return encoding; }
	
	public Locale getLocale() { return this.locale; }
	
	public StringBuffer getVoiceXMLResponse() { return vxmlPage; }
}
