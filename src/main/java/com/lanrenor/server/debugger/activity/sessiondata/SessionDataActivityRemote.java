/*
 * Forwards the three session data getters over a JMX connection to the MBean registered under the
 * interface's NAME. The proxy is created on the first call and reused from the inherited
 * mbeanProxy field for every later call.
 */
package com.lanrenor.server.debugger.activity.sessiondata;

import com.lanrenor.server.debugger.activity.ActivityRemote;
import com.lanrenor.server.debugger.util.DebugRuntimeException;

import java.util.List;

import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;

/**
 * Description:  DRD - SessionDataActivity Remote Proxy. 
 * 			   	 This class is used to invoke SessionDataActivityMBean's
 * 			   	 management interface operations on the remote server (Lanrenor Engine)
 *                              
 */
public class SessionDataActivityRemote 
	extends ActivityRemote
	implements SessionDataActivityMBean
{
	/**
	 * @return mbeanProxy 
	 */
	protected SessionDataActivityMBean getMBeanProxy( )
	{
		// Any later call skips the ObjectName parsing and the proxy creation.
		if ( mbeanProxy != null )
			return (SessionDataActivityMBean) mbeanProxy;
		
		try
		{
			ObjectName on = new ObjectName( SessionDataActivityMBean.NAME );
			// The final argument true also makes the proxy a NotificationEmitter. Each getter
			// becomes a remote attribute read, for example DataNames for getDataNames.
			mbeanProxy = 
				(SessionDataActivityMBean) MBeanServerInvocationHandler.newProxyInstance
				( getRemoteConnection( ), on, SessionDataActivityMBean.class, true );
		}
		catch ( Exception e )
		{
			// Any checked JMX failure is wrapped here, so callers only ever see an unchecked
			// DebugRuntimeException.
			throw new DebugRuntimeException( e );
		}
		
		return (SessionDataActivityMBean) mbeanProxy;
	}
	
	
	/* (non-Javadoc)
	 * @see com.lanrenor.server.debugger.activity.sessiondata.SessionDataActivityMBean#getDataNames()
	 */
	public List<String> getDataNames()
	{
		// Names, values and types are fetched by three separate remote calls, not as one read.
		return getMBeanProxy( ).getDataNames( );
	}

	/* (non-Javadoc)
	 * @see com.lanrenor.server.debugger.activity.sessiondata.SessionDataActivityMBean#getDataValues()
	 */
	public List<String> getDataValues()
	{
		return getMBeanProxy( ).getDataValues( );
	}
	
	/* (non-Javadoc)
	 * @see com.lanrenor.server.debugger.activity.sessiondata.SessionDataActivityMBean#getDataTypes()
	 */
	public List<String> getDataTypes( )
	{
		return getMBeanProxy( ).getDataTypes( );
	}
	
}
