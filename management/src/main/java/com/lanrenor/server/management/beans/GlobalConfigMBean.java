/*
 * The JMX agent derives the attributes of GlobalConfig from this interface: the four get/set pairs
 * are writable, while getLoggerEventQueueSize, lacking a setter, is read-only.
 */
package com.lanrenor.server.management.beans;

/**
 * Management interface of the global configuration of the server, registered
 * as <code>scope=Global,group=Configuration</code>.
 */
public interface GlobalConfigMBean {

	public int getSessionInvalidationDelay();

	public void setSessionInvalidationDelay(int delay);

	public int getLoggerMaximumThreadPoolSize();

	public void setLoggerMaximumThreadPoolSize(int limit);

	public int getLoggerMinimumThreadPoolSize();

	public void setLoggerMinimumThreadPoolSize(int limit);

	public long getLoggerThreadKeepAliveTime();

	public void setLoggerThreadKeepAliveTime(long interval);

	public int getLoggerEventQueueSize();
}
