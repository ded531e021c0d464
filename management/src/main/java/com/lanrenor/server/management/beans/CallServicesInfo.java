package com.lanrenor.server.management.beans;

import com.lanrenor.server.management.callservices.AbstractCallServicesInfo;

import java.io.IOException;
import java.util.Vector;

/**
 * The standard MBean giving the general information about the call services
 * server. The work is done by the <code>CallServicesInfoObject</code> the
 * abstract class delegates to.
 */
public class CallServicesInfo extends AbstractCallServicesInfo implements CallServicesInfoMBean {

	public Vector getComponentVersions() throws IOException {
		return super.getComponentVersions();
	}

	public String getProductName() {
		return super.getProductName();
	}

	public String getProductVersion() {
		return super.getProductVersion();
	}

	public String getLicensedPorts() {
		return super.getLicensedPorts();
	}

	public String getLicenseExpirationDate() {
		return super.getLicenseExpirationDate();
	}

	public String[] getLicensedGWAdapters() {
		return super.getLicensedGWAdapters();
	}
}
