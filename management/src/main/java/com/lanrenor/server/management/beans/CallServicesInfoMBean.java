package com.lanrenor.server.management.beans;

import java.io.IOException;
import java.util.Vector;

/**
 * Management interface of the general information about the call services
 * server, registered as <code>scope=Info</code>.
 */
public interface CallServicesInfoMBean {

	public Vector getComponentVersions() throws IOException;

	public String getProductName();

	public String getProductVersion();

	public String getLicensedPorts();

	public String getLicenseExpirationDate();

	public String[] getLicensedGWAdapters();

	public String getApplicationServer();
}
