package com.lanrenor.server.userManagement;

import com.lanrenor.server.controller.LanrenorServerConfiguration;

import java.util.HashSet;

import javax.sql.DataSource;

/** DatabaseLogger is the base class of the loggers that store user management
  * data, such as applications and call records, in a database through a
  * DataSource.
  */
public abstract class DatabaseLogger {
	
	/**
	 * This is a separate instance from the activity logger's format, with the same pattern.
	 */
	protected static final SynchSimpleDateFormat logsDateFormat = new SynchSimpleDateFormat("MM/dd/yyyy HH:mm:ss");
	/** A data source for queries. */
	protected DataSource source = null;
	/**
	 * Because this is a set, adding the same configuration twice records it once.
	 * isFinishedLogging turns true once the last one is removed.
	 */
	protected HashSet serverConfigs = new HashSet();

	
	/** Returns the shared SimpleDateFormat class. */
	public static SynchSimpleDateFormat getDateFormat( ) {
		return logsDateFormat;
	}
	
	/** Adds a server configuration to our set of linked clients. */
	protected void addServerConfig(LanrenorServerConfiguration serverConfig) {
		serverConfigs.add(serverConfig);	
	}

	/** Removes a server configuration from the set of linked clients. */
	protected void removeServerConfig(LanrenorServerConfiguration serverConfig) {
		serverConfigs.remove(serverConfig);	
	}
	
	/** Returns true when the logger is not linked to any server configurations */
	protected boolean isFinishedLogging() {
		return serverConfigs.isEmpty();
	}
	
	/**
	 * Does nothing by default. Subclasses that keep resources open override it.
	 */
	protected void close() {}

}
