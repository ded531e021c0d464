/*
 * Runs the debugger end to end against the shared test server. Each test starts the debugger
 * agent, then drives breakpoints and stepping by posting XML operations to the breakpoint REST
 * endpoint, and reads the call state back by polling. A browser call runs on one background
 * thread, so the test thread can keep polling while that call is parked at a breakpoint. The
 * call's Future completes only after RESUME_BREAKPOINT. Teardown clears breakpoints on the main
 * and "Sub" flows, resumes anything parked and stops the agent, and one test also checks through a
 * JMX client the order in which elements were entered.
 */
package com.lanrenor.server.debugger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanrenor.server.TestServer;
import com.lanrenor.server.controller.GlobalConfigLoader;
import com.lanrenor.server.controller.LanrenorServerConfiguration;
import com.lanrenor.server.debugger.activity.elemententer.ElementEnterActivityRemote;
import com.lanrenor.server.debugger.api.impl.BreakpointStateManager;
import com.lanrenor.server.debugger.api.impl.Request;
import com.lanrenor.server.debugger.api.model.Breakpoint;
import com.lanrenor.server.debugger.api.model.Operation;
import com.lanrenor.server.debugger.api.util.APIUtilities;
import com.lanrenor.server.logger.EventFactory;
import com.lanrenor.server.xml.CallFlow;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The debugger on the started server: the agent is started in the test (the shared
 * server runs outside debug mode), breakpoints are set through the REST API at
 * /CVP/rest/breakpoint and the activity beans are read through the JMX connector.
 */
public class DebuggerTest {

	private static final String APP = "HelloWorld";

	private TestServer server;
	private final HttpClient http = HttpClient.newHttpClient();
	/**
	 * There is a single worker, so at most one browser call runs in the background. shutdownNow in
	 * teardown interrupts it if it is still blocked.
	 */
	private final ExecutorService browserThread = Executors.newSingleThreadExecutor();
	/**
	 * Teardown stops the agent only while this is true. A test that stops the agent itself clears
	 * it, so stop is not called a second time.
	 */
	private boolean started;

	@Before
	public void startDebugger() throws Exception {
		server = TestServer.get();
		// the registry of the test before lets go of its port a moment after the agent stops
		long deadline = System.currentTimeMillis() + 5000;
		while (!registryPortFree() && System.currentTimeMillis() < deadline)
			Thread.sleep(20);
		DebuggerAgent.getInstance().start();
		started = true;
	}

	@After
	public void stopDebugger() throws Exception {
		try {
			// The top-level flow is held under the name "", although REST operations address it as
			// "main".
			for (String flowName : new String[] { "", "Sub" }) {
				CallFlow flow = LanrenorServerConfiguration.get(APP).getCallFlow(flowName);
				for (Breakpoint breakpoint : flow.getBreakpoints().values())
					flow.unsetBreakpoint(breakpoint);
			}
			// nothing stays parked
			BreakpointStateManager.getInstance().handleResumeBreakpoint();
			browserThread.shutdownNow();
		} finally {
			if (started)
				DebuggerAgent.getInstance().stop();
		}
	}

	private static boolean registryPortFree() {
		// Binding succeeds only while nothing else holds the port. try-with-resources releases it
		// at once, so the agent can bind it next.
		try (ServerSocket socket = new ServerSocket(GlobalConfigLoader.debuggerPort)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Posts a raw operation and requires HTTP 200. Debugger-level refusals therefore come back as
	 * the trimmed body text, such as "failure", not as a status code.
	 */
	private String command(String xml) throws Exception {
		HttpRequest request = HttpRequest.newBuilder(URI.create(server.url("/rest/breakpoint")))
				.header("Content-Type", "application/xml").POST(HttpRequest.BodyPublishers.ofString(xml)).build();
		HttpResponse<String> response = http.send(request, HttpResponse.BodyHandlers.ofString());
		assertEquals(200, response.statusCode());
		return response.body().trim();
	}

	/**
	 * Wraps one breakpoint in an operation. Application, subflow and element names are placed
	 * directly into XML attributes.
	 */
	private String toggle(String command, String application, String subflow, String element) throws Exception {
		return command("<operation command=\"" + command + "\"><breakpoint applicationName=\"" + application
				+ "\" subflowName=\"" + subflow + "\" elementName=\"" + element + "\"/></operation>");
	}

	/**
	 * The POLL answer is unmarshalled into an Operation and wrapped in a Request, so its fields
	 * can be read by parameter name.
	 */
	private Request poll() throws Exception {
		return new Request(APIUtilities.unmarshall(command("<operation command=\"POLL\"/>"), Operation.class,
				"application/xml"));
	}

	/**
	 * @return the answer to POLL once a call is parked at the element given
	 */
	private Request awaitSuspended(String elementName) throws Exception {
		Request status = poll();
		long deadline = System.currentTimeMillis() + 20000;
		// Keeps polling until the status is "suspended" and the element matches, every 100 ms for
		// up to 20 s. The asserts afterwards report the last answer seen if time runs out.
		while (!("suspended".equals(status.getParameterValue("status"))
				&& elementName.equals(status.getParameterValue("elementName")))
				&& System.currentTimeMillis() < deadline) {
			Thread.sleep(100);
			status = poll();
		}
		assertEquals("suspended", status.getParameterValue("status"));
		assertEquals(elementName, status.getParameterValue("elementName"));
		return status;
	}

	@Test
	public void callParksAtBreakpointUntilResumedAndJmxSeesItsElements() throws Exception {
		DebuggerClient jmx = DebuggerClient.getInstance();
		// The JMX client connects on the same port as the debugger agent.
		jmx.setPort(GlobalConfigLoader.debuggerPort);
		jmx.openConnection();
		try {
			ElementEnterActivityRemote elementEnter = new ElementEnterActivityRemote();
			// Counting from this snapshot keeps element events left by earlier tests out of the
			// checks.
			int before = elementEnter.getEventCount();

			assertEquals("success", toggle("SET_BREAKPOINT", APP, "main", "Route"));
			final TestServer.Client browser = server.newClient();
			// This first post only starts the call and returns at once. The next post reaches
			// Route and blocks, so it is sent from the background thread.
			browser.post("/Server", "application", APP, "callid", "debugger-1");
			Future<String> parked = browserThread
					.submit(() -> browser.post("/Server", "caller_name", "Bob", "lanrenor_vxmlLog", ""));

			Request status = awaitSuspended("Route");
			assertEquals(APP, status.getParameterValue("applicationName"));
			assertEquals("", status.getParameterValue("subflowName"));
			assertFalse(parked.isDone());
			// While parked, the call has not entered Route, so the breakpoint halts the call
			// before the element is entered.
			assertFalse(entered(elementEnter, before).contains("Route"));

			assertEquals("success", command("<operation command=\"RESUME_BREAKPOINT\"/>"));
			assertTrue(parked.get(20, TimeUnit.SECONDS).contains("lanrenor_start_form"));
			assertEquals("running", poll().getParameterValue("status"));
			// The post after the resumed response finishes the call through the subflow.
			assertTrue(browser.post("/Server", "lanrenor_vxmlLog", "").contains("Hello Bob, from Sub"));

			List<String> entered = entered(elementEnter, before);
			assertEquals("Start", entered.get(0));
			assertTrue(entered.toString(), entered.indexOf("Route") > 0);
			assertTrue(entered.toString(), entered.indexOf("SubStart") > entered.indexOf("Route"));
			// Expected order: Start first, Route after it, SubStart after Route, and Return last.
			assertEquals("Return", entered.get(entered.size() - 1));
		} finally {
			jmx.closeConnection();
		}
	}

	/**
	 * @return the elements entered since the event index given, read through the JMX connector
	 */
	private static List<String> entered(ElementEnterActivityRemote elementEnter, int from) {
		// Returns an empty list when no event has been added since from.
		List<String> names = new ArrayList<String>();
		int count = elementEnter.getEventCount();
		for (int i = from; i < count; i++) {
			// loadData positions the bean on event i, and getCurrentElement then reads that
			// event's element.
			elementEnter.loadData(i);
			names.add(elementEnter.getCurrentElement());
		}
		return names;
	}

	@Test
	public void stepOverAtSubflowCallStopsAfterTheSubflow() throws Exception {
		// CallSub is the main-flow element that enters the subflow.
		assertEquals("success", toggle("SET_BREAKPOINT", APP, "main", "CallSub"));
		final TestServer.Client browser = server.newClient();
		browser.post("/Server", "application", APP, "callid", "debugger-3");
		Future<String> parked = browserThread
				.submit(() -> browser.post("/Server", "caller_name", "Bob", "lanrenor_vxmlLog", ""));
		awaitSuspended("CallSub");

		assertEquals("success", command("<operation command=\"STEP_OVER\"/>"));
		// not SubStart, the first element of the subflow
		assertEquals("", awaitSuspended("Return").getParameterValue("subflowName"));

		assertEquals("success", command("<operation command=\"RESUME_BREAKPOINT\"/>"));
		assertTrue(parked.get(20, TimeUnit.SECONDS).contains("lanrenor_start_form"));
	}

	@Test
	public void unsetBreakpointLetsCallsPass() throws Exception {
		assertEquals("success", toggle("SET_BREAKPOINT", APP, "Sub", "Raise"));
		// Setting and then unsetting both succeed. The second unset fails because no breakpoint is
		// left on Raise.
		assertEquals("success", toggle("UNSET_BREAKPOINT", APP, "Sub", "Raise"));
		assertEquals("failure", toggle("UNSET_BREAKPOINT", APP, "Sub", "Raise"));

		final TestServer.Client browser = server.newClient();
		// The whole call runs in the background, so a call that wrongly parks surfaces as a
		// timeout on get rather than a hung test thread.
		Future<String> call = browserThread.submit(() -> {
			browser.post("/Server", "application", APP, "callid", "debugger-2");
			browser.post("/Server", "caller_name", "Ann", "lanrenor_vxmlLog", "");
			return browser.post("/Server", "lanrenor_vxmlLog", "");
		});
		assertTrue(call.get(20, TimeUnit.SECONDS).contains("Hello Ann, from Sub"));
	}

	@Test
	public void breakpointOnUnknownElementOrApplicationIsRefused() throws Exception {
		assertEquals("failure", toggle("SET_BREAKPOINT", APP, "main", "NoSuchElement"));
		assertEquals("failure", toggle("SET_BREAKPOINT", "NoSuchApp", "main", "Route"));
		// Refused requests leave the main flow with no breakpoints.
		assertTrue(LanrenorServerConfiguration.get(APP).getCallFlow("").getBreakpoints().isEmpty());
	}

	@Test
	public void outsideDebugModeRequestsAnswerFailure() throws Exception {
		// The agent is stopped inside the test, and started is cleared so teardown does not stop
		// it again.
		DebuggerAgent.getInstance().stop();
		started = false;
		assertFalse(EventFactory.isDebugMode());

		// With the agent stopped the endpoint still answers 200, but the body is "failure".
		assertEquals("failure", command("<operation command=\"POLL\"/>"));
		assertEquals("failure", toggle("SET_BREAKPOINT", APP, "main", "Route"));
		assertTrue(LanrenorServerConfiguration.get(APP).getCallFlow("").getBreakpoints().isEmpty());
	}
}
