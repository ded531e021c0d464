/*
 * Builds and caches one logger object per application, database type and JNDI name for each of
 * four kinds (user, user-by-ANI, application, call record), picking a MySQL or SQL Server
 * implementation from the configured database type. The four static maps are the shared state:
 * each getter fills them on a miss and registers the calling configuration on the logger, and
 * cleanUp later unregisters that configuration and evicts loggers that report they are finished.
 * Data sources are resolved through JNDI using a lookup scheme chosen by the application server
 * type. createDbTables reads database metadata and creates whichever known tables are missing in
 * one transaction.
 */
package com.lanrenor.server.userManagement;

import com.lanrenor.core.util.Assert;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.controller.LanrenorServerConfiguration;
import com.lanrenor.server.controller.Controller;
import com.lanrenor.server.xml.Settings;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class UserManagementLoggerFactory
{
	/**
	 * Values are DatabaseLogger subclasses keyed by the string built in each getter; the getters
	 * and cleanUp are also static synchronized, so compound get-then-put and iterate-then-remove
	 * steps run under the class lock.
	 */
	private static Map userLoggers = Collections.synchronizedMap(new HashMap());
	private static Map userByAniLoggers = Collections.synchronizedMap(new HashMap());
	private static Map applicationLoggers = Collections.synchronizedMap(new HashMap());
	private static Map callRecordLoggers = Collections.synchronizedMap(new HashMap());

	public static final String APPLICATIONS_TABLE_NAME = "applications";
	public static final String FLAGS_TABLE_NAME = "flags";
	public static final String SESSIONS_TABLE_NAME = "sessions";
	public static final String USERS_BY_ANI_TABLE_NAME = "users_by_ani";
	public static final String USER_PHONE_TABLE_NAME = "user_phone";
	public static final String USERS_TABLE_NAME = "users";
	public static final String ACTIVITY_LOG_TABLE_NAME = "activity_log";

	/**
	 * Joins the three key parts; for app "ivr", database "mysql" and JNDI "umdb" the key is
	 * "ivr%%%%****&&&&mysql%%%%****&&&&umdb", and an unusual separator keeps different triples
	 * from producing the same string.
	 */
	private static final String HASH_SEPARATOR = "%%%%****&&&&";


	/**
	 * Auto-creates all database tables necessary to support a user
	 * management logging feature for Lanrenor.
	 *
	 * @param config The LanrenorServerConfiguration instance.
	 * @exception LanrenorException if an exception occurs.
	 */
	public static void createDbTables(LanrenorServerConfiguration config)
		throws LanrenorException
	{
		Settings settings = config.getSettings();

		String dbType = settings.getUserManagementDB();
		String jndiName = settings.getUserManagementJNDI();

		// With either setting absent the call does nothing, so table creation is only attempted
		// when user-management storage is configured.
		if (dbType != null && jndiName != null)
			createLoggingDbTables(dbType, jndiName);
	}


	private static void createLoggingDbTables(String dbType, String jndiName)
		throws LanrenorException
	{
		DatabaseTableCreator creator;

		// The type check is case-insensitive and runs before any JNDI lookup or connection, so an
		// unknown type fails without touching the database.
		if ("mysql".equalsIgnoreCase(dbType))
			creator = new MySqlDatabaseTableCreator();
		else if ("sqlserver".equalsIgnoreCase(dbType))
			creator = new SqlServerDatabaseTableCreator();
		else
			throw new LanrenorException("Cannot auto-create database tables for dB type " + dbType);

		DataSource ds = null;
		Connection conn = null;

		ds = getDataSource(jndiName);
		try
		{
			conn = ds.getConnection();
		}
		catch (Exception e)
		{
			throw new LanrenorException("An error occurred while trying to connect to the data source" +
				" for the JNDI name " + jndiName + ".", e);
		}


		if (conn == null)
			throw new LanrenorException("Unable to acquire free database connection in order to auto-create database tables.");

		// Check tables to see if they already exist
		boolean applicationsTableExists = false;
		boolean flagsTableExists = false;
		boolean sessionsTableExists = false;
		boolean usersByAniTableExists = false;
		boolean userPhoneTableExists = false;
		boolean usersTableExists = false;

		try
		{
			conn.setAutoCommit(false);
			DatabaseMetaData data = conn.getMetaData();

			// All-null arguments list every table visible on the connection regardless of catalog
			// or schema; names are compared ignoring case because databases may report them in
			// upper or lower case.
			ResultSet results = data.getTables(null, null, null, null);

			while (results.next())
			{
				String tableName = results.getString("TABLE_NAME");

				if (APPLICATIONS_TABLE_NAME.equalsIgnoreCase(tableName))
					applicationsTableExists = true;
				else if (FLAGS_TABLE_NAME.equalsIgnoreCase(tableName))
					flagsTableExists = true;
				else if (SESSIONS_TABLE_NAME.equalsIgnoreCase(tableName))
					sessionsTableExists = true;
				else if (USERS_BY_ANI_TABLE_NAME.equalsIgnoreCase(tableName))
					usersByAniTableExists = true;
				else if (USER_PHONE_TABLE_NAME.equalsIgnoreCase(tableName))
					userPhoneTableExists = true;
				else if (USERS_TABLE_NAME.equalsIgnoreCase(tableName))
					usersTableExists = true;
			}
		}
		catch (SQLException e)
		{
			throw new LanrenorException("An error occurred while trying to auto-create database tables.", e);
		}

		try
		{

			// Only tables not found above are created, in this fixed order, and all creations
			// share the connection's single transaction committed at the end.
			if (!applicationsTableExists)
				creator.createApplicationsTable(conn);

			if (!usersTableExists)
				creator.createUsersTable(conn);

			if (!userPhoneTableExists)
				creator.createUserPhoneTable(conn);

			if (!usersByAniTableExists)
				creator.createUsersByAniTable(conn);

			if (!sessionsTableExists)
				creator.createSessionsTable(conn);

			if (!flagsTableExists)
				creator.createFlagsTable(conn);

			conn.commit();
		}
		catch (Exception e)
		{
			// Any failure from the creator, not only SQLException, rolls back and is rethrown with
			// the cause attached.
			try { conn.rollback(); } catch (SQLException ignore) { }
			throw new LanrenorException("An error occurred while trying to auto-create database tables.", e);
		}
		finally
		{
			// The connection is closed whether creation succeeded or failed; a failure while
			// closing is ignored so it cannot hide the original exception.
			try { conn.close(); } catch (SQLException ignore) { }
		}
	}


	/**
	 * On a cache miss the logger is built from a fresh JNDI data source and stored; on a hit the
	 * cached one is reused, so two configurations with the same app name, database type and JNDI
	 * name share one logger.
	 */
	public static synchronized UserLogger getUserLogger(LanrenorServerConfiguration config)
		throws LanrenorException
	{
		Settings pref = config.getSettings();
		String jndiName = pref.getUserManagementJNDI();
		String database = pref.getUserManagementDB();
		String appName = config.getAppName();

		String hashKey = appName + HASH_SEPARATOR
			+ database + HASH_SEPARATOR +jndiName;

		UserLogger logger = (UserLogger)userLoggers.get(hashKey);

		if (logger == null)
		{
			if ("mysql".equalsIgnoreCase(database))
				logger = new MySqlUserLogger(getDataSource(jndiName));
			else if ("sqlserver".equalsIgnoreCase(database))
				logger = new SqlServerUserLogger(getDataSource(jndiName));
			else
				throw new LanrenorException("Encountered an invalid database type" +
					" when trying to log user management data for application '"+ appName +"'." +
					"  The database type was: "+ database +".");

			userLoggers.put(hashKey, logger);
		}

		// Runs on every call, hit or miss, so each configuration that asks for the logger is
		// recorded on it; cleanUp relies on this to know when the logger can be closed.
		logger.addServerConfig(config);
		return logger;
	}


	/**
	 * Same lookup, build and register steps as getUserLogger, using the user-by-ANI cache and
	 * subclasses.
	 */
	public static synchronized UserByAniLogger getUserByAniLogger(LanrenorServerConfiguration config)
		throws LanrenorException
	{
		Settings pref = config.getSettings();
		String jndiName = pref.getUserManagementJNDI();
		String database = pref.getUserManagementDB();
		String appName = config.getAppName();

		String hashKey = appName + HASH_SEPARATOR
			+ database + HASH_SEPARATOR +jndiName;

		UserByAniLogger logger = (UserByAniLogger)userByAniLoggers.get(hashKey);

		if (logger == null)
		{
			if ("mysql".equalsIgnoreCase(database))
				logger = new MySqlUserByAniLogger(getDataSource(jndiName));
			else if ("sqlserver".equalsIgnoreCase(database))
				logger = new SqlServerUserByAniLogger(getDataSource(jndiName));
			else
				throw new LanrenorException("Encountered an invalid database type" +
					" when trying to log user management data for application '"+ appName +"'." +
					"  The database type was: "+ database +".");

			userByAniLoggers.put(hashKey, logger);
		}

		logger.addServerConfig(config);
		return logger;
	}


	/**
	 * Same lookup, build and register steps as getUserLogger, using the application cache and
	 * subclasses.
	 */
	public static synchronized ApplicationLogger getApplicationLogger(LanrenorServerConfiguration config)
		throws LanrenorException
	{
		Settings pref = config.getSettings();
		String jndiName = pref.getUserManagementJNDI();
		String database = pref.getUserManagementDB();
		String appName = config.getAppName();

		String hashKey = appName + HASH_SEPARATOR
			+ database + HASH_SEPARATOR +jndiName;

		ApplicationLogger logger = (ApplicationLogger)applicationLoggers.get(hashKey);

		if (logger == null)
		{
			if ("mysql".equalsIgnoreCase(database))
				logger = new MySqlApplicationLogger(getDataSource(jndiName));
			else if ("sqlserver".equalsIgnoreCase(database))
				logger = new SqlServerApplicationLogger(getDataSource(jndiName));
			else
				throw new LanrenorException("Encountered an invalid database type" +
					" when trying to log user management data for application '"+ appName +"'." +
					"  The database type was: "+ database +".");

			applicationLoggers.put(hashKey, logger);
		}

		logger.addServerConfig(config);
		return logger;
	}


	/**
	 * Same lookup, build and register steps as getUserLogger, using the call-record cache and
	 * subclasses.
	 */
	public static synchronized CallRecordLogger getCallRecordLogger(LanrenorServerConfiguration config)
		throws LanrenorException
	{
		Settings pref = config.getSettings();
		String jndiName = pref.getUserManagementJNDI();
		String database = pref.getUserManagementDB();
		String appName = config.getAppName();

		String hashKey = appName + HASH_SEPARATOR
			+ database + HASH_SEPARATOR +jndiName;

		CallRecordLogger logger = (CallRecordLogger)callRecordLoggers.get(hashKey);

		if (logger == null)
		{
			if ("mysql".equalsIgnoreCase(database))
				logger = new MySqlCallRecordLogger(getDataSource(jndiName));
			else if ("sqlserver".equalsIgnoreCase(database))
				logger = new SqlServerCallRecordLogger(getDataSource(jndiName));
			else
				throw new LanrenorException("Encountered an invalid database type" +
					" when trying to log user management data for application '"+ appName +"'." +
					"  The database type was: "+ database+".");

			callRecordLoggers.put(hashKey, logger);
		}

		logger.addServerConfig(config);
		return logger;
	}


	/**
	 * Unregisters the configuration from every cached logger of all four kinds, not only those
	 * whose key contains its app name.
	 */
	public static synchronized void cleanUp(LanrenorServerConfiguration config)
	{
		cleanUpLoggers(userLoggers, config);
		cleanUpLoggers(userByAniLoggers, config);
		cleanUpLoggers(applicationLoggers, config);
		cleanUpLoggers(callRecordLoggers, config);
	}


	private static synchronized void cleanUpLoggers(Map hash, LanrenorServerConfiguration config)
	{
		// Copies the entries to an array first so entries can be removed from the map inside the
		// loop without invalidating a live iterator.
		Object[] entries = hash.entrySet().toArray();

		for (int i = 0; i < entries.length; i++)
		{
			Map.Entry entry = (Map.Entry)entries[i];
			DatabaseLogger logger = (DatabaseLogger)entry.getValue();

			logger.removeServerConfig(config);

			// A logger that reports it is finished after the removal is closed and evicted, so the
			// next getter call for that key builds a new one.
			if (logger.isFinishedLogging())
			{
				logger.close();
				hash.remove(entry.getKey());
			}
		}
	}


	private static DataSource getDataSource(String jndiName)
		throws LanrenorException
	{
		DataSource dataSource = null;
		Context initCtx = null;

		try { initCtx = new InitialContext(); }
		catch (NamingException ne) { throw new LanrenorException(ne.toString(), ne); }

		// The lookup scheme depends on this number: 1 tries "jdbc/" + name under "java:comp/env"
		// and falls back to "java:/" + name (for "umdb": "jdbc/umdb", then "java:/umdb"); 2 and 3
		// look up the bare name.
		int appServer = Controller.getAppServer();

		if (appServer == 1)
		{
			Context envCtx = null;

			try { envCtx = (Context)initCtx.lookup("java:comp/env"); }
			catch (NamingException ne) { throw new LanrenorException(ne.toString(), ne); }

			try { dataSource = (DataSource)envCtx.lookup("jdbc/" + jndiName); }
			catch (NamingException ne) {
				try {dataSource = (DataSource) initCtx.lookup("java:/" + jndiName); }
				catch (NamingException ne2) {
				throw new LanrenorException("There was a problem looking up the JNDI" +
					" data source '"+ jndiName + "'.", ne2); }
			}
		}
		else if (appServer == 2 ||
                 appServer == 3)
		{
			try { dataSource = (DataSource)initCtx.lookup(jndiName); }
			catch (NamingException ne) { throw new LanrenorException(ne.toString(), ne); }
		}
		else
			Assert.fail("Unsupported application server type for database logging: "+ appServer);

		// A lookup can succeed yet bind nothing usable, and if Assert.fail returns for an
		// unsupported server the value is still null, so both cases end here with an exception.
		if (dataSource == null)
			throw new LanrenorException("Could not look up a data source"+
												" using the JNDI name '"+ jndiName +"'.");
		return dataSource;
	}
}
