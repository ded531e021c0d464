/*
 * Client-side view of the hotlink activity MBean: getMBeanProxy creates a JMX proxy for the fixed
 * NAME over the remote connection on first use, and getName reads through it.
 */
package com.lanrenor.server.debugger.activity.hotlink;

import com.lanrenor.server.debugger.activity.ActivityRemote;
import com.lanrenor.server.debugger.util.DebugRuntimeException;

import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;

/**
 * Client-side hotlink activity proxy to a HotlinkActivity in the VB.
 */
public class HotlinkActivityRemote extends ActivityRemote implements HotlinkActivityMBean {
	/**
	 * @see com.lanrenor.server.debugger.activity.ActivityRemote#getMBeanProxy()
	 */
	protected HotlinkActivityMBean getMBeanProxy() {
		// Return the stored proxy when one exists, so later calls make no new proxy.
		if (mbeanProxy != null)
			return (HotlinkActivityMBean) mbeanProxy;

		try {
			ObjectName objectName = new ObjectName(HotlinkActivityMBean.NAME);
			mbeanProxy = (HotlinkActivityMBean)
				MBeanServerInvocationHandler.newProxyInstance(
					getRemoteConnection(),
					objectName,
					HotlinkActivityMBean.class,
					true);
		} catch (Exception e) {
			throw new DebugRuntimeException(e);
		}
		
		return (HotlinkActivityMBean) mbeanProxy;
	}
	
	/**
	 * @see com.lanrenor.server.debugger.activity.hotlink.HotlinkActivityMBean#getName()
	 */
	public String getName() {
		// Each call is a fresh remote read of the Name attribute; no value is kept here.
		return getMBeanProxy().getName();
	}	
}
