/*
 * Tests how XML decision rules are evaluated. Before each test the HelloWorld sample is deployed
 * into a temporary copy of the server home, and its configuration is destroyed after each test.
 * Most tests write a rule file with writeRule, fetch it through the configuration's rule cache and
 * evaluate it against the decision view of a call built by call(), whose HTTP session is a
 * map-backed proxy. Session data set on that one view feeds the rules' session references from
 * case to case. The CheckName test instead drives the sample's Start element and an XMLDecision
 * through fake servlet requests built by request().
 */
package com.lanrenor.server.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanrenor.core.vfc.StubGatewayAdapter;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.TestServer;
import com.lanrenor.server.controller.DirectoryStructure;
import com.lanrenor.server.controller.LanrenorServerConfiguration;
import com.lanrenor.server.session.ControllerData;
import com.lanrenor.server.session.DecisionElementData;
import com.lanrenor.server.voiceElement.internal.DefaultSubdialogStartElement;
import com.lanrenor.server.xml.CallFlow;
import com.lanrenor.server.xml.LanrenorErrorHandler;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * XML decisions of the sample application HelloWorld, deployed from a copy of the
 * server home: rule files written to its data/misc folder, and its own CheckName.
 */
public class XMLDecisionTest {

	/**
	 * The name is used three ways: as the folder under applications, as the configuration key and
	 * as the application name of every ControllerData.
	 */
	private static final String APP = "HelloWorld";

	/**
	 * A new folder for each test, removed afterwards, so rule files written by one test never
	 * reach another.
	 */
	@org.junit.Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Root of the copied server home; writeRule writes beneath it.
	 */
	private File home;

	private LanrenorServerConfiguration config;

	@Before
	public void deploySample() throws Exception {
		// the adapter first: it sets the home to target/home when none is set
		StubGatewayAdapter.load();
		// The directory structure is pointed at the copy before the application's configuration is
		// initialized and fetched. Rule files written later under home are therefore the ones the
		// configuration reads.
		home = temp.newFolder("home");
		// The copy keeps the rule files the tests write out of src/main/home.
		TestServer.copy(Paths.get("src/main/home"), home.toPath());
		DirectoryStructure.initialize(home.getPath());
		LanrenorServerConfiguration.initialize(APP, 1);
		config = LanrenorServerConfiguration.get(APP);
	}

	@After
	public void release() {
		// Destroying the configuration lets the next test's initialize of the same application
		// start again.
		LanrenorServerConfiguration.destroy(APP);
	}

	/** A new call of the sample, on an HTTP session of its own. */
	private ControllerData call(String id) {
		// Backs the session proxy. Only the attribute methods and getId are answered; every other
		// method returns null.
		Map<String, Object> attributes = new HashMap<String, Object>();
		HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { HttpSession.class }, (p, m, a) -> {
				switch (m.getName()) {
					case "getAttribute": return attributes.get(a[0]);
					case "setAttribute": attributes.put((String) a[0], a[1]); return null;
					case "removeAttribute": attributes.remove(a[0]); return null;
					case "getId": return id;
					default: return null;
				}
			});
		// The call id is also the session id, so each distinct id gives a separate session and
		// separate session data.
		return new ControllerData(config.getSettings(), "5551234567", "1000", null, null, APP, null, id,
			null, null, session);
	}

	/** A request of the voice browser in the call, posting the given name/value pairs. */
	private static HttpServletRequest request(ControllerData cd, String... parameters) {
		// Parameters come in name/value pairs. request(cd, "caller_name", "x") posts
		// caller_name=x, and no arguments posts nothing.
		Map<String, String[]> posted = new HashMap<String, String[]>();
		for (int i = 0; i < parameters.length; i += 2)
			posted.put(parameters[i], new String[] { parameters[i + 1] });
		Map<String, Object> requestAttributes = new HashMap<String, Object>();
		return (HttpServletRequest) Proxy.newProxyInstance(XMLDecisionTest.class.getClassLoader(),
			new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> {
				switch (m.getName()) {
					// Every request of a call hands out the call's own session proxy, so state an
					// element keeps there carries over between requests.
					case "getSession": return cd.getHttpSession();
					case "getParameterMap": return posted;
					// Gives the first posted value, or null when the name was not posted.
					case "getParameter": return posted.containsKey(a[0]) ? posted.get(a[0])[0] : null;
					case "getAttribute": return requestAttributes.get(a[0]);
					case "setAttribute": requestAttributes.put((String) a[0], a[1]); return null;
					default: return null;
				}
			});
	}

	/** Writes the rule file of an element of the main flow: its rule, with the default exit state "no". */
	private void writeRule(String element, String exitStates) throws Exception {
		File misc = new File(home, "applications/" + APP + "/data/misc");
		// The mkdirs result is ignored because the folder already exists after the first rule a
		// test writes.
		misc.mkdirs();
		// The DTD path climbs from data/misc through data, HelloWorld and applications to the
		// home, and resolves to home/dtds. The rule is named after the element, and "no" is
		// returned when no exit state holds.
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<!DOCTYPE knowledge_base SYSTEM \"../../../../dtds/DecisionKnowledgeBase.dtd\">\n"
			+ "<knowledge_base><rule name=\"" + element + "\" default_exit_state=\"no\">\n" + exitStates
			+ "\n</rule></knowledge_base>\n";
		// The file is named element.xml. The last test relies on this when its file name and rule
		// name differ.
		Files.write(new File(misc, element + ".xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
	}

	private String decide(String element, DecisionElementData data) throws LanrenorException {
		// Returns the name of the exit state the cached rule picks for the given data.
		return config.getCachedRule("", element).evaluate(data);
	}

	private static String session(String name) {
		// A session reference: the condition reads the named session data value.
		return "<data><session name=\"" + name + "\"/></data>";
	}

	private static String constant(String tag, String value) {
		// A literal operand; the tag chooses constant_string or constant_number.
		return "<" + tag + " value=\"" + value + "\"/>";
	}

	@Test
	public void firstExitStateWhoseConditionsHoldIsTakenElseTheDefault() throws Exception {
		// Gold keeps the default conjunction, silver joins its conditions with "or", and loyal has
		// a single condition. The exit states are tried in this order.
		writeRule("Tier",
			"<exit_state name=\"gold\">"
				+ "<string operator=\"equal\">" + session("level") + constant("constant_string", "gold") + "</string>"
				+ "<number operator=\"greater_equal\">" + session("years") + constant("constant_number", "5") + "</number>"
			+ "</exit_state>"
			+ "<exit_state name=\"silver\" conjugate=\"or\">"
				+ "<string operator=\"equal\">" + session("level") + constant("constant_string", "silver") + "</string>"
				+ "<number operator=\"greater_equal\">" + session("years") + constant("constant_number", "5") + "</number>"
			+ "</exit_state>"
			+ "<exit_state name=\"loyal\">"
				+ "<number operator=\"greater_equal\">" + session("years") + constant("constant_number", "2") + "</number>"
			+ "</exit_state>");
		// One data view serves every case below, and setSessionData overwrites the previous level
		// and years.
		DecisionElementData data = call("tier-call").getDecisionElementData();

		// Before any session data is set, none of the session references has a value, so every
		// condition fails and the default wins.
		assertEquals("no session data: no condition holds", "no", decide("Tier", data));
		// Trace for bronze/6: gold fails on its level, silver's "or" holds through 6 >= 5, and
		// silver is reached before loyal. Bronze/1 fails every exit state and gets the default.
		String[][] cases = {
			// level, years, exit state
			{ "gold", "7", "gold" }, // silver and loyal hold too: the first one wins
			{ "gold", "3", "loyal" }, // "and": all the conditions of gold must hold
			{ "silver", "0", "silver" }, // "or": one condition is enough
			{ "bronze", "6", "silver" },
			{ "bronze", "1", "no" },
		};
		for (String[] c : cases) {
			data.setSessionData("level", c[0]);
			data.setSessionData("years", c[1]);
			assertEquals(c[0] + "/" + c[1], c[2], decide("Tier", data));
		}
	}

	@Test
	public void stringOperators() throws Exception {
		// Matching is case sensitive: "abc" is not equal to "ABC".
		String[][] cases = {
			// operator, left, right, holds
			{ "equal", "abc", "abc", "yes" }, { "equal", "abc", "ABC", "no" },
			{ "not_equal", "abc", "abd", "yes" }, { "not_equal", "abc", "abc", "no" },
			{ "contains", "hello world", "lo w", "yes" }, { "contains", "hello", "xyz", "no" },
			{ "not_contains", "hello", "xyz", "yes" }, { "not_contains", "hello", "ell", "no" },
			{ "starts_with", "hello", "he", "yes" }, { "starts_with", "hello", "lo", "no" },
			{ "not_starts_with", "hello", "lo", "yes" }, { "not_starts_with", "hello", "he", "no" },
			{ "ends_with", "hello", "lo", "yes" }, { "ends_with", "hello", "he", "no" },
			{ "not_ends_with", "hello", "he", "yes" }, { "not_ends_with", "hello", "lo", "no" },
		};
		DecisionElementData data = call("string-call").getDecisionElementData();
		for (int i = 0; i < cases.length; i++) {
			String[] c = cases[i];
			// Each case gets its own element name, so every lookup reads a file written for that
			// case and not a rule cached for an earlier one.
			writeRule("String" + i, "<exit_state name=\"yes\"><string operator=\"" + c[0] + "\">"
				+ constant("constant_string", c[1]) + constant("constant_string", c[2]) + "</string></exit_state>");
			assertEquals(c[1] + " " + c[0] + " " + c[2], c[3], decide("String" + i, data));
		}
	}

	@Test
	public void numberOperatorsCompareNumbers() throws Exception {
		// The left operand is written as a string constant. The number condition parses it, so "2"
		// equals "2.0" and "2" is less than "10".
		String[][] cases = {
			// operator, left, right, holds; "2" < "10" as numbers, not as strings
			{ "equal", "2", "2.0", "yes" }, { "equal", "2", "10", "no" },
			{ "not_equal", "2", "10", "yes" }, { "not_equal", "2", "2", "no" },
			{ "greater", "10", "2", "yes" }, { "greater", "2", "10", "no" },
			{ "greater_equal", "2", "2", "yes" }, { "greater_equal", "2", "10", "no" },
			{ "less", "2", "10", "yes" }, { "less", "10", "2", "no" },
			{ "less_equal", "2", "2", "yes" }, { "less_equal", "10", "2", "no" },
			{ "not_equal", "abc", "2", "no" }, // not a number: the condition does not hold
		};
		DecisionElementData data = call("number-call").getDecisionElementData();
		for (int i = 0; i < cases.length; i++) {
			String[] c = cases[i];
			writeRule("Number" + i, "<exit_state name=\"yes\"><number operator=\"" + c[0] + "\">"
				+ constant("constant_string", c[1]) + constant("constant_number", c[2]) + "</number></exit_state>");
			assertEquals(c[1] + " " + c[0] + " " + c[2], c[3], decide("Number" + i, data));
		}
	}

	@Test
	public void booleanChecksExistenceOrValue() throws Exception {
		// With check_existence "yes", the condition holds when the presence of flag matches value:
		// absent with value false holds. With "no", flag's value is compared with value, and a
		// missing flag fails value true.
		String[][] cases = {
			// check_existence, value, session data "flag" (null: none), holds
			{ "yes", "true", "anything", "yes" }, { "yes", "true", null, "no" },
			{ "yes", "false", null, "yes" }, { "yes", "false", "anything", "no" },
			{ "no", "true", "true", "yes" }, { "no", "true", "false", "no" }, { "no", "true", null, "no" },
			{ "no", "false", "false", "yes" }, { "no", "false", "true", "no" },
		};
		DecisionElementData data = call("boolean-call").getDecisionElementData();
		for (int i = 0; i < cases.length; i++) {
			String[] c = cases[i];
			writeRule("Boolean" + i, "<exit_state name=\"yes\"><boolean check_existence=\"" + c[0] + "\" value=\""
				+ c[1] + "\">" + session("flag") + "</boolean></exit_state>");
			// Clearing all session data is how the null cases leave flag absent.
			if (c[2] == null)
				data.removeAllSessionData();
			else
				data.setSessionData("flag", c[2]);
			assertEquals("check_existence=" + c[0] + " value=" + c[1] + " flag=" + c[2], c[3],
				decide("Boolean" + i, data));
		}
	}

	@Test
	public void sampleCheckNameDecidesOnTheNameStartStoredInTheCall() throws Exception {
		// Both exits of CheckName lead to Route, so only the exit state tells the two outcomes
		// apart.
		CallFlow mainFlow = config.getCallFlow(null);
		assertEquals("CheckName", mainFlow.getNextElement("Start", "done"));
		assertEquals("Route", mainFlow.getNextElement("CheckName", "named"));
		assertEquals("Route", mainFlow.getNextElement("CheckName", "anonymous"));

		LanrenorErrorHandler handler = new LanrenorErrorHandler(APP);
		DefaultSubdialogStartElement start = new DefaultSubdialogStartElement();
		// Start and CheckName are initialized against the same main flow and error handler.
		start.init(mainFlow, DirectoryStructure.getInstance(), APP, handler, null);
		XMLDecision checkName = new XMLDecision();
		checkName.init(mainFlow, DirectoryStructure.getInstance(), APP, handler, null);

		// A non-empty caller name must give "named"; the empty string must give "anonymous".
		String[][] calls = { { "Alice", "named" }, { "", "anonymous" } };
		for (String[] c : calls) {
			ControllerData cd = call("call-" + c[1]);
			cd.setCurrentElement("Start");
			// With no name posted, Start gives no exit state yet. Once caller_name is posted it
			// exits "done" and copies the value into session data, as the next assertions check.
			assertNull(start.service(request(cd), null).getExitState());
			assertEquals("done", start.service(request(cd, "caller_name", c[0]), null).getExitState());
			assertEquals(c[0], cd.getSessionData("caller_name"));

			cd.setCurrentElement("CheckName");
			// CheckName is served with only the HTTP session, from which it has to find
			// caller_name as stored by Start.
			assertEquals("caller_name=" + c[0], c[1], checkName.service(cd.getHttpSession()));
		}
	}

	@Test
	public void ruleFileThatBreaksItsDtdOrHasNoRuleForTheElementIsRefused() throws Exception {
		// "bigger" is not an operator the DTD allows, so validating the file refuses it. The error
		// message must name both the file and the bad value.
		writeRule("Broken", "<exit_state name=\"yes\"><number operator=\"bigger\">"
			+ constant("constant_number", "1") + constant("constant_number", "2") + "</number></exit_state>");
		try {
			config.getCachedRule("", "Broken");
			fail("an operator the DTD does not have");
		} catch (LanrenorException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Broken.xml") && e.getMessage().contains("bigger"));
		}

		writeRule("Renamed", "");
		File renamed = new File(home, "applications/" + APP + "/data/misc/Renamed.xml");
		// Copying Renamed.xml to Other.xml produces a file whose only rule is named "Renamed".
		// Looking up "Other" must then fail, with a message naming the file and the quoted
		// element.
		Files.write(new File(renamed.getParentFile(), "Other.xml").toPath(), Files.readAllBytes(renamed.toPath()));
		try {
			config.getCachedRule(null, "Other");
			fail("the file has no rule named after the element");
		} catch (LanrenorException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Other.xml") && e.getMessage().contains("\"Other\""));
		}
	}
}
