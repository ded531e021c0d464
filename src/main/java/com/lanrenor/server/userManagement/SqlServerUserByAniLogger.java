/*
 * Provides the SQL Server form of the parent's prepareStatement hook. Statements obtained through
 * it return scroll-insensitive, updatable result sets over connections from the DataSource passed
 * to the parent.
 */
package com.lanrenor.server.userManagement;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

public class SqlServerUserByAniLogger extends UserByAniLogger
{
	public SqlServerUserByAniLogger(DataSource source)
	{
		super(source);	
	}

	@Override
	protected PreparedStatement prepareStatement(Connection theConnection, String theSQLStatement) 
     throws SQLException
 {
     return theConnection.prepareStatement(theSQLStatement, ResultSet.TYPE_SCROLL_INSENSITIVE,
     									   ResultSet.CONCUR_UPDATABLE);
 }
}
