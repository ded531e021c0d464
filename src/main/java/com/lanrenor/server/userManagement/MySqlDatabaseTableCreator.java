/*
 * Creates the user-management schema in MySQL, one table per method, each sent through the
 * inherited executeCreateStatement together with its indexes. The tables are linked by foreign
 * keys, which InnoDB enforces: sessions points to users and applications, flags to sessions,
 * users_by_ani to applications and user_phone to users. So the referenced tables must be created
 * before the tables that point to them.
 */
package com.lanrenor.server.userManagement;

import com.lanrenor.server.LanrenorException;

import java.sql.Connection;

/**
  * Creates the database tables used by the user management system in a MySQL
  * database. The tables use the InnoDB engine, which enforces the foreign
  * keys and supports transactions.
  */
public class MySqlDatabaseTableCreator extends DatabaseTableCreator
{

	@Override
	public void createApplicationsTable(Connection conn) throws LanrenorException
	{
		String sql = "CREATE TABLE applications ("
				+ "app_id BIGINT NOT NULL AUTO_INCREMENT, "
				+ "application_name VARCHAR(50) NOT NULL, "
				+ "PRIMARY KEY (app_id)) ENGINE=InnoDB";
		executeCreateStatement(conn, sql);
		// The unique index makes the insert of a second application with the same name fail.
		sql = "CREATE UNIQUE INDEX applications_application_name_index"
				+ " ON applications (application_name)";
		executeCreateStatement(conn, sql);
	}

	@Override
	public void createFlagsTable(Connection conn) throws LanrenorException
	{
		// There is no primary key, so a call can hold any number of flags, including repeats of
		// the same name and time.
		String sql = "CREATE TABLE flags ("
				+ "call_id BIGINT NOT NULL, "
				+ "flag_name VARCHAR(100) NOT NULL, "
				+ "flag_time DATETIME NOT NULL, "
				+ "FOREIGN KEY (call_id) REFERENCES sessions(call_id)) ENGINE=InnoDB";
		executeCreateStatement(conn, sql);
		sql = "CREATE INDEX flags_call_id_index ON flags (call_id)";
		executeCreateStatement(conn, sql);
	}

	@Override
	public void createSessionsTable(Connection conn) throws LanrenorException
	{
		// The uid column may be null, so a session can exist without a known user. The app_id
		// column may not, so every session needs an application row.
		String sql = "CREATE TABLE sessions ("
				+ "call_id BIGINT NOT NULL AUTO_INCREMENT, "
				+ "source VARCHAR(50) NULL, "
				+ "app_id BIGINT NOT NULL, "
				+ "ani VARCHAR(10) NOT NULL, "
				+ "dnis VARCHAR(10) NOT NULL, "
				+ "uui VARCHAR(100) NULL, "
				+ "iidigits VARCHAR(100) NULL, "
				+ "area_code VARCHAR(10) NULL, "
				+ "exchange VARCHAR(10) NULL, "
				+ "uid BIGINT NULL, "
				+ "start_time DATETIME NOT NULL, "
				+ "end_time DATETIME NOT NULL, "
				+ "PRIMARY KEY (call_id), "
				+ "FOREIGN KEY (uid) REFERENCES users(uid), "
				+ "FOREIGN KEY (app_id) REFERENCES applications(app_id)) ENGINE=InnoDB";
		executeCreateStatement(conn, sql);
		sql = "CREATE INDEX sessions_app_id_index ON sessions (app_id)";
		executeCreateStatement(conn, sql);
	}

	@Override
	public void createUsersByAniTable(Connection conn) throws LanrenorException
	{
		String sql = "CREATE TABLE users_by_ani ("
				+ "ani VARCHAR(10) NOT NULL, "
				+ "app_id BIGINT NOT NULL, "
				+ "call_count BIGINT NULL, "
				+ "last_call DATETIME NULL, "
				+ "PRIMARY KEY (ani, app_id), "
				+ "FOREIGN KEY (app_id) REFERENCES applications(app_id)) ENGINE=InnoDB";
		executeCreateStatement(conn, sql);
		sql = "CREATE INDEX users_by_ani_app_id_index ON users_by_ani (app_id)";
		executeCreateStatement(conn, sql);
	}

	@Override
	public void createUserPhoneTable(Connection conn) throws LanrenorException
	{
		// There is no primary key, so one phone may map to several users and a repeated pair is
		// not rejected. The two indexes serve lookups in either direction.
		String sql = "CREATE TABLE user_phone ("
				+ "phone VARCHAR(10) NOT NULL, "
				+ "uid BIGINT NOT NULL, "
				+ "FOREIGN KEY (uid) REFERENCES users(uid)) ENGINE=InnoDB";
		executeCreateStatement(conn, sql);
		sql = "CREATE INDEX user_phone_phone_index ON user_phone (phone)";
		executeCreateStatement(conn, sql);
		sql = "CREATE INDEX user_phone_uid_index ON user_phone (uid)";
		executeCreateStatement(conn, sql);
	}

	@Override
	public void createUsersTable(Connection conn) throws LanrenorException
	{
		// Only uid is indexed, so looking a user up by external_uid or account_number reads the
		// whole table.
		String sql = "CREATE TABLE users ("
				+ "uid BIGINT NOT NULL AUTO_INCREMENT, "
				+ "external_uid VARCHAR(50) NULL, "
				+ "account_created DATETIME NOT NULL, "
				+ "account_modified DATETIME NOT NULL, "
				+ "account_number VARCHAR(50) NULL, "
				+ "pin VARCHAR(20) NULL, "
				+ "name VARCHAR(50) NULL, "
				+ "birthday VARCHAR(50) NULL, "
				+ "zip_code VARCHAR(10) NULL, "
				+ "gender VARCHAR(10) NULL, "
				+ "social_security VARCHAR(10) NULL, "
				+ "country VARCHAR(50) NULL, "
				+ "language VARCHAR(50) NULL, "
				+ "custom1 VARCHAR(200) NULL, "
				+ "custom2 VARCHAR(200) NULL, "
				+ "custom3 VARCHAR(200) NULL, "
				+ "custom4 VARCHAR(200) NULL, "
				+ "PRIMARY KEY (uid)) ENGINE=InnoDB";
		executeCreateStatement(conn, sql);
	}


	//create the table which will store all activity logging info

	@Override
	public void createActivityLogTable(Connection conn) throws LanrenorException
	{
		// The session_id column is a VARCHAR with no key or foreign key, so it is not tied to the
		// BIGINT sessions.call_id.
		String sql = "CREATE TABLE activity_log (session_id VARCHAR(100) NOT NULL, "
				+ "activity_time DATETIME NOT NULL, "
				+ "element VARCHAR(100) NULL, "
				+ "category VARCHAR(50) NULL, "
				+ "action VARCHAR(50) NULL, "
				+ "value VARCHAR(100) NULL) ENGINE=InnoDB";
		executeCreateStatement(conn, sql);
	}
}
