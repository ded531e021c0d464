/*
 * Drives calls against the shared test server as a voice browser would: each step is an HTTP post
 * to /Server, and the returned VoiceXML page is checked for the variables, audio and tags expected
 * at that point. One test follows a HelloWorld call through its start element, subflow and throw
 * handler, then waits for its session to go. The other tests check that an unhandled VoiceXML
 * error, or an unhandled exception in a deployed copy, plays the error audio and disconnects.
 * Applications are deployed and deleted with the Admin console commands.
 */
package com.lanrenor.server.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrenor.server.TestServer;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Calls through the started web application, as a voice browser makes them.
 */
public class CallTest {

	private static TestServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = TestServer.get();
	}

	/**
	 * Runs one console command and returns its output decoded as UTF-8; the callers here ignore
	 * the reply.
	 */
	private static String admin(String command) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new Admin().executeCommand(out, command);
		return out.toString("UTF-8");
	}

	@Test
	public void callRunsThroughTheSampleApplication() throws Exception {
		// The count is read before the call so the checks stay relative to any sessions that other
		// tests left open on this revision.
		InstanceCounter sessions = LanrenorServerConfiguration.get("HelloWorld").getInstanceCounter();
		int sessionsBefore = sessions.getInstanceCount();
		TestServer.Client browser = server.newClient();

		// The first request names the application and passes a call id and ANI; the reply is the
		// page that collects the start element's caller_name.
		String page = browser.post("/Server", "application", "HelloWorld", "callid", "call-1", "_ani", "5551234567");
		assertTrue(page, page.contains("<var name=\"caller_name\""));

		// the start element takes the parameter, then decision, subflow, throw and its handler run
		page = browser.post("/Server", "caller_name", "Bob", "lanrenor_vxmlLog", "");
		assertTrue(page, page.contains("lanrenor_start_form"));

		page = browser.post("/Server", "lanrenor_vxmlLog", "");
		assertTrue(page, page.contains("<return namelist=\"caller_name result\""));
		assertTrue(page, page.contains("Hello Bob, from Sub"));
		assertTrue(page, page.contains("<var name=\"caller_name\" expr=\"'Bob'\""));
		// Exactly one session more: the one this browser opened.
		assertEquals(sessionsBefore + 1, sessions.getInstanceCount());

		// the session goes after the invalidation delay (the timer looks every 30 seconds)
		long deadline = System.currentTimeMillis() + 90000;
		// Polls every 500 ms and stops as soon as the count drops; the 90 second deadline leaves
		// room for the delay plus several timer passes. The check uses <= because other sessions
		// may also go meanwhile.
		while (sessions.getInstanceCount() > sessionsBefore && System.currentTimeMillis() < deadline)
			Thread.sleep(500);
		assertTrue(sessions.getInstanceCount() <= sessionsBefore);
	}

	@Test
	public void voiceXmlErrorWithoutHandlerPlaysTheErrorAudio() throws Exception {
		TestServer.Client browser = server.newClient();
		browser.post("/Server", "application", "HelloWorld");
		// The error action carries a VoiceXML error type and message; HelloWorld has no handler
		// for it.
		String page = browser.post("/Server", "lanrenor_action", "error", "lanrenor_type", "error.badfetch",
				"lanrenor_message", "no document");
		assertTrue(page, page.contains("application_error.wav"));
		assertTrue(page, page.contains("<disconnect"));

		// the call has ended
		page = browser.post("/Server", "caller_name", "Bob", "lanrenor_vxmlLog", "");
		// After the disconnect, any further request gets only another disconnect, and no page
		// asking for caller_name.
		assertTrue(page, page.contains("<disconnect") && !page.contains("caller_name"));
	}

	@Test
	public void exceptionWithoutHandlerEndsTheCall() throws Exception {
		// a copy of the sample whose subflow does not handle the exception its throw element raises
		Path apps = server.getHome().toPath().resolve("applications");
		TestServer.copy(apps.resolve("HelloWorld"), apps.resolve("NoHandler"));
		Path subflow = apps.resolve("NoHandler/data/application/Sub/callflow.xml");
		String xml = new String(Files.readAllBytes(subflow), StandardCharsets.UTF_8);
		// With (?s) the dot also matches line breaks, so everything from the first <flow_root> to
		// the last </flow_root> is removed.
		Files.write(subflow, xml.replaceAll("(?s)<flow_root>.*</flow_root>", "").getBytes(StandardCharsets.UTF_8));
		admin("appdeploy NoHandler");
		try {
			TestServer.Client browser = server.newClient();
			browser.post("/Server", "application", "NoHandler");
			String page = browser.post("/Server", "caller_name", "Bob", "lanrenor_vxmlLog", "");
			assertTrue(page, page.contains("application_error.wav"));
			assertTrue(page, page.contains("<disconnect"));
		} finally {
			// Deleted without countdown so the copy goes at once, even when an assertion failed.
			admin("appdelete NoHandler nocountdown");
		}
	}
}
