/*
 * Exposes the global commands and port counters over JMX by forwarding each method to the
 * same-named inherited method of AbstractGlobalCommand and returning its result unchanged, with
 * IOExceptions passing through to the caller. appsStatus from the interface has no override here,
 * so the inherited implementation serves it. Only getStatus has the getter form, so JMX shows it
 * as a read-only Status attribute and the rest as operations.
 */
package com.lanrenor.server.management.beans;

import com.lanrenor.server.management.global.AbstractGlobalCommand;

import java.io.IOException;
import java.util.Vector;

/**
 * The standard MBean running the global administration commands through the
 * <code>GlobalCommandObject</code>, which hands them to <code>Admin</code>.
 */
public class GlobalCommand extends AbstractGlobalCommand implements GlobalCommandMBean {

	public String getStatus() throws IOException {
		return super.getStatus();
	}

	public String deployAllNewApps() throws IOException {
		return super.deployAllNewApps();
	}

	public String listAllNewApps() throws IOException {
		return super.listAllNewApps();
	}

	/**
	 * appName is passed on as given, with no check here.
	 */
	public String deployNewApp(String appName) throws IOException {
		return super.deployNewApp(appName);
	}

	public String flushAllOldApps() throws IOException {
		return super.flushAllOldApps();
	}

	public String suspendCallServices() throws IOException {
		return super.suspendCallServices();
	}

	public String resumeCallServices() throws IOException {
		return super.resumeCallServices();
	}

	public String updateAllApps() throws IOException {
		return super.updateAllApps();
	}

	public String updateCommonClasses() throws IOException {
		return super.updateCommonClasses();
	}

	public Vector retrieveAdminHistoryToday() throws IOException {
		return super.retrieveAdminHistoryToday();
	}

	public Vector retrieveAdminHistoryAll() throws IOException {
		return super.retrieveAdminHistoryAll();
	}

	public int concurrentCallersStatus() throws IOException {
		return super.concurrentCallersStatus();
	}

	public int licensePortsStatus() throws IOException {
		return super.licensePortsStatus();
	}

	public int availablePortsStatus() throws IOException {
		return super.availablePortsStatus();
	}
}
