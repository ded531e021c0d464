package com.lanrenor.server.userManagement;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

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

	private MariaDbTestDatabase() {
	}

	/**
	 * A system property wins over the environment variable, which wins over the default.
	 */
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
			// An unreachable database becomes an unchecked error that says how to start one.
			throw new IllegalStateException("No MariaDB test database; start one with .ci/mariadb.sh", e);
		}
	}

	/**
	 * Drops every table of the test database, whatever an earlier test class or
	 * an interrupted run left there, so that a test class starts from an empty
	 * database.
	 */
	public static DataSource noTables() throws Exception {
		DataSource ds = dataSource();
		Connection conn = connect(ds);
		try {
			Statement s = conn.createStatement();
			ArrayList<String> tables = new ArrayList<String>();
			// The names are collected first because running the drops on the same Statement closes
			// this ResultSet.
			ResultSet found = s.executeQuery("SELECT table_name FROM information_schema.tables"
					+ " WHERE table_schema = DATABASE()");
			while(found.next()) {
				tables.add(found.getString(1));
			}
			// for this connection only: the foreign keys do not matter when every table goes
			s.execute("SET foreign_key_checks = 0");
			for(String table : tables) {
				// Backquoted so that names which are reserved words or hold odd characters still
				// drop.
				s.execute("DROP TABLE IF EXISTS `" + table + "`");
			}
			s.close();
		}
		finally {
			conn.close();
		}
		return ds;
	}

	/**
	 * Drops every table of the test database and creates the user management
	 * tables, empty, in the order UserManagementLoggerFactory creates them, plus
	 * the activity log.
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
}
