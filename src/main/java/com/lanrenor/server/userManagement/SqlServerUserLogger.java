package com.lanrenor.server.userManagement;

import javax.sql.DataSource;

/** This class extends UserLogger and performs the inserts, updates, selects
  * and deletes on the SQL Server users and user_phone data tables.
  */
public class SqlServerUserLogger extends DatabaseUserLogger
{

	/**
	 * Takes the data source the base class draws its connections from.
	 */
	public SqlServerUserLogger(DataSource source)
	{
		// the uid generated on this connection by the insert; SCOPE_IDENTITY()
		// would not see it, as every prepared statement runs in a scope of its own
		super(source, "SELECT @@IDENTITY");
	}
}
