/*
 * Copies the sample server home into a temporary folder before each test and points
 * DirectoryStructure at it, so flows are read from files the tests may add to. One test walks the
 * HelloWorld main flow through its exit states, including both ways the walk can stop. Others show
 * that a flow breaking its DTD is refused with the parser's message and that Java exception
 * handlers with wildcard event lists are matched by specificity. The last shows that the subflow
 * Sub's elements and start configurations are reached only through the subflow object and its flow
 * root.
 */
package com.lanrenor.server.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.TestServer;
import com.lanrenor.server.controller.DirectoryStructure;
import com.lanrenor.server.controller.GlobalConfigLoader;
import com.lanrenor.server.controller.ThrowableException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reads the sample server home and call flows written for the test.
 */
public class CallFlowTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Set anew for each test by copyHome; writeCallFlow writes beneath it.
	 */
	private File home;

	@Before
	public void copyHome() throws Exception {
		home = temp.newFolder("home");
		TestServer.copy(Paths.get("src/main/home"), home.toPath());
		// Comes after the copy, because the paths used below, such as getCallFlowPath and
		// getGlobalConfigFile, are resolved against this home.
		DirectoryStructure.initialize(home.getPath());
	}

	/* Writes the main call flow of a test application. */
	private void writeCallFlow(String appName, String body) throws IOException {
		// The place a call flow of appName is read from; mkdirs creates the missing parent
		// folders.
		File dir = new File(home, "applications/" + appName + "/data/application");
		dir.mkdirs();
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE call_flow SYSTEM \"../../../../dtds/Callflow.dtd\">\n" + body;
		Files.write(new File(dir, "callflow.xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void sampleHomeLoadsAndItsMainFlowIsFollowedToTheEnd() throws Exception {
		// Loads the global configuration into GlobalConfigLoader's static fields, which are read
		// just after.
		GlobalConfigLoader.setGlobalConfiguration(DirectoryStructure.getInstance().getGlobalConfigFile());
		assertEquals(10100, GlobalConfigLoader.administrationPort);
		assertEquals(10101, GlobalConfigLoader.debuggerPort);

		LanrenorErrorHandler handler = new LanrenorErrorHandler("HelloWorld");
		Settings settings = new Settings("HelloWorld", handler);
		assertEquals("vxml21_stub", settings.getVoiceBrowser());
		assertEquals(30, settings.getSessionTimeout());

		CallFlow flow = new CallFlow("HelloWorld", handler);
		String element = flow.getFirstElement();
		assertEquals("Start", element);
		// Type codes are plain numbers in these tests: 1 for Start, 3 for the decisions, 10 for
		// CallSub, and 9, 11 and 8 in the subflow.
		assertEquals(1, flow.getType(element));
		assertEquals("com.lanrenor.server.voiceElement.internal.DefaultSubdialogStartElement",
				flow.getElementClass(element));

		element = flow.getNextElement(element, "done");
		assertEquals("CheckName", element);
		assertEquals(3, flow.getType(element));

		element = flow.getNextElement(element, "named");
		assertEquals("Route", element);
		assertEquals(3, flow.getType(element));

		element = flow.getNextElement(element, "toSub");
		assertEquals("CallSub", element);
		assertEquals(10, flow.getType(element));
		assertEquals("CallSub.xml", flow.getSubflowCallConfigs("com.lanrenor.server.voiceElement.SubflowCallElement")
				.get("CallSub").getStaticConfigFile());

		element = flow.getNextElement(element, "next");
		assertEquals("Return", element);
		// Return ends the flow: its next element is null rather than an exception.
		assertNull(flow.getNextElement(element, "done"));

		try {
			// Route has toSub but no done. An exit state the element lacks throws, unlike the end
			// of the flow, which gives null.
			flow.getNextElement("Route", "done");
			fail("an exit state the element does not have");
		} catch (LanrenorException expected) {
		}
	}

	@Test
	public void aFileThatBreaksItsDtdIsRefusedWithTheParserError() throws Exception {
		// The element_def has an exit_state but no action or other type tag, which the DTD
		// refuses.
		writeCallFlow("Broken", "<call_flow first_element=\"A\">\n"
				+ "<element_def name=\"A\"><exit_state name=\"done\"/></element_def>\n"
				+ "</call_flow>\n");
		try {
			new CallFlow("Broken", new LanrenorErrorHandler("Broken"));
			fail("the element_def has no type tag");
		} catch (LanrenorException e) {
			// The message starts with the parse-error prefix and the flow's path, then carries the
			// parser's own text naming element_def.
			assertTrue(e.getMessage(), e.getMessage().startsWith(LanrenorErrorHandler.COULD_NOT_PARSE_XML_FILE_ERROR
					+ DirectoryStructure.getInstance().getCallFlowPath("Broken")));
			assertTrue(e.getMessage(), e.getMessage().contains("element_def"));
		}
	}

	@Test
	public void elementHandlersWithWildcardsMatchAsFlowRootSays() throws Exception {
		// A has two Java exception handlers: one on * for any event and one on java.io.*; B has
		// none. The * handler comes first in the file, so the java.io one is chosen for being more
		// specific, not for its order.
		writeCallFlow("Handlers", "<call_flow first_element=\"A\">\n"
				+ "<element_def name=\"A\"><action class=\"x.A\"/>\n"
				+ "<exit_state name=\"done\"><next_element>B</next_element></exit_state>\n"
				+ "<exit_state name=\"anyError\" type=\"Java Exception\" eventlist=\"*\"><next_element>C</next_element></exit_state>\n"
				+ "<exit_state name=\"ioError\" type=\"Java Exception\" eventlist=\"java.io.*\"><next_element>D</next_element></exit_state>\n"
				+ "</element_def>\n"
				+ "<element_def name=\"B\"><action class=\"x.A\"/></element_def>\n"
				+ "</call_flow>\n");
		CallFlow flow = new CallFlow("Handlers", new LanrenorErrorHandler("Handlers"));
		String javaEvent = FlowRoot.JAVA_EVENT;

		// The first argument is the subflow name, empty for the main flow as getSubflowName shows
		// below. FileNotFoundException is in java.io, so both handlers match and ioError wins;
		// IllegalStateException is in java.lang, so only * matches.
		assertTrue(flow.hasEventHandler("", "A", javaEvent, new FileNotFoundException()));
		String exitState = flow.getExitStateName("", "A", javaEvent, new FileNotFoundException());
		assertEquals("ioError", exitState);
		assertEquals("D", flow.getNextElement("A", exitState));
		assertEquals("anyError", flow.getExitStateName("", "A", javaEvent, new IllegalStateException()));

		// Handlers belong to one event kind: a Java exception handler does not answer a VXML
		// event.
		assertFalse(flow.hasEventHandler("", "A", FlowRoot.VXML_EVENT, new IllegalStateException()));
		assertFalse(flow.hasEventHandler("", "B", javaEvent, new FileNotFoundException()));
		// With no handler, getExitStateName throws ExitStateNotFoundException instead of returning
		// null.
		try {
			flow.getExitStateName("", "B", javaEvent, new FileNotFoundException());
			fail("B has no handler");
		} catch (ExitStateNotFoundException expected) {
		}
	}

	@Test
	public void aSubflowsElementsAreFoundThroughTheMainFlow() throws Exception {
		CallFlow main = new CallFlow("HelloWorld", new LanrenorErrorHandler("HelloWorld"));
		// The subflow is obtained from the main flow by name, and its elements stay unknown to the
		// main flow, as getType on SubStart shows.
		CallFlow sub = main.getSubflow("Sub");
		assertEquals("Sub", sub.getSubflowName());
		assertEquals("", main.getSubflowName());

		String startClass = "com.lanrenor.server.voiceElement.SubflowStartElement";
		assertEquals("SubStart.xml", sub.getSubflowStartConfigs(startClass).get("SubStart").getStaticConfigFile());
		// Start configurations are kept per flow: the main flow has none of the
		// SubflowStartElement class.
		assertTrue(main.getSubflowStartConfigs(startClass).isEmpty());
		try {
			main.getType("SubStart");
			fail("SubStart belongs to the subflow");
		} catch (LanrenorException expected) {
		}

		String element = sub.getFirstElement();
		assertEquals(9, sub.getType(element));
		element = sub.getNextElement(element, "done");
		assertEquals("Raise", element);
		assertEquals(11, sub.getType(element));

		// the thrown event has no handler on the element, the subflow's flow root takes it
		ThrowableException raised = new ThrowableException(FlowRoot.CUSTOM_EVENT, "sample.raise", "raised", null);
		assertFalse(sub.hasEventHandler("Sub", element, FlowRoot.CUSTOM_EVENT, raised));
		element = sub.getFlowRoot().getExceptionStartElement(FlowRoot.CUSTOM_EVENT, raised);
		assertEquals("SubReturn", element);
		assertEquals(8, sub.getType(element));
	}
}
