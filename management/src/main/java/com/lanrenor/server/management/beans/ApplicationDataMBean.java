package com.lanrenor.server.management.beans;

/**
 * Management interface of the application data of one application, registered
 * as <code>scope=VoiceApplication,name=&lt;application&gt;,group=Data</code>.
 */
public interface ApplicationDataMBean {

	public String[] getAllDataNames();

	public void removeAllData();

	public String getData(String name);

	public void setData(String name, String value);

	public void removeData(String name);
}
