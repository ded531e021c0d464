package com.lanrenor.core.data;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * This class acts as the bridge between JDBC and JNDI. It is intended to
 * simply hold on to a data source and provide access to a connection that
 * can be used for data manipulation.
 */
public class DataSourceObject {
	private String dataSourceName;
	private DataSource ds;

	/**
	 * Create a new data source object. This method will attempt to connect
	 * the data source based on the Initial Context and name passed in.
	 *
	 * @param ctx An Initial Context used to retrieve the data source.
	 * @param dataSourceName The name of the data source to connect.
	 * @throws NamingException If an error occurs during the connection.
	 * @throws SQLException If an error occurs obtaining a connection.
	 */
	public DataSourceObject(InitialContext ctx, String dataSourceName) throws NamingException, SQLException {
		this.dataSourceName = dataSourceName;
		createDSO(ctx);
	}

	/**
	 * The JNDI lookup runs once, at construction. A name bound to something other than a
	 * DataSource fails here with ClassCastException.
	 */
	private void createDSO(InitialContext ctx) throws NamingException, SQLException {
		ds = (DataSource)ctx.lookup(dataSourceName);
	}

	/**
	 * Retrieve a connection from the data source.
	 *
	 * @return A valid connection to the database.
	 * @throws SQLException If an error occurs obtaining a connection.
	 */
	public Connection getConnection() throws SQLException {
		// Each call obtains a connection from the data source, and closing it is the caller's job.
		return ds.getConnection();
	}
}
