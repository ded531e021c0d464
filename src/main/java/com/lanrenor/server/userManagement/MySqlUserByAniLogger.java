package com.lanrenor.server.userManagement;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

/** This class extends UserByAniLogger and prepares the statements used on a
  * MySQL users_by_ani data table.
  */
public class MySqlUserByAniLogger extends UserByAniLogger
{
	public MySqlUserByAniLogger(DataSource source)
	{
		super(source);
	}

	/** The statements are scrollable, as UserByAni moves to the first row of
	  * the result with first().
	  */
	@Override
	protected PreparedStatement prepareStatement(Connection theConnection, String theSQLStatement)
		throws SQLException
	{
		return theConnection.prepareStatement(theSQLStatement, ResultSet.TYPE_SCROLL_INSENSITIVE,
											  ResultSet.CONCUR_READ_ONLY);
	}
}
