package com.lanrenor.server.management.beans;

/**
 * Management interface of the settings of one application, registered as
 * <code>scope=VoiceApplication,name=&lt;application&gt;,group=Settings</code>.
 */
public interface ApplicationConfigMBean {

	public String getDefaultAudioPath();

	public void setDefaultAudioPath(String path);

	public String getSuspendedAudioFile();

	public void setSuspendedAudioFile(String file);

	public int getSessionTimeout();

	public void setSessionTimeout(int timeout);

	public String getGatewayAdapter();
}
