/*
 * Checks that MySqlActivityLogger writes one row per logged activity into activity_log, and that a
 * time in the wrong format is refused before any row is written. Each test gets its own connection
 * and logger from setUp, and tearDown closes them, the logger first and then the connection it was
 * built on.
 */
package com.lanrenor.server.userManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanrenor.server.LanrenorException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;

import javax.sql.DataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The activity log in MariaDB, through MySqlActivityLogger.
 */
public class MySqlActivityLoggerTest {

	private Connection conn;
	private MySqlActivityLogger logger;

	@Before
	public void setUp() throws Exception {
		DataSource ds = MariaDbTestDatabase.freshTables();
		conn = ds.getConnection();
		// The logger uses the same connection that the tests query, so the assertions read exactly
		// what it wrote.
		logger = new MySqlActivityLogger(conn);
	}

	@After
	public void tearDown() throws Exception {
		logger.close();
		conn.close();
	}

	@Test
	public void anActivityIsWrittenWithItsTime() throws Exception {
		// The time is given month first: "05/01/2024 10:00:07" must be stored as the timestamp
		// 2024-05-01 10:00:07.
		logger.log("call-1", "05/01/2024 10:00:07", "Menu", "element", "enter", "main");

		ResultSet row = conn.createStatement().executeQuery("SELECT * FROM activity_log");
		assertTrue(row.next());
		assertEquals("call-1", row.getString("session_id"));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-05-01 10:00:07"),
					 row.getTimestamp("activity_time"));
		assertEquals("Menu", row.getString("element"));
		assertEquals("element", row.getString("category"));
		assertEquals("enter", row.getString("action"));
		assertEquals("main", row.getString("value"));
		assertFalse(row.next());
	}

	@Test
	public void aTimeInAnotherFormatIsRefused() throws Exception {
		try {
			// The same moment in year-first order is not accepted.
			logger.log("call-1", "2024-05-01 10:00:07", "Menu", "element", "enter", "main");
			fail("the time was accepted");
		}
		catch(LanrenorException e) {
			// The message of the exception must end with the refused text.
			assertTrue(e.getMessage(), e.getMessage().endsWith("2024-05-01 10:00:07"));
		}
		// A refused time leaves no partial row behind.
		assertFalse(conn.createStatement().executeQuery("SELECT * FROM activity_log").next());
	}
}
