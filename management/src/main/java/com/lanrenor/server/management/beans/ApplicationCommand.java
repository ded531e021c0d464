/*
 * Forwards each application command to the same-named inherited method of
 * AbstractApplicationCommand and returns its result unchanged, so any IOException passes straight
 * to the JMX caller. No method is named like a getter, so JMX shows each one as an operation
 * rather than an attribute.
 */
package com.lanrenor.server.management.beans;

import com.lanrenor.server.management.application.AbstractApplicationCommand;

import java.io.IOException;
import java.util.Vector;

/**
 * The standard MBean running the administration commands of one application
 * through the <code>ApplicationCommandObject</code>, which hands them to
 * <code>Admin</code>.
 */
public class ApplicationCommand extends AbstractApplicationCommand implements ApplicationCommandMBean {

	public String release() throws IOException {
		return super.release();
	}

	public String resume() throws IOException {
		return super.resume();
	}

	public String update() throws IOException {
		return super.update();
	}

	public String suspend() throws IOException {
		return super.suspend();
	}

	/**
	 * The Vector is returned as the superclass built it; this method makes no copy.
	 */
	public Vector retrieveAdminHistoryToday() throws IOException {
		return super.retrieveAdminHistoryToday();
	}

	public Vector retrieveAdminHistoryAll() throws IOException {
		return super.retrieveAdminHistoryAll();
	}

	public String status() throws IOException {
		return super.status();
	}
}
