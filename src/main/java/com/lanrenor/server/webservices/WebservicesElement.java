/*
 * Runs one configured web service for an element and returns the dispatcher's exit state. The
 * shared proxy selector is made the JVM default, the configuration is found by application,
 * subflow and name, and, when a proxy is configured, the selector is pointed at it before
 * invoking. Calls through this method are serialized on the selector's lock, and the proxy list is
 * reset in a finally block whether the call returns or throws.
 */
package com.lanrenor.server.webservices;

import com.lanrenor.server.controller.LanrenorServerConfiguration;
import com.lanrenor.server.session.WebservicesElementData;
import com.lanrenor.server.voiceElement.LanrenorElement;
import com.lanrenor.server.voiceElement.WebservicesElementBase;

public class WebservicesElement extends WebservicesElementBase implements LanrenorElement
{
	//These are the possible return values of the Webservices element
	public final static String EXIT_DONE = "done";
    public final static String EXIT_ERROR = "error";
    public final static String EXIT_FAULT = "fault";

	public WebservicesElement()
	{}
	
	@Override
	public String invokeService(String name, WebservicesElementData webservicesData) throws Exception
	{
		WebserviceProxySelector webserviceProxySelector = WebserviceProxySelector.getMyProxySelector();
		WebserviceProxySelector.setDefault(webserviceProxySelector);
		
		synchronized (webserviceProxySelector)
		{
		try
		{
		
			ServicesConfiguration config = LanrenorServerConfiguration
										.get(webservicesData.getApplicationName())
										.getWebservicesConfguration(webservicesData.getCurrentSubflow(), name);

			ServicesDispatcher disp = config.createDispatcher(webservicesData);
			
			if (config.isProxyUsed())
			{
				String proxyHost = config.getProxyHost(); 
				
				String proxyString = config.getProxyPort();
				
				if (proxyHost != null && !(proxyHost.isEmpty()) && proxyString != null && !(proxyString.isEmpty()))
				{
					// Short.valueOf rejects ports above 32767, so "8080" works but "65000" throws
					// NumberFormatException; the new proxy replaces any earlier entry.
					webserviceProxySelector.addToProxyList(proxyHost,Short.valueOf(proxyString));
				}
			}		
			
			// Invoke the web service and set the results into the session variable.
			String returnValue = disp.invoke();
				
			return returnValue;
		} 
		finally 
		{
			// Puts NO_PROXY back so a later call with no proxy configured does not reuse this
			// host.
			webserviceProxySelector.clearProxyList();
		}
		}
	}

}
