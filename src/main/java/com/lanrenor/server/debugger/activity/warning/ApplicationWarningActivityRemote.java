/*
 * Forwards the two warning getters over a JMX connection to the MBean registered under the
 * interface's NAME. A proxy for it is created on the first call and kept in the inherited
 * mbeanProxy field for every later call.
 */
package com.lanrenor.server.debugger.activity.warning;

import com.lanrenor.server.debugger.activity.ActivityRemote;
import com.lanrenor.server.debugger.util.DebugRuntimeException;

import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;

/**
 * Description:  DRD - ApplicationWarningActivity Remote Proxy. 
 * 			   	 This class is used to invoke ApplicationWarningActivityMBean's
 * 			   	 management interface operations on the remote server (Lanrenor Engine)
 *                              
 */
public class ApplicationWarningActivityRemote 
	extends ActivityRemote
	implements ApplicationWarningActivityMBean
{
	/**
	 * @return mbeanProxy 
	 */
	protected ApplicationWarningActivityMBean getMBeanProxy( )
	{
		// Once the field is set, no new ObjectName or proxy is created.
		if ( mbeanProxy != null )
			return (ApplicationWarningActivityMBean) mbeanProxy;
		
		try
		{
			ObjectName on = new ObjectName( ApplicationWarningActivityMBean.NAME );
			// The final argument true also makes the proxy a NotificationEmitter. Calling
			// getWarningMessage on it reads the remote attribute WarningMessage.
			mbeanProxy = 
				(ApplicationWarningActivityMBean) MBeanServerInvocationHandler.newProxyInstance
				( getRemoteConnection( ), on, ApplicationWarningActivityMBean.class, true );
		}
		catch ( Exception e )
		{
			// Checked JMX failures become an unchecked DebugRuntimeException, which leaves the
			// getters free of throws clauses.
			throw new DebugRuntimeException( e );
		}
		
		return (ApplicationWarningActivityMBean) mbeanProxy;
	}
	
	/* (non-Javadoc)
	 * @see com.lanrenor.server.debugger.activity.warning.ApplicationWarningActivityMBean#getWarningMessage()
	 */
	public String getWarningMessage()
	{
		return getMBeanProxy( ).getWarningMessage( );
	}
	
	/* (non-Javadoc)
	 * @see com.lanrenor.server.debugger.activity.warning.ApplicationWarningActivityMBean#getCurrentElement()
	 */
	public String getCurrentElement()
	{
		return getMBeanProxy( ).getCurrentElement( );
	}
	
}
