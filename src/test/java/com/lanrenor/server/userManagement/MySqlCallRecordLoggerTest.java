/*
 * Checks that MySqlCallRecordLogger stores a CallRecord with its flags and reads records back
 * through a CallRecordQuery: it counts them, picks the first and the last by start time, and
 * filters them by flag name and by application. The call helper builds each record from the result
 * sets of literal SELECTs. Each test gets fresh tables and a newly added application, and every
 * query is constrained to that application's id.
 */
package com.lanrenor.server.userManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanrenor.core.data.DatabaseDAO;
import com.lanrenor.server.session.user.CallRecord;
import com.lanrenor.server.session.user.CallRecordQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.sql.DataSource;

import org.junit.Before;
import org.junit.Test;

/**
 * Call records and ANI counts in MariaDB, through the MySQL loggers.
 */
public class MySqlCallRecordLoggerTest {

	/**
	 * Every call built here comes from this ANI, and callsOfTheAni constrains on it.
	 */
	private static final String ANI = "6175550100";

	private DataSource ds;
	private MySqlCallRecordLogger logger;
	private int appId;

	@Before
	public void setUp() throws Exception {
		ds = MariaDbTestDatabase.freshTables();
		logger = new MySqlCallRecordLogger(ds);
		// Adds a real application row so that appId exists for the stored records to refer to.
		appId = new MySqlApplicationLogger(ds).addApplication("CallApp");
	}

	/**
	 * Every time falls on the same day, 2024-05-01, so the hh:mm:ss strings alone order the calls.
	 */
	private static Date time(String hhmmss) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-05-01 " + hhmmss);
	}

	/*
	 * A call of the application made as CallRecord makes one: from a sessions row
	 * and its flags rows. The rows are selected from literals.
	 */
	private CallRecord call(String start, String end, String... flags) throws Exception {
		Connection conn = ds.getConnection();
		try {
			// The columns are named as in a sessions row; the four placeholders are the app id,
			// the ANI, the start time and the end time.
			PreparedStatement callInfo = conn.prepareStatement("SELECT 'vxml21_stub' AS source, ? AS app_id, "
					+ "? AS ani, '1000' AS dnis, NULL AS uui, NULL AS iidigits, '617' AS area_code, "
					+ "'555' AS exchange, NULL AS uid, ? AS start_time, ? AS end_time");
			callInfo.setInt(1, appId);
			callInfo.setString(2, ANI);
			callInfo.setTimestamp(3, DatabaseDAO.toTimestamp(time(start)));
			callInfo.setTimestamp(4, DatabaseDAO.toTimestamp(time(end)));
			// The WHERE 1 = 0 branch supplies the column names but no row, so a call with no flags
			// gets an empty result, and each UNION ALL adds one two-placeholder row.
			StringBuilder sql = new StringBuilder("SELECT NULL AS flag_name, NULL AS flag_time FROM DUAL WHERE 1 = 0");
			for(int i = 0; i < flags.length; i++) {
				sql.append(" UNION ALL SELECT ?, ?");
			}
			PreparedStatement flagInfo = conn.prepareStatement(sql.toString());
			for(int i = 0; i < flags.length; i++) {
				// Flag i fills parameters 2i+1 and 2i+2, so two flags use 1, 2 and 3, 4; every
				// flag is stamped with the call's start time.
				flagInfo.setString(2 * i + 1, flags[i]);
				flagInfo.setTimestamp(2 * i + 2, DatabaseDAO.toTimestamp(time(start)));
			}
			ResultSet row = callInfo.executeQuery();
			// The literal SELECT returns exactly one row, so the result of next() is not checked.
			row.next();
			// Both result sets become unusable when the finally closes the connection, so the
			// constructor is the only place they can be read.
			return new CallRecord(row, flagInfo.executeQuery());
		}
		finally {
			conn.close();
		}
	}

	private CallRecordQuery callsOfTheAni() {
		CallRecordQuery query = new CallRecordQuery();
		query.setAniConstraint(ANI);
		query.setAppIdConstraint(Integer.valueOf(appId));
		return query;
	}

	private static ArrayList<String> flagNames(CallRecord record) {
		ArrayList<String> names = new ArrayList<String>();
		for(Object flag : record.getFlags()) {
			names.add(((CallRecord.Flag)flag).getName());
		}
		return names;
	}

	@Test
	public void aCallIsStoredWithItsFlagsAndReadBack() throws Exception {
		int callId = logger.addCallRecord(call("10:00:00", "10:05:00", "Menu", "Transfer"));
		assertTrue(callId > 0);

		// The only call stored here comes back with its flags in the order they were given, Menu
		// then Transfer.
		CallRecord read = logger.getLastCallRecord(callsOfTheAni());
		assertEquals(appId, read.getAppId());
		assertEquals("1000", read.getDnis());
		assertEquals("617", read.getAreaCode());
		assertNull(read.getUid());
		assertEquals(time("10:00:00"), read.getStartTime());
		assertEquals(time("10:05:00"), read.getEndTime());
		assertEquals("[Menu, Transfer]", flagNames(read).toString());
		assertEquals(time("10:00:00"), ((CallRecord.Flag)read.getFlags().get(0)).getTime());
		assertEquals(1, logger.getNumCallRecords(callsOfTheAni()));
	}

	@Test
	public void queriesFilterByFlagAndOrderByStartTime() throws Exception {
		// The calls are added out of order, so first and last must come from the start times:
		// 09:00 is first and 11:00 is last.
		logger.addCallRecord(call("11:00:00", "11:01:00"));
		logger.addCallRecord(call("09:00:00", "09:01:00", "Menu"));
		logger.addCallRecord(call("10:00:00", "10:01:00", "Menu"));

		assertEquals(time("09:00:00"), logger.getFirstCallRecord(callsOfTheAni()).getStartTime());
		assertEquals(time("11:00:00"), logger.getLastCallRecord(callsOfTheAni()).getStartTime());

		CallRecordQuery withMenu = callsOfTheAni();
		withMenu.addFlagNameConstraint("Menu");
		// Only the 09:00 and 10:00 calls carry Menu, so the count is 2 and the last of them starts
		// at 10:00.
		assertEquals(2, logger.getNumCallRecords(withMenu));
		assertEquals(time("10:00:00"), logger.getLastCallRecord(withMenu).getStartTime());

		CallRecordQuery otherApp = callsOfTheAni();
		// No records exist for appId + 1: the count is 0 and getLastCallRecord returns null
		// instead of throwing.
		otherApp.setAppIdConstraint(Integer.valueOf(appId + 1));
		assertEquals(0, logger.getNumCallRecords(otherApp));
		assertNull(logger.getLastCallRecord(otherApp));
	}
}
