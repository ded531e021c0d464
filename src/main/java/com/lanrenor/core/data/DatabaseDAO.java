package com.lanrenor.core.data;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A base class extended by all database access objects.
 */
public abstract class DatabaseDAO extends DAO {
	/**
	 * Supplied by the caller. close() closes it, which also ends it for any other object sharing
	 * the same connection.
	 */
	protected Connection con;

	/** Represents the core produced database format. Specify java.text.SimpleDateFormat
	 * formatting options to be consistent with this persistence format when
	 * building or configuring other clients.
	 */
	public static final SimpleDateFormat dbFormat = new SimpleDateFormat("yyyyMMdd HH':'mm':'ss");

	/**
	 * Create a new database access object.
	 *
	 * @param con A database connection to utilize when working with the database.
	 */
	public DatabaseDAO(Connection con) {
		this.con = con;
	}

	/**
	 * A utility method used to close a Statement object.
	 *
	 * @param s The Statement object to release.
	 * @throws SQLException If an error occurs releasing the
	 * Statement object.
	 */
	public static void close(Statement s) throws SQLException {
		if (s != null) {
			s.close();
		}
	}

	/**
	 * A utility method used to close a Statement and
	 * ResultSet object.
	 *
	 * @param s The Statement object to release.
	 * @param r The ResultSet object to release.
	 * @throws SQLException If an error occurs releasing the
	 * Statement or ResultSet object.
	 */
	public static void close(Statement s, ResultSet r) throws SQLException {
		// The result set is closed before its statement. If r.close() throws, the statement is
		// left open.
		if (r != null) {
			r.close();
		}

		close(s);
	}

	/**
	 * Close the connection associated with this database
	 * access object.
	 *
	 * @throws SQLException If an error occurs closing the
	 * connection object.
	 */
	public void close() throws SQLException {
		con.close();
	}

	/** Format a java.util.Date in the form yyyyMMdd HH:mm:ss. */
	public static String formatDate(Date date) {
		// SimpleDateFormat is not thread-safe, so the shared instance is locked for each call.
		synchronized (dbFormat) {
			return dbFormat.format(date);
		}
	}

	/**
	 * Both conversions keep millisecond precision, and a null argument throws
	 * NullPointerException.
	 */
	public static Timestamp toTimestamp(Date javaDate) {
		return new Timestamp(javaDate.getTime());
	}

	public static java.util.Date toJavaDate(java.sql.Timestamp sqlDate) {
		return new java.util.Date(sqlDate.getTime());
	}
}
