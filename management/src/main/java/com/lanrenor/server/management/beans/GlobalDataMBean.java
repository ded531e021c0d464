package com.lanrenor.server.management.beans;

/**
 * Management interface of the global data of the server, registered as
 * <code>scope=Global,group=Data</code>.
 */
public interface GlobalDataMBean {

	public String[] getAllDataNames();

	public void removeAllData();

	public String getData(String name);

	public void setData(String name, String value);

	public void removeData(String name);
}
