/*
 * Fixes what the JMX agent exposes for GlobalCommand: getStatus becomes the read-only Status
 * attribute and every other method an operation, deployNewApp being the only one that takes an
 * argument.
 */
package com.lanrenor.server.management.beans;

import java.io.IOException;
import java.util.Vector;

/**
 * Management interface of the global administration commands, registered as
 * <code>scope=Global,group=Command</code>.
 */
public interface GlobalCommandMBean {

	public String getStatus() throws IOException;

	public String deployAllNewApps() throws IOException;

	public String listAllNewApps() throws IOException;

	public String deployNewApp(String appName) throws IOException;

	public String flushAllOldApps() throws IOException;

	public String suspendCallServices() throws IOException;

	public String resumeCallServices() throws IOException;

	public String updateAllApps() throws IOException;

	public String updateCommonClasses() throws IOException;

	public Vector retrieveAdminHistoryToday() throws IOException;

	public Vector retrieveAdminHistoryAll() throws IOException;

	public int concurrentCallersStatus() throws IOException;

	public int licensePortsStatus() throws IOException;

	public int availablePortsStatus() throws IOException;

	/**
	 * GlobalCommand has no override of this, so its implementation is the one it inherits from
	 * AbstractGlobalCommand.
	 */
	public String appsStatus() throws IOException;
}
