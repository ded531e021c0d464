package com.lanrenor.server.userManagement;

import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.session.user.UserException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

/** Logger that adds, looks up and deletes applications in the
  * applications table.
  */
public abstract class ApplicationLogger extends DatabaseLogger {
	
	/** Constructor for the ApplicationLogger. */
	public ApplicationLogger(DataSource source) {
		// Stores the DataSource in the field inherited from DatabaseLogger. Each query below takes
		// its own connection from it and closes that connection before returning.
		this.source = source;
	}
	
	/** Inserts a new application into the database.
	  *
	  * @param	application	the application name to add
	  * @return int the app_id of the added application
	  */
	protected abstract int addApplication(String application) throws LoggingException;
	
	/** Gets the app_id of the application.
	  *
	  * @param	application	the application to get the app_id for. 
	  * @return int the app_id of the application in the database
	  */
	protected int getApplication(String application) throws LoggingException, UserException {
		int appId = 0;
		
		String sql = "SELECT * FROM applications WHERE application_name = ?";
		PreparedStatement s = null;
		Connection conn = null;
		ResultSet appIdSet = null;
		try {
			conn = source.getConnection();
			if (conn == null) {
				throw new LoggingException("Unable to acquire free connection from pool.");
			}
			s = prepareStatement(conn, sql);
			s.setString(1, application);
	
			appIdSet = s.executeQuery();
			// If several rows share the name, the app_id of the first row is used. No row is
			// reported as a UserException with code 5 rather than as an id of 0.
			if (appIdSet.first()) {
				appId = appIdSet.getInt("app_id");
			}
			else {
				UserException ue = null;
				try {
					ue = new UserException("The command to get an application from the user management database was invalid because " +
											" the application " + application + " was not found in the database.", 
											5);
				}
				catch (LanrenorException ae) {}
				throw ue;
			}
		}
		catch (SQLException se) {
			throw new LoggingException(se.toString());
		}
		finally {
			// Closes in reverse order of opening: result set, statement, connection. A close
			// failure is rethrown as LoggingException and replaces any exception already leaving
			// the try.
			try {
				if (appIdSet != null) appIdSet.close();
				if (s != null) s.close();
				if (conn != null) conn.close();
			}
			catch (SQLException se) {
				throw new LoggingException(se.toString());
			}
		}

		return appId;
	}
	
	/** Deletes the application from the database. If the application exists
	  * multiple times in the database, every copy of it will be removed.
	  *
	  * @param	application	the application to delete
	  * @return int the number of rows affected
	  */
	protected int deleteApplication(String application) throws LoggingException {
		PreparedStatement s = null;
		Connection conn = null;
		try	{
			conn = source.getConnection();
			if (conn == null) {
				throw new LoggingException("Unable to acquire free connection from pool.");
			}
			// With autocommit off, the delete of every row with this name commits as one unit, or
			// is rolled back on a SQL error.
			conn.setAutoCommit(false);
			String sql = "DELETE FROM applications WHERE application_name = ?";
			s = prepareStatement(conn, sql);
			s.setString(1, application);
			
			int numRowsDeleted = s.executeUpdate();
			conn.commit();
			return numRowsDeleted;
		}
		catch (SQLException se) {
			try {
				// A failed rollback is ignored so the original SQL error is the one reported.
				if (conn != null) conn.rollback();
			}
			catch (SQLException n){}
			throw new LoggingException(se.toString());	
		}
		finally {
			try {
				if (s != null) s.close();
				if (conn != null) conn.close();
			}
			catch (SQLException se) {
				throw new LoggingException(se.toString());	
			}
		}
	}
	
	/**
	 * Both getApplication and deleteApplication build their statements through this method, so
	 * subclasses decide how statements are created.
	 */
	abstract PreparedStatement prepareStatement(Connection conn, String dbQuery) throws SQLException;
					
}
