/*
 * Forwards the global configuration accessors to the inherited methods of AbstractGlobalConfig,
 * passing arguments and returning values unchanged. The get/set pairs make
 * SessionInvalidationDelay, LoggerMaximumThreadPoolSize, LoggerMinimumThreadPoolSize and
 * LoggerThreadKeepAliveTime read-write JMX attributes.
 */
package com.lanrenor.server.management.beans;

import com.lanrenor.server.management.global.AbstractGlobalConfig;

/**
 * The standard MBean reading and changing the global configuration of the
 * server through the <code>GlobalConfigObject</code>.
 */
public class GlobalConfig extends AbstractGlobalConfig implements GlobalConfigMBean {

	public int getSessionInvalidationDelay() {
		return super.getSessionInvalidationDelay();
	}

	public void setSessionInvalidationDelay(int delay) {
		super.setSessionInvalidationDelay(delay);
	}

	public int getLoggerMaximumThreadPoolSize() {
		return super.getLoggerMaximumThreadPoolSize();
	}

	public void setLoggerMaximumThreadPoolSize(int limit) {
		super.setLoggerMaximumThreadPoolSize(limit);
	}

	public int getLoggerMinimumThreadPoolSize() {
		return super.getLoggerMinimumThreadPoolSize();
	}

	public void setLoggerMinimumThreadPoolSize(int limit) {
		super.setLoggerMinimumThreadPoolSize(limit);
	}

	public long getLoggerThreadKeepAliveTime() {
		return super.getLoggerThreadKeepAliveTime();
	}

	/**
	 * Unlike the other settings this one is a long, and it is passed on without conversion.
	 */
	public void setLoggerThreadKeepAliveTime(long interval) {
		super.setLoggerThreadKeepAliveTime(interval);
	}

	/**
	 * With no setter, LoggerEventQueueSize is read-only over JMX.
	 */
	public int getLoggerEventQueueSize() {
		return super.getLoggerEventQueueSize();
	}
}
