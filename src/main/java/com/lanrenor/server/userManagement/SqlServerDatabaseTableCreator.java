/*
 * Builds the SQL Server schema for user management: the tables for applications, sessions, flags,
 * users, users_by_ani, user_phone and activity_log, with their indexes, each sent through
 * executeCreateStatement on the caller's connection. The foreign keys fix the order of calls.
 * applications and users must exist before sessions, users_by_ani and user_phone are created, and
 * sessions must exist before flags.
 */
package com.lanrenor.server.userManagement;

import com.lanrenor.server.LanrenorException;

import java.sql.Connection;

public class SqlServerDatabaseTableCreator extends DatabaseTableCreator
{

	@Override
	public void createApplicationsTable(Connection conn) throws LanrenorException
	{
		// app_id is an IDENTITY column, so the database assigns it; the application logger reads
		// it back with @@IDENTITY.
		String sql = "CREATE TABLE [dbo].[applications] ("
				+"[app_id] [bigint] NOT NULL IDENTITY, "
				+"[application_name] [varchar] (50) NOT NULL , " 
				+"primary key (app_id))";
		executeCreateStatement(conn,sql);
		// The unique index makes a second insert of the same application_name fail, and the logger
		// turns that failure into a LoggingException.
		sql = "CREATE UNIQUE INDEX [applications_application_name_index]" +
								" ON [dbo].[applications] ([application_name])";
		executeCreateStatement(conn,sql);
	}

	@Override
	public void createFlagsTable(Connection conn) throws LanrenorException
	{
		// Each flag row points at a sessions row by call_id. The table has no key of its own, so a
		// call can have many flags, including repeated names.
		String sql = "CREATE TABLE [dbo].[flags] ("
			+ "[call_id] [bigint] NOT NULL , "
			+ "[flag_name] [varchar] (100) NOT NULL , "
			+ "[flag_time] [datetime] NOT NULL ," 
			+ " foreign key (call_id) references sessions(call_id))";
		executeCreateStatement(conn,sql);
		// Serves the lookup of a call's flags by call_id.
		sql = "CREATE INDEX [flags_call_id_index] ON [dbo].[flags] ([call_id])";
		executeCreateStatement(conn,sql);
	}

	@Override
	public void createSessionsTable(Connection conn) throws LanrenorException
	{
		 // call_id is the identity key. app_id, ani, dnis and both times are required. uid may be
		 // NULL, which matches the logger binding a null uid.
		 String sql = "CREATE TABLE [dbo].[sessions] ("
			+"[call_id] [bigint] NOT NULL IDENTITY, "
			+"[source] [varchar] (50) NULL , "
			+ "[app_id] [bigint] NOT NULL , "
			+ "[ani] [varchar] (10) NOT NULL , "
			+ "[dnis] [varchar] (10) NOT NULL , "
			+ "[uui] [varchar] (100) NULL , "
			+ "[iidigits] [varchar] (100) NULL , "
			+ "[area_code] [varchar] (10) NULL , "
			+ "[exchange] [varchar] (10) NULL , "
			+ "[uid] [bigint] NULL , "
			+ "[start_time] [datetime] NOT NULL , "
			+"[end_time] [datetime] NOT NULL"
			+" primary key (call_id) , "
			+ "foreign key (uid) references users(uid) , "
			+"foreign key (app_id) references applications(app_id))";
		executeCreateStatement(conn,sql);
		sql = "CREATE INDEX [sessions_app_id_index] ON [dbo].[sessions] ([app_id])";
		executeCreateStatement(conn,sql);


	}

	@Override
	public void createUsersByAniTable(Connection conn) throws LanrenorException
	{
		// The composite key allows one row per caller number per application; call_count and
		// last_call may stay NULL.
		String sql = "CREATE TABLE [dbo].[users_by_ani] ("
				+"[ani] [varchar] (10) NOT NULL , "
				+"[app_id] [bigint] NOT NULL , "
				+"[call_count] [bigint] NULL , "
				+"[last_call] [datetime] NULL , "
				+"primary key (ani, app_id) ,"
				+" foreign key (app_id) references applications(app_id))";
		executeCreateStatement(conn,sql);
		sql = "CREATE INDEX [users_by_ani_app_id_index] ON [dbo].[users_by_ani] ([app_id])";
		executeCreateStatement(conn,sql);
	}

	@Override
	public void createUserPhoneTable(Connection conn) throws LanrenorException
	{
		// There is no primary key or unique constraint, so a uid can have several phones and a
		// phone can appear under several uids.
		String sql = "CREATE TABLE [dbo].[user_phone] ("
			+"[phone] [varchar] (10) NOT NULL ,"
			+" [uid] [bigint] NOT NULL ,"
			+" foreign key (uid) references users(uid))";
		executeCreateStatement(conn,sql);
		// The two indexes serve lookups both from phone to uid and from uid to phone.
		sql = "CREATE INDEX [user_phone_phone_index] ON [dbo].[user_phone] ([phone])";
		executeCreateStatement(conn,sql);
		sql = "CREATE INDEX [user_phone_uid_index] ON [dbo].[user_phone] ([uid])";
		executeCreateStatement(conn,sql);
	}

	@Override
	public void createUsersTable(Connection conn) throws LanrenorException
	{
		// Apart from the identity uid, only account_created and account_modified are required.
		String sql = "CREATE TABLE [dbo].[users] ("
				+ "[uid] [bigint] NOT NULL IDENTITY, "
				+ "[external_uid] [varchar] (50) NULL , "
				+ "[account_created] [datetime] NOT NULL , "
				+ "[account_modified] [datetime] NOT NULL , "
				+ "[account_number] [varchar] (50) NULL , "
				+ "[pin] [varchar] (20) NULL , "
				+ "[name] [varchar] (50) NULL , "
				+ "[birthday] [varchar] (50) NULL , "
				+ "[zip_code] [varchar] (10) NULL , "
				+ "[gender] [varchar] (10) NULL , "
				+ "[social_security] [varchar] (10) NULL , "
				+ "[country] [varchar] (50) NULL , "
				+ "[language] [varchar] (50) NULL , "
				+ "[custom1] [varchar] (200) NULL , "
				+ "[custom2] [varchar] (200) NULL , "
				+ "[custom3] [varchar] (200) NULL , "
				+ "[custom4] [varchar] (200) NULL , "
				+ "primary key (uid))";
		executeCreateStatement(conn,sql);

	}
	
	
	//create the table which will store all activity logging info

	@Override
	public void createActivityLogTable(Connection conn) throws LanrenorException
	{
		// The table has no key or foreign key, so rows are not tied to sessions by any constraint,
		// and session_id is text rather than the bigint call_id.
		String sql = "CREATE TABLE [dbo].[activity_log] ([session_id] [varchar] (100) NOT NULL, "
				+"[activity_time] [datetime] NOT NULL, "
				+"[element] [varchar] (100) NULL, "
				+"[category] [varchar] (50) NULL, "
				+"[action] [varchar] (50) NULL, "
				+"[value] [varchar] (100) NULL)";
		executeCreateStatement(conn,sql);
	}
}
