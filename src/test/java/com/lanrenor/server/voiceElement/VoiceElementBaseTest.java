/*
 * Drives the sample's Start element through successive service calls, as the controller would.
 * Each step checks the VoiceXML page it builds, the exit state and session data it leaves, and the
 * flags on call.cd that mark being inside an element and having a loaded configuration. A subclass
 * whose page building throws shows that the failure is wrapped in a LanrenorException. It also
 * shows that the configuration is released and the inside-element flag cleared even then.
 */
package com.lanrenor.server.voiceElement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.util.VMain;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.session.VoiceElementData;
import com.lanrenor.server.voiceElement.internal.DefaultSubdialogStartElement;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Voice elements of the sample application driven request by request, as the
 * controller drives them.
 */
public class VoiceElementBaseTest {

	/**
	 * Paired with FailingStartElement's class name when SampleCall is built for the failure test.
	 */
	private static final String START_CLASS = DefaultSubdialogStartElement.class.getName();

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** The sample's Start element, failing on its first page. */
	public static class FailingStartElement extends DefaultSubdialogStartElement {

		/**
		 * One shared instance, so the test can check by identity that the reported root cause is
		 * exactly this object.
		 */
		static final IllegalStateException FAILURE = new IllegalStateException("the page cannot be built");

		/**
		 * Recorded before the throw because the configuration is gone once service returns; it
		 * proves Start's configuration was present while the element ran.
		 */
		boolean hadConfiguration;

		@Override
		protected String addXmlBody(VMain vxml, Hashtable reqParameters, VoiceElementData ved)
			throws VException, ElementException {
			hadConfiguration = ved.getVoiceElementConfig() != null;
			// An unchecked exception, outside the declared VException and ElementException, so the
			// base class has to handle a kind of failure the method does not declare.
			throw FAILURE;
		}
	}

	@Test
	public void subdialogStartDeclaresItsParametersThenStoresThePostedValuesAndExits() throws Exception {
		SampleCall call = new SampleCall(temp.newFolder("home"));
		DefaultSubdialogStartElement start = call.element(new DefaultSubdialogStartElement(), null);
		call.cd.setCurrentElement("Start");

		// first request: the page that receives the subdialog's parameters and posts them back
		VoiceElementResult first = start.service(call.request(), null);
		// No exit state yet: the element stays active and only answers with a page.
		assertNull(first.getExitState());
		String page = first.getVxml().getVXML();
		assertTrue(page, page.contains("<var name=\"caller_name\" />"));
		boolean postsBack = false;
		// Captures the namelist of each submit back to the server. The page may hold several, so
		// the loop ORs over all of them, and one naming both the parameter and the log variable is
		// enough.
		Matcher submit = Pattern.compile("<submit next=\"/CVP/Server\"[^>]* namelist=\"([^\"]*)\"").matcher(page);
		while (submit.find())
			postsBack |= submit.group(1).contains("caller_name")
				&& submit.group(1).contains(VoiceElementBase.VXML_LOG_VARIABLE_NAME);
		assertTrue(page, postsBack);
		assertFalse("the start form is removed by the element", page.contains("lanrenor_start_form"));
		assertTrue(call.cd.isInsideVoiceElement());

		// second request: Start.xml stores the parameters as session data
		VoiceElementResult second = start.service(call.request("caller_name", "Alice"), null);
		assertEquals("done", second.getExitState());
		assertNull("nothing is left to send: the call flow moves on", second.getVxml());
		assertEquals("Alice", call.cd.getSessionData("caller_name"));
		assertFalse(call.cd.isInsideVoiceElement());
		assertFalse(call.cd.previouslyLoadedVoiceElementConfig());

		// entered again, the element starts over
		assertNull(start.service(call.request(), null).getExitState());
	}

	@Test
	public void failingElementReleasesItsConfigurationAndReportsTheFailure() throws Exception {
		SampleCall call = new SampleCall(temp.newFolder("home"), START_CLASS, FailingStartElement.class.getName());
		FailingStartElement start = call.element(new FailingStartElement(), null);
		call.cd.setCurrentElement("Start");

		try {
			start.service(call.request(), null);
			fail("the failure of the element must be reported");
		}
		catch (LanrenorException e) {
			// The expected message is the CUSTOM_ELEMENT_EXCEPTION prefix, then the thrown class's
			// full name, then a full stop, such as the prefix followed by
			// java.lang.IllegalStateException.
			assertEquals(ElementBase.CUSTOM_ELEMENT_EXCEPTION + IllegalStateException.class.getName() + '.',
				e.getMessage());
			assertSame(FailingStartElement.FAILURE, e.getRootCause());
		}
		assertTrue("the element ran with the configuration of Start", start.hadConfiguration);
		// Checked after the catch, these show cleanup on the failure path too: configuration
		// released, not flagged as loaded, element no longer marked as entered.
		assertNull(call.cd.getVoiceElementConfig());
		assertFalse(call.cd.previouslyLoadedVoiceElementConfig());
		assertFalse(call.cd.isInsideVoiceElement());
	}
}
