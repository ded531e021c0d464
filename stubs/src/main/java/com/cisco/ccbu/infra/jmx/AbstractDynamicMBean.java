/*
 * Stand-in for com.cisco.ccbu.infra.jmx.AbstractDynamicMBean, from Cisco's CCBU
 * infrastructure library (not served by any public registry). Only the member the
 * server calls is here: the MBean server that holds the "com.cisco.ccbu" beans,
 * which is the platform MBean server.
 */
package com.cisco.ccbu.infra.jmx;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;

/**
 * Base of the CCBU management beans.
 */
public abstract class AbstractDynamicMBean {

	/**
	 * Returns the MBean server in which the CCBU beans are registered.
	 *
	 * @return The platform MBean server.
	 */
	public static MBeanServer getMBeanServer() {
		return ManagementFactory.getPlatformMBeanServer();
	}
}
