/*
 * Sends administration commands one line per socket connection to the shared TestServer's admin
 * port and checks the text that comes back. The main test takes a copy of HelloWorld through
 * deploy, suspend, resume, server-wide suspend, update and delete. Real calls are placed in
 * between, and its steps must stay in order: oldCall, started after the resume, is the call that
 * holds one port through the server suspension and still hears the old configuration after the
 * update. The other tests check answers to unknown commands and names, and that a connection from
 * another address is refused.
 */
package com.lanrenor.server.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanrenor.server.TestServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The administration commands, sent as an administrator's script sends them: one
 * line on a socket to the administration port, the answer read up to the byte 255.
 */
public class AdminSocketTest {

	private static final String APP = "AdminSocketCopy";

	private static TestServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = TestServer.get();
	}

	/*
	 * Sends one command and reads the answer up to the byte 255 that ends it.
	 */
	private static String admin(String command) throws Exception {
		// Each command gets a fresh connection, which try-with-resources closes once the answer is
		// read.
		try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), server.getAdminPort())) {
			socket.getOutputStream().write((command + "\n").getBytes(StandardCharsets.US_ASCII));
			socket.getOutputStream().flush();
			InputStream in = socket.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			int b;
			// read returns a byte from 0 to 255, or -1 at the end of the stream; 255 ends the
			// answer and is not kept, and reaching -1 first fails the assertion.
			while ((b = in.read()) != 255) {
				assertTrue("the answer to '" + command + "' ended without the byte 255: " + answer, b != -1);
				answer.write(b);
			}
			return answer.toString("US-ASCII");
		}
	}

	private static void assertContains(String expected, String text) {
		assertTrue(text, text.contains(expected));
	}

	/*
	 * The row of the application in the global status: status, active callers, sessions ending.
	 */
	private static void assertStatusRow(String status, int active, int ending) throws Exception {
		String answer = admin("globalstatus");
		// (?m) makes ^ and $ match at each line, and \r? allows CRLF endings; for example
		// "AdminSocketCopy   Running   1   0" matches status Running, 1 active, 0 ending.
		assertTrue(answer, Pattern.compile("(?m)^" + APP + " +" + status + " +" + active + " +" + ending + "\r?$")
				.matcher(answer).find());
	}

	@Test
	public void applicationIsDeployedSuspendedResumedUpdatedAndDeleted() throws Exception {
		File applications = new File(server.getHome(), "applications");
		Path copy = new File(applications, APP).toPath();
		TestServer.copy(new File(applications, "HelloWorld").toPath(), copy);
		try {
			assertContains(APP, admin("globallist"));
			// A second deploy is reported as already deployed, and globallist, which listed the
			// copy before, no longer does.
			assertContains("Application '" + APP + "' has been loaded and is now running.", admin("appdeploy " + APP));
			assertContains("Application '" + APP + "' has already been deployed.", admin("appdeploy " + APP));
			assertFalse(admin("globallist").contains(APP));

			// suspended: a new call hears the suspended audio and hangs up
			assertContains("Application '" + APP + "' has been fully suspended.", admin("appsuspend " + APP + " nocountdown"));
			// The suspension is written to the application's status.xml as is_running="false".
			assertContains("is_running=\"false\"", new String(Files.readAllBytes(
					copy.resolve("data/application/status.xml")), StandardCharsets.UTF_8));
			String page = server.newClient().post("/Server", "application", APP, "callid", "admin-refused");
			assertContains("application_suspended.wav", page);
			assertContains("<disconnect", page);
			assertContains("- Application '" + APP + "' has been suspended.", admin("appstatus " + APP));
			assertStatusRow("Suspended", 0, 0);

			assertContains("Application '" + APP + "' has been resumed.", admin("appresume " + APP));
			TestServer.Client oldCall = server.newClient();
			// This call starts after the resume and stays open for the rest of the test; the later
			// counts and the update check rely on it.
			assertContains("caller_name", oldCall.post("/Server", "application", APP, "callid", "admin-old"));

			// the server suspended: new calls are refused, the call in progress goes on
			assertContains("The server has been suspended.", admin("globalsuspendall"));
			try {
				assertContains("application_suspended.wav",
						server.newClient().post("/Server", "application", APP, "callid", "admin-refused-2"));
				assertContains("*** The server has been suspended.", admin("globalstatus"));
				// Under the server-wide suspension, the call already in progress still gets its
				// next page.
				assertContains("lanrenor_start_form", oldCall.post("/Server", "caller_name", "Bob", "lanrenor_vxmlLog", ""));
			} finally {
				assertContains("The server has been resumed.", admin("globalrestoreall"));
			}

			// one call in progress: it takes a port
			assertEquals("1", admin("portsinuse"));
			assertEquals("1", admin("usersessions"));
			assertEquals("1", admin("concurrentCallersStatus"));
			int ports = Integer.parseInt(admin("licensePortsStatus"));
			// The available ports must be the licensed ports minus the one in use.
			assertEquals(String.valueOf(ports - 1), admin("availablePortsStatus"));
			assertContains("There are 1 active callers", admin("appstatus " + APP));
			assertStatusRow("Running", 1, 0);

			// an update: new calls get the new configuration, the call in progress keeps the old one
			Path subReturn = copy.resolve("data/configurations/Sub/SubReturn.xml");
			String xml = new String(Files.readAllBytes(subReturn), StandardCharsets.UTF_8);
			// Changing the text in SubReturn.xml lets the test tell callers on the new
			// configuration from callers on the old one.
			Files.write(subReturn, xml.replace(", from Sub<", ", from Sub revised<").getBytes(StandardCharsets.UTF_8));
			assertContains("Application '" + APP + "' has been updated for new callers.",
					admin("appupdate " + APP + " nocountdown"));
			TestServer.Client newCall = server.newClient();
			newCall.post("/Server", "application", APP, "callid", "admin-new");
			newCall.post("/Server", "caller_name", "Bob", "lanrenor_vxmlLog", "");
			assertContains("Hello Bob, from Sub revised", newCall.post("/Server", "lanrenor_vxmlLog", ""));
			// The apostrophe right after "from Sub" shows that oldCall still gets the text without
			// " revised".
			assertContains("Hello Bob, from Sub'", oldCall.post("/Server", "lanrenor_vxmlLog", ""));

			// both calls ended: their sessions wait for the invalidation delay
			assertEquals("0", admin("portsinuse"));
			// Both calls have returned, so no port is in use, but both sessions are still counted
			// as ending.
			assertStatusRow("Running", 0, 2);

			// the release waits for the sessions to end, then the application is gone
			String answer = admin("appdelete " + APP);
			assertContains("has been suspended while the remaining 2 open sessions finish", answer);
			assertContains("Application '" + APP + "' has been fully released from memory.", answer);
			assertFalse(admin("globalstatus").contains(APP));
			TestServer.Client late = server.newClient();
			late.post("/Server", "application", APP, "callid", "admin-late");
			// Once the copy is released, a new call for it is answered with HTTP 404.
			assertEquals(404, late.getStatus());
		} finally {
			// Cleanup deletes the application only if the server still knows it, then removes the
			// copied folder in either case.
			if (admin("appstatus " + APP).startsWith("- Application"))
				admin("appdelete " + APP + " nocountdown");
			deleteTree(copy);
		}
	}

	@Test
	public void unknownCommandOrApplicationIsAnswered() throws Exception {
		// An unknown command is answered with empty text.
		assertEquals("", admin("nosuchcommand"));
		assertEquals("Sorry, 'NoSuchApp' is not a valid application name.\r\n", admin("appsuspend NoSuchApp nocountdown"));
		assertEquals("Sorry, 'NoSuchApp' is not a valid application name.\r\n", admin("appresume NoSuchApp"));
		assertContains("Unable to deploy the application 'NoSuchApp'", admin("appdeploy NoSuchApp"));
	}

	@Test
	public void connectionFromAnotherHostIsRefused() throws Exception {
		// the server listens on 127.0.0.1; a peer at another address (127.0.0.2) is not the local host
		try (Socket socket = new Socket(InetAddress.getByName("127.0.0.1"), server.getAdminPort(),
				InetAddress.getByName("127.0.0.2"), 0)) {
			socket.getOutputStream().write("globalsuspendall\n".getBytes(StandardCharsets.US_ASCII));
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			InputStream in = socket.getInputStream();
			int b;
			// This answer has no 255 terminator, so it is read until the server closes the
			// connection.
			while ((b = in.read()) != -1)
				answer.write(b);
			assertEquals("Connection cannot be established from remote host\n", answer.toString("US-ASCII"));
		}
		// The suspend command sent over the refused connection must not have taken effect.
		assertFalse(admin("globalstatus").contains("suspended"));
	}

	private static void deleteTree(Path root) throws Exception {
		if (!Files.exists(root))
			return;
		try (Stream<Path> files = Files.walk(root)) {
			// Reverse order deletes each file and subfolder before the folder that holds it, which
			// Files.delete requires, since it cannot delete a folder that is not empty.
			for (Path file : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator)
				Files.delete(file);
		}
	}
}
