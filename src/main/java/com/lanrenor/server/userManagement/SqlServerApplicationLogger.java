/*
 * Records application names in a SQL Server applications table and returns the id the database
 * assigns to each, using connections from the source field inherited from the parent class.
 * addApplication inserts the name and commits, then reads the new identity back on the same
 * connection. Any SQLException rolls the work back and is rethrown as a LoggingException, and the
 * finally step closes the statement and connection.
 */
package com.lanrenor.server.userManagement;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

public class SqlServerApplicationLogger extends ApplicationLogger
{
	public SqlServerApplicationLogger(DataSource source)
	{
		super(source);
	}

	@Override
	@edu.umd.cs.findbugs.annotations.SuppressWarnings("SQL_PREPARED_STATEMENT_GENERATED_FROM_NONCONSTANT_STRING")
	protected PreparedStatement prepareStatement(Connection theConnection, String theSQLStatement) 
    throws SQLException
    {
        // A scroll-insensitive cursor lets callers use first() on the results.
        return theConnection.prepareStatement(theSQLStatement, ResultSet.TYPE_SCROLL_INSENSITIVE,
        									  ResultSet.CONCUR_UPDATABLE);
		
    }

    /**
     * Closes the statement, then the connection, and ignores a SQLException from either, so a
     * failed close can't replace the result or the exception already being thrown. Either argument
     * may be null.
     */
    private void closeDBStream(Statement s, Connection conn)
    {
    		if (s != null)
    		{
        	try{s.close();} catch(SQLException e){};
        }
        if (conn != null)
        {
        	try{conn.close();} catch(SQLException e){};
        }
    }

	//returns unique id for this app
	@Override
    	@edu.umd.cs.findbugs.annotations.SuppressWarnings("SQL_PREPARED_STATEMENT_GENERATED_FROM_NONCONSTANT_STRING")
	protected int addApplication(String appName) throws LoggingException
    {
    		int appId = 0;
    		
		String sql = "INSERT INTO applications (application_name) values (?)";
		PreparedStatement s = null;
        Connection conn = null;
        ResultSet appIdSet = null;
        
        try
        {
        		conn = source.getConnection();
        		// The pool can return null instead of throwing, so this gives that case a clear
        		// message.
        		if (conn == null)
        		{
        			throw new LoggingException("Unable to acquire free " +
        									   "connection from pool.");
        		}
            // Auto-commit is off so the insert is committed explicitly and can be rolled back in
            // the catch block.
            conn.setAutoCommit(false);
            	s = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE,
        						  ResultSet.CONCUR_UPDATABLE);
			s.setString(1, appName);
        		s.executeUpdate();
        		// The insert statement is closed here because s is reused for the next query, and
        		// finally only closes the statement s holds last.
        		s.close();
        		conn.commit();
			
			// @@IDENTITY is the last identity value created on this connection, here the new
			// app_id, so it has to run on the same conn as the insert.
			sql = "SELECT @@IDENTITY FROM applications";
        
			s = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE,
        						  ResultSet.CONCUR_UPDATABLE);			
			appIdSet = s.executeQuery();
			// first() needs the scrollable result type; the single row's first column holds the
			// id.
			appIdSet.first();
			appId = appIdSet.getInt(1);			

			conn.commit();
        }
        catch (SQLException e)
        {
        		try
        		{
        			if (conn != null)
        			{
        				// A failed rollback is ignored so the original error is the one reported.
        				conn.rollback();
        			}
        		}
        		catch (SQLException ignore){}
		 
			throw new LoggingException(e.toString());
        }
        finally
        {
        		closeDBStream(s, conn);
        }
        
        return appId;
    }

}
