/*
 * Checks how calls beyond the licensed ports are handled, using LicenseManager counters. fillPorts
 * opens HelloWorld calls until every port is taken; further callers then get an on hold page that
 * asks again through a root document request, which retryPath extracts. One test frees a port and
 * sees the held call admitted; the other holds callers up to the on hold limit and sees the next
 * one refused. Every client goes into a list, and hangUp ends them all in finally, so later tests
 * find the ports and hold count free again.
 */
package com.lanrenor.server.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrenor.server.TestServer;
import com.lanrenor.server.licensing.LicenseManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Calls beyond the licensed ports (evaluation mode: 30) wait on hold, as long as
 * the on hold limit allows.
 */
public class OnHoldTest {

	/**
	 * group(1) is the request path after "/CVP", from /Server up to the closing quote: it must
	 * carry lanrenor_root=true and end with lanrenor_busy and a number.
	 */
	private static final Pattern RETRY = Pattern.compile("\"/CVP(/Server\\?lanrenor_root=true[^\"]*lanrenor_busy=\\d+)\"");

	private static TestServer server;

	private static LicenseManager licenses;

	@BeforeClass
	public static void start() throws Exception {
		server = TestServer.get();
		licenses = LicenseManager.getInstance();
	}

	@Test
	public void callOnHoldIsAdmittedWhenAPortFrees() throws Exception {
		List<TestServer.Client> calls = new ArrayList<TestServer.Client>();
		try {
			fillPorts(calls);

			TestServer.Client held = server.newClient();
			calls.add(held);
			String page = held.post("/Server", "application", "HelloWorld", "callid", "held-1");
			// The first answer for a held caller plays the initial on hold audio and counts one
			// held session.
			assertTrue(page, page.contains("initial_on_hold.wav"));
			assertEquals(1, licenses.getOnHoldSessions());

			// no port yet: the on hold audio plays again
			page = held.post(retryPath(page));
			assertTrue(page, page.contains("main_on_hold.wav"));
			assertTrue(page, page.contains("lanrenor_busy=1"));

			// The oldest call is taken out of the list before hanging up, so finally does not hang
			// it up a second time.
			calls.remove(0).post("/Server", "lanrenor_action", "custom_disconnect");
			page = held.post(retryPath(page));
			// The held call now starts the application; it left the hold count and took the freed
			// port, so ports are full again.
			assertTrue(page, page.contains("<var name=\"caller_name\""));
			assertEquals(0, licenses.getOnHoldSessions());
			assertEquals(licenses.getNumberOfPorts(), licenses.getPortsInUse());

			held.post("/Server", "caller_name", "Ann", "lanrenor_vxmlLog", "");
			page = held.post("/Server", "lanrenor_vxmlLog", "");
			assertTrue(page, page.contains("Hello Ann, from Sub"));
		} finally {
			hangUp(calls);
		}
	}

	@Test
	public void callPastTheOnHoldLimitIsRefused() throws Exception {
		List<TestServer.Client> calls = new ArrayList<TestServer.Client>();
		try {
			fillPorts(calls);
			// Each new caller is held until the hold count reaches the maximum.
			while (licenses.getOnHoldSessions() < licenses.getMaxOnHoldSessions()) {
				TestServer.Client held = server.newClient();
				calls.add(held);
				assertTrue(held.post("/Server", "application", "HelloWorld").contains("initial_on_hold.wav"));
			}

			// One caller past the limit gets the error audio and a disconnect, and the hold count
			// does not change.
			String page = server.newClient().post("/Server", "application", "HelloWorld");
			assertTrue(page, page.contains("application_error.wav"));
			assertTrue(page, page.contains("<disconnect"));
			assertEquals(licenses.getMaxOnHoldSessions(), licenses.getOnHoldSessions());
		} finally {
			hangUp(calls);
		}
		// Checked after all calls are hung up, including the held ones.
		assertEquals(0, licenses.getOnHoldSessions());
	}

	private static void fillPorts(List<TestServer.Client> calls) throws Exception {
		// Opens calls until ports in use reach the licensed count; each must start the
		// application, so none is held.
		while (licenses.getPortsInUse() < licenses.getNumberOfPorts()) {
			TestServer.Client call = server.newClient();
			calls.add(call);
			String page = call.post("/Server", "application", "HelloWorld");
			assertTrue(page, page.contains("<var name=\"caller_name\""));
		}
	}

	private static void hangUp(List<TestServer.Client> calls) throws Exception {
		// custom_disconnect ends each call, whether it was admitted or held.
		for (TestServer.Client call : calls)
			call.post("/Server", "lanrenor_action", "custom_disconnect");
	}

	/**
	 * @return the path of the root document request that the on hold page makes
	 */
	private static String retryPath(String page) {
		Matcher retry = RETRY.matcher(page);
		assertTrue(page, retry.find());
		// In the page the ampersands are escaped as &amp;; they are restored so the path can be
		// posted as a request.
		return retry.group(1).replace("&amp;", "&");
	}
}
