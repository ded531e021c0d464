/*
 * Runs one call of the HelloWorld sample on the shared TestServer and checks that call's entries
 * in the activity log. The call carries a unique callid. From it, awaitCall finds the session's ID
 * among the lines of every other call logged in the same home. awaitCall polls for up to 10 s
 * until the session's last line records the end result, since the lines may not be there yet when
 * the last answer comes back.
 */
package com.lanrenor.logger.application.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrenor.server.TestServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The activity logger of the sample application, in the started server.
 */
public class ActivityLoggerTest {

	private static TestServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = TestServer.get();
	}

	@Test
	public void callLeavesItsActivityLog() throws Exception {
		// nanoTime makes the callid differ from every earlier call logged in the shared home, so
		// the search matches only this call.
		String callID = "activity-" + System.nanoTime();
		TestServer.Client browser = server.newClient();
		browser.post("/Server", "application", "HelloWorld", "callid", callID);
		browser.post("/Server", "caller_name", "Bob", "lanrenor_vxmlLog", "");
		// The third post is the one that must reach the page containing <return.
		String page = browser.post("/Server", "lanrenor_vxmlLog", "");
		assertTrue(page, page.contains("<return"));

		// element,category,action,value of each line of the call, once its end is logged
		List<String> entries = new ArrayList<String>();
		for (String line : awaitCall(callID)) {
			// With a limit of 3, split drops the first two fields and keeps everything after them
			// as one string, commas included; for example "S,T,Start,element,exit,done" gives
			// "Start,element,exit,done".
			entries.add(line.split(",", 3)[2]);
		}
		assertEquals(",start,newcall,", entries.get(0));
		int enterStart = entries.indexOf("Start,element,enter,");
		int exitStart = entries.indexOf("Start,element,exit,done");
		int exitReturn = entries.indexOf("Return,element,exit,done");
		// The check 0 < enterStart also fails when the entry is missing (-1), and each later index
		// must be larger, so each of the three entries must be present and they must come in this
		// order.
		assertTrue(entries.toString(), 0 < enterStart && enterStart < exitStart && exitStart < exitReturn);
		assertEquals(Arrays.asList(",end,how,app_session_complete", ",end,result,normal"),
				entries.subList(entries.size() - 2, entries.size()));
	}

	/*
	 * The lines of the session whose start has the parameter callid, once the
	 * result of its end is logged.
	 */
	private static List<String> awaitCall(String callID) throws Exception {
		File dir = new File(server.getHome(), "applications/HelloWorld/logs/ActivityLog");
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			List<String> all = new ArrayList<String>();
			// listFiles returns null if the ActivityLog folder does not exist, and the loop would
			// then throw NullPointerException.
			for (File file : dir.listFiles()) {
				all.addAll(Files.readAllLines(file.toPath()));
			}
			List<String> call = new ArrayList<String>();
			String session = null;
			for (String line : all) {
				if (session == null && line.contains(",start,parameter,callid=" + callID)) {
					// The session key keeps the first field and its comma, so that startsWith
					// below matches "12," but not "123,".
					session = line.substring(0, line.indexOf(',') + 1);
				}
			}
			for (String line : all) {
				if (session != null && line.startsWith(session)) {
					call.add(line);
				}
			}
			// Returns only when the session's last line holds the end result; an unfinished
			// session keeps the loop polling.
			if (!call.isEmpty() && call.get(call.size() - 1).contains(",end,result,")) {
				return call;
			}
			// After 10 s this fails with the lines found so far.
			assertTrue("the call " + callID + " was not logged to its end: " + call,
					System.currentTimeMillis() < deadline);
			Thread.sleep(100);
		}
	}
}
