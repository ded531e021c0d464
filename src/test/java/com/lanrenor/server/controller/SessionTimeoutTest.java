package com.lanrenor.server.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrenor.server.TestServer;
import com.lanrenor.server.licensing.LicenseManager;
import com.lanrenor.server.proxy.EndCallInterface;
import com.lanrenor.server.session.CallEndAPI;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * A call the voice browser abandons ends after the session timeout of its application
 * (the smallest the settings take, one minute; the timeout manager looks every 30
 * seconds), and its session goes after the session invalidation delay.
 */
public class SessionTimeoutTest {

	/**
	 * The server creates EndCall by class name and runs it on its own thread, so results go
	 * through this static, synchronized list.
	 */
	static final List<String> ended = Collections.synchronizedList(new ArrayList<String>());

	/** Notes how the call ended. */
	public static class EndCall implements EndCallInterface {
		public void onEndCall(CallEndAPI api) {
			// Records how the call ended, its result and the thread, separated by spaces. The test
			// checks the prefix and the thread name.
			ended.add(api.getHowCallEnded() + " " + api.getCallResult() + " " + Thread.currentThread().getName());
		}
	}

	@Test
	public void abandonedCallEndsAfterTheSessionTimeout() throws Exception {
		TestServer server = TestServer.get();
		Path apps = server.getHome().toPath().resolve("applications");
		TestServer.copy(apps.resolve("HelloWorld"), apps.resolve("Timeout"));
		Path settings = apps.resolve("Timeout/data/application/settings.xml");
		String xml = new String(Files.readAllBytes(settings), StandardCharsets.UTF_8);
		// session_timeout 1 is one minute. The on_end_call endpoint goes just before the closing
		// application tag, so the copy calls EndCall when a call ends.
		xml = xml.replaceAll("<session_timeout>\\d+</session_timeout>", "<session_timeout>1</session_timeout>")
				.replace("</application>", "\t<endpoints>\n\t\t<on_end_call class=\"" + EndCall.class.getName()
						+ "\"/>\n\t</endpoints>\n</application>");
		Files.write(settings, xml.getBytes(StandardCharsets.UTF_8));
		admin("appdeploy Timeout");

		// the session goes one second after the end of the call instead of 30, to keep the test short
		int invalidationDelay = GlobalConfigLoader.sessionInvalidationDelay;
		GlobalConfigLoader.sessionInvalidationDelay = 1;
		try {
			LicenseManager licenses = LicenseManager.getInstance();
			int portsBefore = licenses.getPortsInUse();
			TestServer.Client browser = server.newClient();
			long start = System.currentTimeMillis();
			assertTrue(browser.post("/Server", "application", "Timeout").contains("caller_name"));
			assertEquals(portsBefore + 1, licenses.getPortsInUse());

			// the browser says no more
			while (ended.isEmpty() && System.currentTimeMillis() - start < 100000)
				Thread.sleep(200);
			// Exactly one end of call, and it comes from the timeout.
			assertEquals(1, ended.size());
			assertTrue(ended.get(0), ended.get(0).startsWith("app_session_complete timeout "));
			// the end of call class runs on the time-out pool, not on a request
			assertTrue(ended.get(0), ended.get(0).contains("Time-out EndCallRunner"));
			// The end cannot come before the one minute timeout (60000 ms). The 100 s wait above
			// allows for the 30 s check interval on top.
			assertTrue(System.currentTimeMillis() - start >= 60000);
			assertEquals(portsBefore, licenses.getPortsInUse());

			// until the session goes, a late request of the browser only gets a hang up
			String page = browser.post("/Server", "caller_name", "Bob", "lanrenor_vxmlLog", "");
			// Late requests keep getting status 200 until the one second invalidation delay has
			// passed. The 130 s limit stops the loop if the session never goes.
			while (browser.getStatus() == 200 && System.currentTimeMillis() - start < 130000) {
				assertTrue(page, page.contains("<disconnect") && !page.contains("caller_name"));
				Thread.sleep(1000);
				page = browser.post("/Server", "lanrenor_vxmlLog", "");
			}
			// then there is no call any more
			assertEquals(400, browser.getStatus());
		} finally {
			// The delay is static and shared by the whole server, so it is put back even when an
			// assertion fails.
			GlobalConfigLoader.sessionInvalidationDelay = invalidationDelay;
			admin("appdelete Timeout nocountdown");
		}
	}

	private static String admin(String command) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new Admin().executeCommand(out, command);
		return out.toString("UTF-8");
	}
}
