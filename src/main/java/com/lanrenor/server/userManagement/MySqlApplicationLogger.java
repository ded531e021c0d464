package com.lanrenor.server.userManagement;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

/** This class extends ApplicationLogger and  performs the insert and selects
  * from a MySQL applications data table.
  */
public class MySqlApplicationLogger extends ApplicationLogger {
	
	/** Constructor for the ApplicationLogger. */
	public MySqlApplicationLogger(DataSource source) {
		super(source);
	}

	/**
	 * Creates a plain statement on the given connection with no extra options.
	 */
	@Override
	@edu.umd.cs.findbugs.annotations.SuppressWarnings("SQL_PREPARED_STATEMENT_GENERATED_FROM_NONCONSTANT_STRING")
	protected PreparedStatement prepareStatement(Connection theConnection, String theSQLStatement) throws SQLException {
	    return theConnection.prepareStatement(theSQLStatement);
	}
	
	/**
	 * Each close is in its own try, so a failure closing the statement still lets the connection
	 * close.
	 */
	private void closeDBStream(Statement s, Connection conn) {
		try	{
			if (s != null)
				s.close();
		} catch (SQLException se) {
		}
		
		try	{
			if (conn != null)
				conn.close();
		} catch (SQLException se) {
		}
	}
	

	/** Inserts a new application into the database and returns the id
	  * generated for it.
	  *
	  * @param	application	the application name to add
	  * @return int the app_id of the added application
	  */
	@Override
	@edu.umd.cs.findbugs.annotations.SuppressWarnings("SQL_PREPARED_STATEMENT_GENERATED_FROM_NONCONSTANT_STRING")
	protected int addApplication(String application) throws LoggingException {
		int appId = 0;
		String sql = "INSERT INTO applications (application_name) values (?)";
		PreparedStatement s = null;
		Connection conn = null;
		ResultSet appIdSet = null;
		try	{
			conn = source.getConnection();
			if (conn == null)
				throw new LoggingException("Unable to acquire free connection from pool.");

			// The insert and the id lookup share one connection and one transaction. In MySQL,
			// LAST_INSERT_ID() is kept per connection, so it returns the id generated by this
			// insert and not by another client.
			conn.setAutoCommit(false);
			s = conn.prepareStatement(sql);
			s.setString(1, application);
			s.execute();

			// With FROM applications, MySQL returns the same id once per table row, so reading the
			// first row is enough.
			sql = "SELECT LAST_INSERT_ID() FROM applications";
			s = conn.prepareStatement(sql);
			appIdSet = s.executeQuery();
			appIdSet.first();
			appId = appIdSet.getInt(1);
			conn.commit();
		} catch (SQLException se) {
			try	{
				// A failed rollback is ignored so the original SQL error is the one reported.
				if (conn != null) conn.rollback();
			} catch (SQLException se2) {
			}
			
			throw new LoggingException(se.toString());
		} finally {
			closeDBStream(s, conn);
		}
		
		return appId;
	}
}
