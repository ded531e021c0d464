/*
 * Gives a debugger client the same HTTP response getters by forwarding them over a JMX connection.
 * Each getter first gets a proxy for the MBean registered under the interface's NAME and then
 * calls the matching method on it. The proxy is built on the first call, kept in the inherited
 * mbeanProxy field, and reused after that.
 */
package com.lanrenor.server.debugger.activity.httpresponse;

import com.lanrenor.server.debugger.activity.ActivityRemote;
import com.lanrenor.server.debugger.util.DebugRuntimeException;

import java.util.Locale;

import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;

/**
 * Description:  DRD - HttpResponseActivity Remote Proxy. 
 * 			   	 This class is used to invoke HttpResponseActivityMBean's
 * 			   	 management interface operations on the remote server (Lanrenor Engine)
 *                              
 */
public class HttpResponseActivityRemote
	extends ActivityRemote
	implements HttpResponseActivityMBean
{

	/**
	 * @return mbeanProxy 
	 */
	protected HttpResponseActivityMBean getMBeanProxy( )
	{
		// The cast assumes that the field was filled by this method with a proxy for this
		// interface.
		if ( mbeanProxy != null )
			return (HttpResponseActivityMBean) mbeanProxy;
		
		try
		{
			ObjectName on = new ObjectName( HttpResponseActivityMBean.NAME );
			// The final argument true makes the proxy also implement NotificationEmitter. Each
			// getter on the proxy becomes a remote attribute read; for example, getLocale reads
			// the attribute Locale.
			mbeanProxy = 
				(HttpResponseActivityMBean) MBeanServerInvocationHandler.newProxyInstance
				( getRemoteConnection( ), on, HttpResponseActivityMBean.class, true );
		}
		catch ( Exception e )
		{
			// A malformed ObjectName or a failed proxy creation is rethrown unchecked, so the
			// getters declare no checked exceptions.
			throw new DebugRuntimeException( e );
		}
		
		return (HttpResponseActivityMBean) mbeanProxy;
	}
	
	
	/* (non-Javadoc)
	 * @see com.lanrenor.server.debugger.activity.httpresponse.HttpResponseActivityMBean#getCharacterEncoding()
	 */
	public String getCharacterEncoding()
	{
		return getMBeanProxy( ).getCharacterEncoding( );
	}


	/* (non-Javadoc)
	 * @see com.lanrenor.server.debugger.activity.httpresponse.HttpResponseActivityMBean#getLocale()
	 */
	public Locale getLocale()
	{
		return getMBeanProxy( ).getLocale( );
	}


	/* (non-Javadoc)
	 * @see com.lanrenor.server.debugger.activity.httpresponse.HttpResponseActivityMBean#getVoiceXMLResponse()
	 */
	public String getVoiceXMLResponse()
	{
		return getMBeanProxy( ).getVoiceXMLResponse( );
	}

	
}
