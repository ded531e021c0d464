/*
 * Client-side view of the hotevent activity MBean: getMBeanProxy builds a JMX proxy for the fixed
 * NAME over the remote connection once, and getName reads through it.
 */
package com.lanrenor.server.debugger.activity.hotevent;

import com.lanrenor.server.debugger.activity.ActivityRemote;
import com.lanrenor.server.debugger.util.DebugRuntimeException;

import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;

/**
 * Client-side hotevent activity proxy to a HoteventActivity in the VB.
 */
public class HoteventActivityRemote extends ActivityRemote implements HoteventActivityMBean {
	/**
	 * @see com.lanrenor.server.debugger.activity.ActivityRemote#getMBeanProxy()
	 */
	protected HoteventActivityMBean getMBeanProxy() {
		// Reuse the stored proxy; it is only built on the first call.
		if (mbeanProxy != null)
			return (HoteventActivityMBean) mbeanProxy;

		try {
			ObjectName objectName = new ObjectName(HoteventActivityMBean.NAME);
			mbeanProxy = (HoteventActivityMBean)
				MBeanServerInvocationHandler.newProxyInstance(
					getRemoteConnection(),
					objectName,
					HoteventActivityMBean.class,
					true);
		} catch (Exception e) {
			// Any failure, including a malformed name, is wrapped in an unchecked exception, since
			// this method declares none.
			throw new DebugRuntimeException(e);
		}
		
		return (HoteventActivityMBean) mbeanProxy;
	}
	
	/**
	 * @see com.lanrenor.server.debugger.activity.hotevent.HoteventActivityMBean#getName()
	 */
	public String getName() {
		return getMBeanProxy().getName();
	}	
}
