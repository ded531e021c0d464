/*
 * Deploys UserDemo through LanrenorServerConfiguration and checks the tables, the applications row
 * and the UserAPI it provides. The DataSource is bound once per class; each test then starts from
 * a new copy of src/main/home and a database with no tables, and destroys the configuration
 * afterwards. Deploying twice must keep the same app id and one applications row, and a user is
 * followed through UserAPI from add to delete.
 */
package com.lanrenor.server.userManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanrenor.server.TestServer;
import com.lanrenor.server.controller.DirectoryStructure;
import com.lanrenor.server.controller.LanrenorServerConfiguration;
import com.lanrenor.server.session.user.User;
import com.lanrenor.server.session.user.UserAPI;
import com.lanrenor.server.session.user.UserException;
import com.lanrenor.server.session.user.UserQuery;

import java.io.File;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.eclipse.jetty.plus.jndi.Resource;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Deploys UserDemo, the sample application with user management on MariaDB, in a
 * copy of the server home, its DataSource bound in Jetty's JNDI as
 * java:comp/env/jdbc/lanrenor as the webapp's jetty-env.xml binds it; then uses
 * the users of the application through UserAPI.
 */
public class MySqlUserManagementDeployTest {

	/**
	 * The name is both the configuration key and the expected application_name in the applications
	 * table.
	 */
	private static final String APP = "UserDemo";

	/**
	 * Gives each test its own home folder, which is removed afterwards.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private DataSource ds;

	@BeforeClass
	public static void bindDataSource() throws Exception {
		// java:comp/env and the resource in it, as Jetty makes them for the web application
		((Context)new InitialContext().lookup("java:comp")).createSubcontext("env");
		// The name is "jdbc/" plus the test database's JNDI name, and it is bound inside the env
		// context created above.
		String name = "jdbc/" + MariaDbTestDatabase.JNDI_NAME;
		new Resource(name, MariaDbTestDatabase.dataSource()).bindToENC(name);
	}

	@Before
	public void createHome() throws Exception {
		// The home is copied before DirectoryStructure.initialize, so the server reads the copy
		// and the source tree is left untouched.
		File home = temp.newFolder("home");
		TestServer.copy(Paths.get("src/main/home"), home.toPath());
		DirectoryStructure.initialize(home.getPath());
		// With no tables present, the deploy itself has to create them.
		ds = MariaDbTestDatabase.noTables();
	}

	@After
	public void release() {
		// Destroys the configuration so the next test's initialize starts from nothing.
		LanrenorServerConfiguration.destroy(APP);
	}

	@Test
	public void deployCreatesTheTablesAndRegistersTheApplicationOnce() throws Exception {
		LanrenorServerConfiguration.initialize(APP, 1);
		Integer appId = LanrenorServerConfiguration.get(APP).getAppId();
		assertNotNull(appId);

		TreeSet<String> tables = new TreeSet<String>();
		Connection conn = ds.getConnection();
		try {
			// All table names are listed and lowercased so the comparison does not depend on the
			// server's case; the TreeSet sorts them, which fixes the order of the expected string.
			ResultSet found = conn.getMetaData().getTables(null, null, null, null);
			while (found.next())
				tables.add(found.getString("TABLE_NAME").toLowerCase());
			assertEquals("[applications, flags, sessions, user_phone, users, users_by_ani]", tables.toString());

			// an update finds the tables and the application already there
			LanrenorServerConfiguration.initialize(APP, 0);
			// The id stays the same and applications holds exactly one row, so a second initialize
			// does not register the application again.
			assertEquals(appId, LanrenorServerConfiguration.get(APP).getAppId());
			ResultSet apps = conn.createStatement().executeQuery("SELECT app_id, application_name FROM applications");
			assertTrue(apps.next());
			assertEquals(appId.intValue(), apps.getInt(1));
			assertEquals(APP, apps.getString(2));
			assertTrue(!apps.next());
		}
		finally {
			conn.close();
		}
	}

	@Test
	public void userApiAddsFindsUpdatesAndDeletesAUser() throws Exception {
		LanrenorServerConfiguration.initialize(APP, 1);
		UserAPI api = new UserAPI(APP);
		// Every field is set, so the read-back can check values such as the birthday 19800229 and
		// custom1 c1.
		User pat = new User(null, "ext-1", "acct-1", "1234", "Pat", "19800229", "02139", "female", "123456789",
							"US", "en", new ArrayList(Arrays.asList("6175550100", "6175550101")), "c1", null, null, null);
		api.addUser(pat);
		// addUser sets the uid on the User object that was passed in.
		int uid = pat.getUid().intValue();

		UserQuery byName = new UserQuery();
		byName.setNameConstraint("Pat");
		ArrayList found = api.getUsers(byName);
		assertEquals(1, found.size());
		User read = (User) found.get(0);
		assertEquals(uid, read.getUid().intValue());
		assertEquals("19800229", read.getBirthday());
		assertEquals("c1", read.getCustom1());
		// The creation date was not given here but is filled in when the user is read.
		assertNotNull(read.getCreationDate());
		assertEquals(Arrays.asList("6175550100", "6175550101"), read.getPhoneNumbers());

		UserQuery byPhone = new UserQuery();
		byPhone.addPhoneNumberConstraint("6175550101");
		assertEquals(1, api.getNumUsers(byPhone));

		read.setName("Sam");
		// The number is removed from the read user's own list; after updateUser the phone query
		// must match nobody.
		read.getPhoneNumbers().remove("6175550101");
		api.updateUser(read);
		User updated = api.getUser(uid);
		assertEquals("Sam", updated.getName());
		assertEquals(Arrays.asList("6175550100"), updated.getPhoneNumbers());
		assertEquals(0, api.getNumUsers(byPhone));

		api.deleteUser(uid);
		assertNull(api.getUser(uid));
		try {
			// A second delete of the same uid throws NO_USER instead of passing silently.
			api.deleteUser(uid);
			fail("a deleted user was deleted again");
		}
		catch (UserException e) {
			assertEquals(UserException.NO_USER, e.getType());
		}
	}
}
