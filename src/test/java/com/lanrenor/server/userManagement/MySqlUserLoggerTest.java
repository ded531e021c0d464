/*
 * Checks MySqlUserLogger on fresh tables. All constraints of a UserQuery must hold together,
 * updating a uid that was never added changes nothing, and deleting a user leaves that user's call
 * rows in place with a null uid. The add helper fills in only the name and the phone numbers.
 */
package com.lanrenor.server.userManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanrenor.server.session.user.Query;
import com.lanrenor.server.session.user.User;
import com.lanrenor.server.session.user.UserQuery;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import javax.sql.DataSource;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules of user queries, updates and deletes in MariaDB, through MySqlUserLogger.
 * UserAPI's add, find, update and delete are in MySqlUserManagementDeployTest.
 */
public class MySqlUserLoggerTest {

	private DataSource ds;
	private MySqlUserLogger logger;

	@Before
	public void setUp() throws Exception {
		ds = MariaDbTestDatabase.freshTables();
		logger = new MySqlUserLogger(ds);
	}

	private int add(String name, String... phones) throws Exception {
		// Every other User field is null, and the phone list is a mutable copy of the arguments.
		return logger.addUser(new User(null, null, null, null, name, null, null, null, null, null, null,
									   new ArrayList(Arrays.asList(phones)), null, null, null, null));
	}

	@Test
	public void everyConstraintOfAQueryMustHold() throws Exception {
		// Three users: Pat with 0100 and 0101, Pat with 0102, and Sam with 0101.
		add("Pat", "6175550100", "6175550101");
		add("Pat", "6175550102");
		add("Sam", "6175550101");

		UserQuery patAt0101 = new UserQuery();
		patAt0101.setNameConstraint("Pat");
		patAt0101.addPhoneNumberConstraint("6175550101");
		// Only the first Pat matches both the name and 0101, and the user it returns carries both
		// of its numbers, not just the one that matched.
		assertEquals(1, logger.getNumUsers(patAt0101));
		assertEquals(Arrays.asList("6175550100", "6175550101"),
					 ((User)logger.getUsers(patAt0101).get(0)).getPhoneNumbers());

		patAt0101.addPhoneNumberConstraint("6175550102");
		// Every phone constraint must match: no user has both 0101 and 0102, so the count is 0.
		assertEquals(0, logger.getNumUsers(patAt0101));

		UserQuery createdLater = new UserQuery();
		// A range that starts a minute from now with no end matches none of the users just
		// created, while an empty query matches all 3.
		createdLater.setCreationTimeRangeConstraint(new Query.TimeRange(new Date(System.currentTimeMillis() + 60000), null));
		assertEquals(0, logger.getUsers(createdLater).size());
		assertEquals(3, logger.getNumUsers(new UserQuery()));
	}

	@Test
	public void anUpdateOfAnUnknownUserChangesNothing() throws Exception {
		User ghost = new User(Integer.valueOf(4242), null, null, null, "Ghost", null, null, null, null, null, null,
							  new ArrayList(Arrays.asList("6175550199")), null, null, null, null);
		// uid 4242 was never added, so updateUser reports 0 rows changed and creates no user.
		assertEquals(0, logger.updateUser(ghost, new Date()));
		assertEquals(0, logger.getNumUsers(new UserQuery()));
	}

	@Test
	public void aDeletedUserLeavesItsCallsWithoutAUser() throws Exception {
		int uid = add("Pat", "6175550100");
		int appId = new MySqlApplicationLogger(ds).addApplication("CallApp");
		Connection conn = ds.getConnection();
		try {
			// Adds a call row that refers to the user, to see what deleting the user does to it.
			conn.createStatement().executeUpdate("INSERT INTO sessions (app_id, ani, dnis, uid, start_time, end_time)"
					+ " VALUES (" + appId + ", '6175550100', '1000', " + uid + ", NOW(), NOW())");

			assertEquals(1, logger.deleteUser(uid));
			// getUser returns null for a deleted uid.
			assertNull(logger.getUser(uid));
			ResultSet call = conn.createStatement().executeQuery("SELECT uid FROM sessions");
			call.next();
			assertNull(call.getObject("uid"));
		}
		finally {
			conn.close();
		}
	}
}
