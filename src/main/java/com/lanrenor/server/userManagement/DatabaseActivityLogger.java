package com.lanrenor.server.userManagement;

import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.controller.LanrenorServerConfiguration;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashSet;

/** The DatabaseActivityLogger is used to log element, category, action
  * and value data of specific sessions to a database through a
  * PreparedStatement set up by the subclass.
  */
public abstract class DatabaseActivityLogger {
	
	/**
	 * A single format is shared by all instances. Activity times must match MM/dd/yyyy HH:mm:ss:
	 * month first, four-digit year and 24-hour clock.
	 */
	protected static final SynchSimpleDateFormat logsDateFormat = new SynchSimpleDateFormat("MM/dd/yyyy HH:mm:ss");
	/**
	 * Holds the server configurations using this logger. HashSet ignores duplicate adds, and an
	 * empty set means no configuration still needs the logger.
	 */
	protected HashSet serverConfigs = new HashSet();
	
	/** A PreparedStatement for queries. */
	protected PreparedStatement s = null;

	/**
	 * Implementations bind the six values to s, which their constructor must prepare.
	 */
	public abstract void log(String sessionID, 
							 String time, 
					 		 String element, 
					 		 String category, 
					 		 String action, 
					 		 String value) throws LanrenorException, SQLException;

	/**
	 * Assumes s was prepared by the subclass. An error while closing is ignored.
	 */
	public void close() {
		try {
			s.close();
		}
		catch(SQLException se){}
	}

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
	
	/** Returns true when the dao is not linked to any server configurations */
	protected boolean isFinishedLogging() {
		return serverConfigs.isEmpty();
	}
}
