/*
 * Forwards each setting accessor to the inherited method of AbstractApplicationConfig, passing
 * arguments and returning values unchanged. Because the methods follow the get/set pattern, JMX
 * shows DefaultAudioPath, SuspendedAudioFile and SessionTimeout as read-write attributes.
 */
package com.lanrenor.server.management.beans;

import com.lanrenor.server.management.application.AbstractApplicationConfig;

/**
 * The standard MBean reading and changing the settings of one application
 * through the <code>ApplicationConfigObject</code>.
 */
public class ApplicationConfig extends AbstractApplicationConfig implements ApplicationConfigMBean {

	public String getDefaultAudioPath() {
		return super.getDefaultAudioPath();
	}

	public void setDefaultAudioPath(String path) {
		super.setDefaultAudioPath(path);
	}

	public String getSuspendedAudioFile() {
		return super.getSuspendedAudioFile();
	}

	public void setSuspendedAudioFile(String file) {
		super.setSuspendedAudioFile(file);
	}

	public int getSessionTimeout() {
		return super.getSessionTimeout();
	}

	public void setSessionTimeout(int timeout) {
		super.setSessionTimeout(timeout);
	}

	/**
	 * With no matching setter, GatewayAdapter is a read-only attribute.
	 */
	public String getGatewayAdapter() {
		return super.getGatewayAdapter();
	}
}
