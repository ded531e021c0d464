package com.lanrenor.server.userManagement;

import com.lanrenor.server.LanrenorException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/** 
  * Creates the database tables used by the user management system.
  */
public abstract class DatabaseTableCreator {
	
	/** Creates the applications table. */
	public abstract void createApplicationsTable(Connection conn) throws LanrenorException;
	
	/** Creates the flags table. */
	public abstract void createFlagsTable(Connection conn) throws LanrenorException;
	
	/** Creates the sessions table. */
	public abstract void createSessionsTable(Connection conn) throws LanrenorException;

	/** Creates the users by ANI table. */
	public abstract void createUsersByAniTable(Connection conn) throws LanrenorException;
	
	/** Creates the user phone table. */
	public abstract void createUserPhoneTable(Connection conn) throws LanrenorException;
	
	/** Creates the users table. */
	public abstract void createUsersTable(Connection conn) throws LanrenorException;

	/** Creates the activity log table. */
	public abstract void createActivityLogTable(Connection conn) throws LanrenorException;
	
	/**
	 * Runs one creation statement on the caller's connection, which is left open for the caller to
	 * close. SQL errors become LoggingException with the driver message. A failure while closing
	 * the statement is ignored.
	 */
	public void executeCreateStatement(Connection conn, String sql) throws LoggingException {
		PreparedStatement s = null;
		try {
			s = conn.prepareStatement(sql);
			s.execute();
		} catch (SQLException se) {
			throw new LoggingException(se.getMessage());
		} finally {
			try {
				if (s != null) s.close();
			} catch (SQLException se2) {

			}
		}
	}
}
