/*
 * Tests the query objects. It covers the constraint setters and getters of UserQuery and the SQL
 * that SqlServerCallRecordLogger builds from a CallRecordQuery. The logger's methods are invoked
 * by reflection on a DataSource whose connections, prepared statements and result sets are all
 * dynamic proxies. Each prepared SQL string is appended to statements, and its bound parameters go
 * into a map at the same index of parameters. Each executeQuery takes the next row list queued in
 * results, so a test queues one list for each query, in the order the logger runs them.
 */
package com.lanrenor.server.session.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.lanrenor.server.userManagement.SqlServerCallRecordLogger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.sql.DataSource;

import org.junit.Test;

/**
 * The query objects as their readers see them: UserQuery, which keeps its
 * constraints in a User, and SqlServerCallRecordLogger, which turns a
 * CallRecordQuery into SQL (run here against a recording fake JDBC driver).
 */
public class QueryTest {

	/**
	 * Recorded for setNull, so an index bound to SQL null differs from one never bound, which is
	 * simply absent from the map.
	 */
	private static final String NULL = "<NULL>";

	private final List<String> statements = new ArrayList<String>();
	private final List<Map<Integer, Object>> parameters = new ArrayList<Map<Integer, Object>>();
	/**
	 * Consumed first in, first out by executeQuery; a query with nothing left queued makes
	 * removeFirst throw.
	 */
	private final LinkedList<List<Map<String, Object>>> results = new LinkedList<List<Map<String, Object>>>();

	@Test
	public void userQueryConstraintsFallBackToTheWildcard() throws UserException {
		UserQuery query = new UserQuery();
		// A new query starts with the integer wildcard, the string of five percent signs and no
		// creation time range.
		assertEquals(Query.WILDCARD_INTEGER, query.getUidConstraint());
		assertEquals("%%%%%", query.getPinConstraint());
		assertNull(query.getCreationTimeRangeConstraint());

		query.setUidConstraint(Integer.valueOf(12));
		query.setPinConstraint("1234");
		try {
			query.setPinConstraint("12x4");
			fail("a pin constraint with a letter was accepted");
		}
		catch(IllegalArgumentException e) {
			// The refused pin leaves the previous constraint in place.
			assertEquals("1234", query.getPinConstraint());
		}

		query.removePinConstraint();
		query.removeUidConstraint();
		assertEquals("%%%%%", query.getPinConstraint());
		assertEquals(Query.WILDCARD_INTEGER, query.getUidConstraint());

		try {
			// Unlike a bad pin, a null uid is refused with a UserException of type NO_USER.
			query.setUidConstraint(null);
			fail("a null uid constraint was accepted");
		}
		catch(UserException e) {
			assertEquals(UserException.NO_USER, e.getType());
		}
	}

	@Test
	public void userQueryHandsOutCopiesOfItsTimeRanges() {
		UserQuery query = new UserQuery();
		Date start = new Date(1000000L);
		query.setCreationTimeRangeConstraint(new Query.TimeRange(start, null));

		Query.TimeRange copy = query.getCreationTimeRangeConstraint();
		// Changing the returned range's start must not reach the query, which shows the getter
		// hands out a copy.
		copy.getStartTime().setTime(0L);

		assertEquals(new Date(1000000L), query.getCreationTimeRangeConstraint().getStartTime());
		assertNull(query.getCreationTimeRangeConstraint().getEndTime());
	}

	@Test
	public void newCallRecordQueryMatchesEveryCall() throws Exception {
		// The fake result set looks columns up by String.valueOf of the argument, so a read of
		// column index 1 finds the key "1".
		results.add(Arrays.asList(row("1", Integer.valueOf(5))));

		assertEquals(5, countCalls(new CallRecordQuery()));
		// An empty query adds no WHERE clause and binds no parameters.
		assertEquals("SELECT COUNT (call_id) FROM sessions outerquery", statements.get(0));
		assertEquals(0, parameters.get(0).size());
	}

	@Test
	public void callRecordQueryConstraintsBecomeSqlFilters() throws Exception {
		Date from = new Date(1700000000000L);
		// The end lies 3,600,000 ms, one hour, after the start.
		Date to = new Date(1700003600000L);
		CallRecordQuery query = new CallRecordQuery();
		query.setAppIdConstraint(Integer.valueOf(3));
		query.setAniConstraint("6175550100");
		// Unlike UserQuery, a call record query takes a null uid. It becomes "uid = ?" bound
		// through setNull, which is the NULL at index 3 below.
		query.setUidConstraint(null);
		query.setCallStartTimeRangeConstraint(new Query.TimeRange(from, null));
		// Only the bounded side of each range becomes a filter: start_time >= ? from the first
		// range and end_time <= ? from the second.
		query.setCallEndTimeRangeConstraint(new Query.TimeRange(null, to));
		query.addFlagNameConstraint("Transfer");
		// The wildcard flag name adds no filter, so "Transfer" is the sole flag parameter at index
		// 6.
		query.addFlagNameConstraint("%%%%%");
		results.add(Arrays.asList(row("1", Integer.valueOf(2))));

		assertEquals(2, countCalls(query));

		assertEquals("SELECT COUNT (call_id) FROM sessions outerquery WHERE app_id = ? AND ani = ? AND uid = ?"
					 + " AND start_time >= ? AND end_time <= ? AND EXISTS (SELECT flag_name, call_id FROM flags "
					 + "innerquery WHERE flag_name = ? AND innerquery.call_id = outerquery.call_id)",
					 statements.get(0));
		Map<Integer, Object> expected = new TreeMap<Integer, Object>();
		expected.put(1, Integer.valueOf(3));
		expected.put(2, "6175550100");
		expected.put(3, NULL);
		expected.put(4, new Timestamp(from.getTime()));
		expected.put(5, new Timestamp(to.getTime()));
		expected.put(6, "Transfer");
		assertEquals(expected, parameters.get(0));
	}

	@Test
	public void lastCallRecordIsReadBackWithItsFlags() throws Exception {
		// Queued first because the logger's first query reads the call. The second list holds that
		// call's flags.
		Map<String, Object> call = row("call_id", Integer.valueOf(41));
		// Null columns make wasNull report true, which is how the record's uid comes back null.
		call.put("source", null);
		call.put("app_id", Integer.valueOf(3));
		call.put("ani", "6175550100");
		call.put("dnis", "8005550000");
		call.put("uid", null);
		call.put("start_time", new Timestamp(1700000000000L));
		call.put("end_time", new Timestamp(1700000060000L));
		results.add(Arrays.asList(call));
		results.add(Arrays.asList(row("flag_name", "Transfer", "flag_time", new Timestamp(1700000030000L)),
								  row("flag_name", "Survey", "flag_time", new Timestamp(1700000050000L))));
		CallRecordQuery query = new CallRecordQuery();
		query.setAniConstraint("6175550100");

		CallRecord record = (CallRecord)call("getLastCallRecord", query);

		// Sorting newest first makes the first row the last call.
		assertEquals("SELECT * FROM sessions outerquery WHERE ani = ? ORDER BY start_time DESC", statements.get(0));
		// The second statement binds the call id read from the first row, tying the flags to that
		// call.
		assertEquals(Integer.valueOf(41), parameters.get(1).get(1));
		assertEquals(3, record.getAppId());
		assertNull(record.getUid());
		assertEquals(new Date(1700000000000L), record.getStartTime());
		assertEquals(2, record.getFlags().size());
		// Flags keep the order of their rows, so index 1 is the second row, Survey.
		CallRecord.Flag flag = (CallRecord.Flag)record.getFlags().get(1);
		assertEquals("Survey", flag.getName());
		assertEquals(new Date(1700000050000L), flag.getTime());
	}

	/*
	 * The fake JDBC driver.
	 */

	private int countCalls(CallRecordQuery query) throws Exception {
		return ((Integer)call("getNumCallRecords", query)).intValue();
	}

	private Object call(String method, CallRecordQuery query) throws Exception {
		// Every getConnection yields a new recording connection; other DataSource methods get
		// default values.
		DataSource source = proxy(DataSource.class, (p, m, a) ->
			m.getName().equals("getConnection") ? connection() : defaultValue(m));
		Method m = SqlServerCallRecordLogger.class.getDeclaredMethod(method, CallRecordQuery.class);
		// setAccessible lets the test call the method whatever its declared access.
		m.setAccessible(true);
		try {
			return m.invoke(new SqlServerCallRecordLogger(source), query);
		}
		catch(InvocationTargetException e) {
			// Unwrapping rethrows the logger's own exception instead of the reflection wrapper.
			throw (Exception)e.getCause();
		}
	}

	private Connection connection() {
		return proxy(Connection.class, (p, m, a) -> {
			if(m.getName().equals("prepareStatement")) {
				// The SQL string and its new parameter map are appended together, keeping both
				// lists at the same index.
				statements.add((String)a[0]);
				Map<Integer, Object> values = new TreeMap<Integer, Object>();
				parameters.add(values);
				return statement(values);
			}
			return defaultValue(m);
		});
	}

	private PreparedStatement statement(Map<Integer, Object> values) {
		return proxy(PreparedStatement.class, (p, m, a) -> {
			String name = m.getName();
			if(name.equals("setNull")) {
				values.put((Integer)a[0], NULL);
			}
			else if(name.startsWith("set") && a != null && a.length == 2) {
				values.put((Integer)a[0], a[1]);
			}
			else if(name.equals("executeQuery")) {
				return resultSet(results.removeFirst());
			}
			return defaultValue(m);
		});
	}

	private ResultSet resultSet(List<Map<String, Object>> rows) {
		// Arrays hold the mutable state the lambda captures. The cursor starts at -1 so the first
		// next() lands on row 0, while first() jumps straight to 0.
		int[] cursor = { -1 };
		Object[] last = { null };
		return proxy(ResultSet.class, (p, m, a) -> {
			String name = m.getName();
			if(name.equals("first")) {
				cursor[0] = 0;
				return Boolean.valueOf(!rows.isEmpty());
			}
			if(name.equals("next")) {
				cursor[0]++;
				return Boolean.valueOf(cursor[0] < rows.size());
			}
			if(name.equals("wasNull")) {
				return Boolean.valueOf(last[0] == null);
			}
			// A value is looked up by column label or index alike, through its string form.
			if(name.startsWith("get") && a != null && a.length == 1) {
				last[0] = rows.get(cursor[0]).get(String.valueOf(a[0]));
				// A proxy cannot return null for a primitive return type without a
				// NullPointerException, so a missing value becomes 0 or false and wasNull still
				// reports it.
				if(last[0] == null && m.getReturnType().isPrimitive()) {
					return defaultValue(m);
				}
				return last[0];
			}
			return defaultValue(m);
		});
	}

	/**
	 * Arguments alternate column name and value, as in row("flag_name", "Transfer", "flag_time",
	 * t).
	 */
	private static Map<String, Object> row(Object... columnsAndValues) {
		Map<String, Object> row = new HashMap<String, Object>();
		for(int i = 0; i < columnsAndValues.length; i += 2) {
			row.put((String)columnsAndValues[i], columnsAndValues[i + 1]);
		}
		return row;
	}

	/**
	 * Covers boolean, int and long; every other return type, including objects, gets null.
	 */
	private static Object defaultValue(Method m) {
		Class<?> type = m.getReturnType();
		if(type == boolean.class) return Boolean.FALSE;
		if(type == int.class) return Integer.valueOf(0);
		if(type == long.class) return Long.valueOf(0L);
		return null;
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, InvocationHandler handler) {
		return (T)Proxy.newProxyInstance(QueryTest.class.getClassLoader(), new Class<?>[] { type }, handler);
	}
}
