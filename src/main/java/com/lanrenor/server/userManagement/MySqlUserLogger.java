package com.lanrenor.server.userManagement;

import javax.sql.DataSource;

/** This class extends UserLogger and performs the inserts, updates, selects
  * and deletes on the MySQL users and user_phone data tables.
  */
public class MySqlUserLogger extends DatabaseUserLogger
{

	public MySqlUserLogger(DataSource source)
	{
		// the uid generated on this connection by the insert
		super(source, "SELECT LAST_INSERT_ID()");
	}
}
