package com.lanrenor.server.userManagement;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.spi.InitialContextFactory;
import javax.sql.DataSource;

import org.mariadb.jdbc.MariaDbDataSource;

/**
 * The MariaDB database the user management tests run against, as .ci/mariadb.sh
 * makes it. The system properties lanrenor.db.url, lanrenor.db.user and
 * lanrenor.db.password, or the environment variables LANRENOR_DB_URL,
 * LANRENOR_DB_USER and LANRENOR_DB_PASSWORD, point the tests at another one.
 */
public final class MariaDbTestDatabase {

	/** The JNDI name the test applications give in their settings. */
	public static final String JNDI_NAME = "lanrenor";

	private static final String[] TABLES = { "flags", "sessions", "users_by_ani", "user_phone",
											 "users", "applications", "activity_log" };

	private MariaDbTestDatabase() {
	}

	private static String setting(String property, String variable, String defaultValue) {
		String value = System.getProperty(property);
		if(value == null) {
			value = System.getenv(variable);
		}
		return value == null ? defaultValue : value;
	}

	/** A DataSource of the test database, made by the MariaDB driver. */
	public static DataSource dataSource() throws SQLException {
		MariaDbDataSource ds = new MariaDbDataSource();
		ds.setUrl(setting("lanrenor.db.url", "LANRENOR_DB_URL",
						  "jdbc:mariadb://127.0.0.1:3306/lanrenor_test?nullDatabaseMeansCurrent=true"));
		ds.setUser(setting("lanrenor.db.user", "LANRENOR_DB_USER", "lanrenor"));
		ds.setPassword(setting("lanrenor.db.password", "LANRENOR_DB_PASSWORD", "lanrenor"));
		return ds;
	}

	private static Connection connect(DataSource ds) {
		try {
			return ds.getConnection();
		}
		catch(SQLException e) {
			throw new IllegalStateException("No MariaDB test database; start one with .ci/mariadb.sh", e);
		}
	}

	/** Drops the user management tables. */
	public static DataSource noTables() throws Exception {
		DataSource ds = dataSource();
		Connection conn = connect(ds);
		try {
			Statement s = conn.createStatement();
			for(int i = 0; i < TABLES.length; i++) {
				s.execute("DROP TABLE IF EXISTS " + TABLES[i]);
			}
			s.close();
		}
		finally {
			conn.close();
		}
		return ds;
	}

	/**
	 * Drops the user management tables and creates them again, empty, in the
	 * order UserManagementLoggerFactory creates them, plus the activity log.
	 */
	public static DataSource freshTables() throws Exception {
		DataSource ds = noTables();
		Connection conn = connect(ds);
		try {
			MySqlDatabaseTableCreator creator = new MySqlDatabaseTableCreator();
			creator.createApplicationsTable(conn);
			creator.createUsersTable(conn);
			creator.createUserPhoneTable(conn);
			creator.createUsersByAniTable(conn);
			creator.createSessionsTable(conn);
			creator.createFlagsTable(conn);
			creator.createActivityLogTable(conn);
		}
		finally {
			conn.close();
		}
		return ds;
	}

	/**
	 * A JNDI provider that holds the test DataSource as java:comp/env/jdbc/lanrenor,
	 * where a servlet container keeps it. Used by setting the system property
	 * java.naming.factory.initial to its name.
	 */
	public static class Jndi implements InitialContextFactory {

		@Override
		public Context getInitialContext(Hashtable<?, ?> environment) {
			final Context[] self = new Context[1];
			self[0] = (Context)Proxy.newProxyInstance(Context.class.getClassLoader(),
					new Class<?>[] { Context.class }, (proxy, method, args) -> {
						if(!method.getName().equals("lookup")) {
							return null;
						}
						String name = String.valueOf(args[0]);
						if(name.equals("java:comp/env")) {
							return self[0];
						}
						if(name.equals("jdbc/" + JNDI_NAME)) {
							return dataSource();
						}
						throw new NameNotFoundException(name);
					});
			return self[0];
		}
	}
}
