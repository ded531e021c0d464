/*
 * The JMX agent builds the management interface of ApplicationCommand from this interface, not
 * from the class, so a method left out here is not reachable over JMX.
 */
package com.lanrenor.server.management.beans;

import java.io.IOException;
import java.util.Vector;

/**
 * Management interface of the administration commands of one application,
 * registered as <code>scope=VoiceApplication,name=&lt;application&gt;,group=Command</code>.
 */
public interface ApplicationCommandMBean {

	public String release() throws IOException;

	public String resume() throws IOException;

	public String update() throws IOException;

	public String suspend() throws IOException;

	public Vector retrieveAdminHistoryToday() throws IOException;

	public Vector retrieveAdminHistoryAll() throws IOException;

	public String status() throws IOException;
}
