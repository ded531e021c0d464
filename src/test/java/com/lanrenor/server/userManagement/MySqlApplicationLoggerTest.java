/*
 * Checks that MySqlApplicationLogger gives distinct positive ids to the application names it adds
 * and finds each id by its name. After a name is deleted, looking it up throws a UserException of
 * type NO_APP.
 */
package com.lanrenor.server.userManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanrenor.server.session.user.UserException;

import org.junit.Before;
import org.junit.Test;

/**
 * Applications in MariaDB, through MySqlApplicationLogger.
 */
public class MySqlApplicationLoggerTest {

	private MySqlApplicationLogger logger;

	@Before
	public void setUp() throws Exception {
		logger = new MySqlApplicationLogger(MariaDbTestDatabase.freshTables());
	}

	@Test
	public void anAddedApplicationIsFoundByNameUntilDeleted() throws Exception {
		int first = logger.addApplication("First");
		int second = logger.addApplication("Second");
		assertTrue(first > 0 && second != first);
		assertEquals(second, logger.getApplication("Second"));
		assertEquals(first, logger.getApplication("First"));

		// deleteApplication returns the number of rows it removed, which is 1 for one name.
		assertEquals(1, logger.deleteApplication("First"));
		try {
			logger.getApplication("First");
			fail("a deleted application was found");
		}
		catch(UserException e) {
			assertEquals(UserException.NO_APP, e.getType());
		}
	}
}
