/*
 * Builds element configurations of the HelloWorld and WebDemo samples from a copied server home.
 * Their values are read through an ElementAPI backed by two maps, so substitutions of session data
 * and element data resolve to what each test has put in those maps. The tests check the settings
 * and parameters each kind of configuration exposes and how element data variables are declared
 * (evaluation, logging, type and value). They also show that a configuration document carrying an
 * error is refused. Last, they show that a clone can be changed for one call while the loaded
 * configuration keeps its values.
 */
package com.lanrenor.server.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanrenor.server.TestServer;
import com.lanrenor.server.controller.DirectoryStructure;
import com.lanrenor.server.session.ElementAPI;
import com.lanrenor.server.session.ElementDataTypes;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

/**
 * Reads the element configurations of the sample application.
 */
public class ElementConfigTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/* Session data and element data ("element.variable") of the call. */
	private final Map<String, Object> sessionData = new HashMap<String, Object>();
	/**
	 * Keys join element and variable with a dot, such as SubStart.greeting, the same key api()
	 * builds for its lookup.
	 */
	private final Map<String, String> elementData = new HashMap<String, String>();

	@Before
	public void copyHome() throws Exception {
		File home = temp.newFolder("home");
		TestServer.copy(Paths.get("src/main/home"), home.toPath());
		DirectoryStructure.initialize(home.getPath());
	}

	/* The API of a call holding sessionData and elementData. */
	private ElementAPI api() {
		// The anonymous class reads the two maps at each call, so data put after api() is built is
		// still seen. Missing keys give null, user management is reported absent, and the start
		// date is the current time.
		return new ElementAPI() {
			@Override
			public Object getSessionData(String key) {
				return sessionData.get(key);
			}

			@Override
			public String getElementData(String elementName, String variableName) {
				// With SubStart.greeting mapped to Hello Ann, the call getElementData("SubStart",
				// "greeting") builds that joined key and returns Hello Ann.
				return elementData.get(elementName + "." + variableName);
			}

			@Override
			public boolean userManagementExists() {
				return false;
			}

			@Override
			public Date getStartDate() {
				return new Date();
			}
		};
	}

	@Test
	public void sampleConfigurationsParseAndGiveTheirElementsTheConfiguredValues() throws Exception {
		sessionData.put("caller_name", "Ann");
		elementData.put("SubStart.greeting", "Hello Ann");
		elementData.put("CallSub.result", "Hello Ann, from Sub");

		VoiceElementConfig start = new VoiceElementConfig("HelloWorld", "Start.xml");
		// Parameter holds a single value, still returned as a one-element array.
		assertArrayEquals(new String[] {"caller_name"}, start.getSettingValues("Parameter", api()));
		assertEquals("Session Data", start.getSettingValue("Where", api()));

		DecisionElementConfig route = new DecisionElementConfig("HelloWorld", "Route.xml");
		assertEquals("toSub", route.getSettingValue("exitState", api()));

		SubflowCallElementConfig callSub = new SubflowCallElementConfig("HelloWorld", "CallSub.xml");
		assertEquals("Sub", callSub.getSubflowName());
		// CallSub's greeting parameter takes SubStart's greeting element data, so the result is
		// Hello Ann as put above.
		assertEquals("Hello Ann", callSub.getParameterValue("greeting", api()));

		SubflowStartElementConfig subStart =
			new SubflowStartElementConfig("HelloWorld", "Sub" + File.separator + "SubStart.xml");
		assertEquals("greeting", subStart.getInputParameterName(0, api()));

		ThrowElementConfig raise = new ThrowElementConfig("HelloWorld", "Sub" + File.separator + "Raise.xml");
		assertEquals("Custom Exception", raise.getEventType(api()));
		assertEquals("sample.raise", raise.getCode(api()));
		// The message substitutes the same element data: Raised after, followed by Hello Ann.
		assertEquals("Raised after Hello Ann", raise.getMessage(api()));

		SubflowReturnElementConfig subReturn =
			new SubflowReturnElementConfig("HelloWorld", "Sub" + File.separator + "SubReturn.xml");
		assertEquals("Hello Ann, from Sub", subReturn.getReturnValue("result", api()).getValue());

		// a setting with several values, one of them substituted from session data
		VoiceElementConfig ret = new VoiceElementConfig("HelloWorld", "Return.xml");
		// The two values come back in this order: caller_name from session data, then result from
		// CallSub's element data.
		assertArrayEquals(new String[] {"caller_name=Ann", "result=Hello Ann, from Sub"},
				ret.getSettingValues("ReturnValue", api()));
		// A setting the file lacks gives null, not an empty array.
		assertNull(ret.getSettingValues("Parameter", api()));
	}

	@Test
	public void elementDataIsCreatedBeforeEnteringOrAfterExitingAsConfigured() throws Exception {
		sessionData.put("caller_name", "Ann");

		SubflowCallElementConfig callSub = new SubflowCallElementConfig("HelloWorld", "CallSub.xml");

		// The two variables differ on every property checked below: evaluation, logging, type and
		// the source of their value.
		assertArrayEquals(new String[] {"caller", "sub_called"}, callSub.getElementDataNames());

		assertTrue(callSub.whenIsElementDataEvaluated("caller"));
		assertTrue(callSub.getElementDataLog("caller"));
		assertEquals(ElementDataTypes.PD_STRING, callSub.getElementDataType("caller"));
		// caller is a string taken from the caller_name session data, so it is Ann here.
		assertEquals("Ann", callSub.getElementDataValue("caller", api()));

		assertFalse(callSub.whenIsElementDataEvaluated("sub_called"));
		assertFalse(callSub.getElementDataLog("sub_called"));
		assertEquals(ElementDataTypes.PD_BOOLEAN, callSub.getElementDataType("sub_called"));
		// sub_called has the fixed boolean value, returned as the string true.
		assertEquals("true", callSub.getElementDataValue("sub_called", api()));
	}

	@Test
	public void configurationWithAnErrorIsRefused() throws Exception {
		// The error element makes the constructor throw with the error's text as message, even
		// with a valid setting beside it.
		String xml = "<configuration><setting name=\"exitState\">toSub</setting>"
				+ "<error>No configuration for this caller</error></configuration>";
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		try {
			// Built straight from a parsed document rather than a file of the home; the second
			// argument is null.
			new DecisionElementConfig(doc, null);
			fail("a configuration with an error was accepted");
		}
		catch (ElementConfigException e) {
			assertEquals("No configuration for this caller", e.getMessage());
		}
	}

	@Test
	public void cloneChangedForOneCallLeavesTheLoadedConfigurationAsItWas() throws Exception {
		sessionData.put("caller_name", "Ann");
		elementData.put("CallSub.result", "done");

		VoiceElementConfig loaded = new VoiceElementConfig("HelloWorld", "Return.xml");
		VoiceElementConfig forCall = (VoiceElementConfig) loaded.clone();
		// settingsHash is reached directly to drop the second ReturnValue of the clone. The
		// assertions below show that the clone and the original do not share the value list.
		forCall.settingsHash.get("ReturnValue").remove(1);

		assertArrayEquals(new String[] {"caller_name=Ann"}, forCall.getSettingValues("ReturnValue", api()));
		assertArrayEquals(new String[] {"caller_name=Ann", "result=done"},
				loaded.getSettingValues("ReturnValue", api()));

		SubflowCallElementConfig callSub = new SubflowCallElementConfig("HelloWorld", "CallSub.xml");
		SubflowCallElementConfig callSubForCall = (SubflowCallElementConfig) callSub.clone();
		// Changes the clone's variables only. The original keeps caller evaluated and sub_called
		// boolean, so the clone holds its own variable objects.
		callSubForCall.elementVarHash.get("caller").evaluate(false);
		callSubForCall.elementVarHash.get("sub_called").setDataType(ElementDataTypes.PD_STRING);

		assertFalse(callSubForCall.whenIsElementDataEvaluated("caller"));
		assertTrue(callSub.whenIsElementDataEvaluated("caller"));
		assertEquals(ElementDataTypes.PD_BOOLEAN, callSub.getElementDataType("sub_called"));

		// a web service element parses its request during the call, with its file's substitutions
		sessionData.put("account", "A-1");
		WebservicesElementConfig lookup = new WebservicesElementConfig(DocumentBuilderFactory.newInstance()
				.newDocumentBuilder().parse(DirectoryStructure.getInstance().getElementConfigPath("WebDemo", "Lookup.xml")), null);
		WebservicesElementConfig lookupForCall = (WebservicesElementConfig) lookup.clone();
		// The clone and the original both resolve {0} to A-1 from the account session data, so the
		// clone keeps the file's substitutions.
		assertEquals("A-1", lookupForCall.evaluateSubstitution("{0}", api()));
		assertEquals("A-1", lookup.evaluateSubstitution("{0}", api()));
	}
}
