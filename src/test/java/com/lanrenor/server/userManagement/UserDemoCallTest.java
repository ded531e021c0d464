package com.lanrenor.server.userManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanrenor.server.TestServer;
import com.lanrenor.server.controller.LanrenorServerConfiguration;
import com.lanrenor.server.session.ActionElementData;
import com.lanrenor.server.voiceElement.ActionElementBase;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.stream.Stream;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Calls through the started server to UserDemo, the sample application with user
 * management on MariaDB (its DataSource from the webapp's JNDI): each call counts
 * its ANI when it starts and leaves its call record, with the flags set during
 * the call, when it ends.
 */
public class UserDemoCallTest {

	private static final String APP = "UserDemo";
	private static final String DNIS = "8005550199";

	private static TestServer server;
	private static DataSource ds;

	@BeforeClass
	public static void start() throws Exception {
		// the server deploys UserDemo on an empty database: the deploy makes the tables
		ds = MariaDbTestDatabase.noTables();
		server = TestServer.get();
	}

	/** An action element of a test application: it sets its flag. */
	public static class SetFlag extends ActionElementBase {
		/**
		 * Public and static so that the server can create it from the class name written into the
		 * callflow.
		 */
		@Override
		public void doAction(String name, ActionElementData actionData) {
			actionData.setFlag();
		}
	}

	/* Runs a call of the application from the ANI, to the page that returns. */
	private static String call(String app, String ani) throws Exception {
		// A new client per call, so each call is its own session.
		TestServer.Client browser = server.newClient();
		// The first request starts the call with its ANI and DNIS; the later ones post the form
		// values back, the last getting the page with the return.
		browser.post("/Server", "application", app, "_ani", ani, "_dnis", DNIS);
		browser.post("/Server", "caller_name", "Bob", "lanrenor_vxmlLog", "");
		return browser.post("/Server", "lanrenor_vxmlLog", "");
	}

	/*
	 * An administration command, through the administration port: its thread, started
	 * by the web application, finds the DataSource in the application's JNDI.
	 */
	private static String admin(String command) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (Socket socket = new Socket("127.0.0.1", server.getAdminPort())) {
			socket.getOutputStream().write((command + "\n").getBytes(StandardCharsets.UTF_8));
			InputStream in = socket.getInputStream();
			// A byte 255 ends the reply just as the end of the stream does.
			for (int b = in.read(); b != -1 && b != 255; b = in.read())
				out.write(b);
		}
		return out.toString("UTF-8");
	}

	private static void update(String sql) throws Exception {
		try (Connection conn = ds.getConnection(); Statement s = conn.createStatement()) {
			s.executeUpdate(sql);
		}
	}

	@Test
	public void callsLeaveTheirRecordsAndCountTheirAni() throws Exception {
		String ani = "6175550142";
		int appId = LanrenorServerConfiguration.get(APP).getAppId().intValue();

		// Two calls from the same ANI.
		assertTrue(call(APP, ani).contains("<return namelist=\"caller_name\""));
		assertTrue(call(APP, ani).contains("<return namelist=\"caller_name\""));

		try (Connection conn = ds.getConnection(); Statement s = conn.createStatement()) {
			// One row for the ANI with call_count 2: the second call counted into the row of the
			// first.
			ResultSet count = s.executeQuery("SELECT app_id, call_count, last_call FROM users_by_ani WHERE ani = '" + ani + "'");
			assertTrue(count.next());
			assertEquals(appId, count.getInt("app_id"));
			assertEquals(2, count.getInt("call_count"));
			Timestamp lastCall = count.getTimestamp("last_call");
			assertFalse(count.next());

			ResultSet calls = s.executeQuery("SELECT * FROM sessions WHERE ani = '" + ani + "' ORDER BY call_id");
			Timestamp lastStart = null;
			for (int i = 0; i < 2; i++) {
				assertTrue(calls.next());
				assertEquals(appId, calls.getInt("app_id"));
				assertEquals(DNIS, calls.getString("dnis"));
				// Taken from the ANI: 6175550142 gives area code 617 and exchange 555.
				assertEquals("617", calls.getString("area_code"));
				assertEquals("555", calls.getString("exchange"));
				assertNull(calls.getString("source"));
				// getInt gives 0 for NULL, so wasNull tells a missing uid apart.
				calls.getInt("uid");
				assertTrue(calls.wasNull());
				lastStart = calls.getTimestamp("start_time");
				// The end may equal the start but never come before it.
				assertFalse(lastStart.after(calls.getTimestamp("end_time")));
			}
			assertFalse(calls.next());
			// the ANI was last counted at the start of the second call
			assertEquals(lastStart, lastCall);

			ResultSet flags = s.executeQuery("SELECT COUNT(*) FROM flags f JOIN sessions c ON f.call_id = c.call_id"
					+ " WHERE c.ani = '" + ani + "'");
			flags.next();
			// UserDemo sets no flag, so none is stored.
			assertEquals(0, flags.getInt(1));
		}
	}

	@Test
	public void flagSetDuringTheCallIsInItsRecord() throws Exception {
		// a copy of UserDemo with an action element setting its flag between Start and Return
		Path apps = server.getHome().toPath().resolve("applications");
		TestServer.copy(apps.resolve(APP), apps.resolve("UserDemoFlag"));
		Path callflow = apps.resolve("UserDemoFlag/data/application/callflow.xml");
		String xml = new String(Files.readAllBytes(callflow), StandardCharsets.UTF_8);
		// replaceFirst reads its first argument as a regex; this one holds no special characters.
		// The first transition to Return now goes to Flag, whose definition is put before Return's
		// and exits to Return.
		xml = xml.replaceFirst("<next_element>Return</next_element>", "<next_element>Flag</next_element>")
				.replace("<element_def name=\"Return\">", "<element_def name=\"Flag\">\n\t\t<action class=\""
						+ SetFlag.class.getName() + "\"/>\n\t\t<exit_state name=\"done\">\n\t\t\t"
						+ "<next_element>Return</next_element>\n\t\t</exit_state>\n\t</element_def>\n"
						+ "\t<element_def name=\"Return\">");
		Files.write(callflow, xml.getBytes(StandardCharsets.UTF_8));
		String ani = "6175550143";
		// The copy is deployed through the administration port; the delete sits in finally so that
		// a failed call still removes it.
		admin("appdeploy UserDemoFlag");
		try {
			assertTrue(call("UserDemoFlag", ani).contains("<return namelist=\"caller_name\""));
		} finally {
			admin("appdelete UserDemoFlag nocountdown");
		}

		try (Connection conn = ds.getConnection(); Statement s = conn.createStatement()) {
			ResultSet flags = s.executeQuery("SELECT f.flag_name, f.flag_time, c.start_time, c.end_time"
					+ " FROM flags f JOIN sessions c ON f.call_id = c.call_id WHERE c.ani = '" + ani + "'");
			assertTrue(flags.next());
			assertEquals("Flag", flags.getString("flag_name"));
			// The flag time falls within the call, ends included.
			assertFalse(flags.getTimestamp("flag_time").before(flags.getTimestamp("start_time")));
			assertFalse(flags.getTimestamp("flag_time").after(flags.getTimestamp("end_time")));
			assertFalse(flags.next());
		}
	}

	@Test
	public void callGoesOnWhenTheDatabaseFails() throws Exception {
		String ani = "6175550144";
		// Without these two tables, both counting the ANI and writing the call record fail, yet
		// the call has to return; the finally puts them back for the tests that follow.
		update("RENAME TABLE users_by_ani TO users_by_ani_away, sessions TO sessions_away");
		try {
			assertTrue(call(APP, ani).contains("<return namelist=\"caller_name\""));
		} finally {
			update("RENAME TABLE users_by_ani_away TO users_by_ani, sessions_away TO sessions");
		}

		// both failures went to the application's error log
		StringBuilder errors = new StringBuilder();
		// Every file under the logs folder is read, so the test does not depend on the error log's
		// file name.
		try (Stream<Path> logs = Files.walk(server.getHome().toPath().resolve("applications/" + APP + "/logs"))) {
			// The cast lets the Stream's iterator serve a for-each loop.
			for (Path log : (Iterable<Path>) logs::iterator)
				if (Files.isRegularFile(log))
					errors.append(new String(Files.readAllBytes(log), StandardCharsets.UTF_8));
		}
		assertTrue(errors.toString(), errors.indexOf("The call could not be counted in the user management database.") >= 0);
		assertTrue(errors.toString(),
				errors.indexOf("The call record could not be written to the user management database.") >= 0);
	}
}
