/*
 * Client-side DebuggerConfigMBean that forwards each call over the current JMX connection to the
 * agent's DebuggerConfig MBean. The proxy is created on the first call and reused after that, so
 * it stays bound to the connection that existed at that moment.
 */
package com.lanrenor.server.debugger;

import com.lanrenor.server.debugger.util.DebugRuntimeException;

import javax.management.MBeanServerConnection;
import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;

public class DebuggerConfigRemote implements DebuggerConfigMBean
{
	private DebuggerConfigMBean mbeanProxy = null;
	
	private DebuggerConfigMBean getMBeanProxy()
	{
		if (mbeanProxy != null)
			return mbeanProxy;
		
		try
		{
			ObjectName objectName = new ObjectName(DebuggerConfigMBean.NAME);
			// The final true makes the proxy also implement NotificationEmitter. Any failure here
			// is rethrown unchecked.
			mbeanProxy = MBeanServerInvocationHandler.newProxyInstance(getRemoteConnection(), objectName,
					DebuggerConfigMBean.class, true);
		}
		catch(Exception e)
		{
			throw new DebugRuntimeException(e);	
		}
			
		return mbeanProxy;
	}
	
	public MBeanServerConnection getRemoteConnection()
	{
		return DebuggerClient.getInstance().getRemoteConnection();	
	}
	
	public void setDebugMode(boolean debugMode)
	{
		getMBeanProxy().setDebugMode(debugMode);
	}
	
	public boolean isDebugMode()
	{
		return getMBeanProxy().isDebugMode();
	}
	
	public void clear()
	{
		getMBeanProxy().clear();
	}
}
