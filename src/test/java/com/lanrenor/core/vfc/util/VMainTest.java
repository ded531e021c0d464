/*
 * Checks that pages built from the VoiceXML element classes render to the expected text. Before
 * each test, StubGatewayAdapter.load registers the adapter and returns its browser type, which a
 * VPreference wraps. Every factory call then takes that preference. Pages are rendered through
 * getVXML; text normalizes line endings and trims the result, and body also drops the XML
 * declaration. The three nested subclasses only open up the constructors of the VoiceXML 1.0 and
 * 2.0 base classes, and none of their create methods is called in these tests.
 */
package com.lanrenor.core.vfc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lanrenor.core.vfc.StubGatewayAdapter;
import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.audio.VAudio;
import com.lanrenor.core.vfc.form.VBlock;
import com.lanrenor.core.vfc.form.VForm;
import com.lanrenor.core.vfc.util.vxml1.VMainV1;
import com.lanrenor.core.vfc.util.vxml1.VPropertyV1;
import com.lanrenor.core.vfc.util.vxml2.VMainV2;
import com.lanrenor.core.voicebrowser.PluginManager;

import org.junit.Before;
import org.junit.Test;

public class VMainTest {

	private VPreference pref;

	@Before
	public void loadAdapter() throws Exception {
		// load is synchronized and keeps the browser type after its first success, so running it
		// before every test loads and registers the adapter only once per JVM.
		pref = new VPreference(StubGatewayAdapter.load());
	}

	/** A page built through the adapter's factories and rendered as VoiceXML 2.1. */
	@Test
	public void rendersPageBuiltThroughTheAdapter() throws Exception {
		// The '&' in this application URL must come out escaped as &amp; in the rendered
		// attribute, as the expected text shows.
		VMain vxml = VMain.getNew(pref, "/CVP/Server?lanrenor_root=true&calling_into=App", null, "en-US");
		// The apostrophe in the value must be escaped with a backslash inside the single-quoted
		// expr, as the expected var line shows.
		vxml.addVariable("caller_name", "O'Brien", true);

		VForm form = VForm.getNew(pref, "start");
		// The expected text shows property type 9 rendered with the name timeout and the value
		// given here.
		form.setProperties(VProperty.getNew(pref, 9, "5s"));
		VBlock block = VBlock.getNew(pref);
		block.add(VAudio.getNew(pref, "Welcome"));
		block.add(VAction.getNew(pref, "/CVP/Server", "lanrenor_vxmlLog"));
		form.add(block);
		vxml.add(form);

		VEvent error = VEvent.getNew(pref, "error");
		// In the expected catch, this action renders as a var that sets lanrenor_action to
		// 'error', followed by a submit that posts that name.
		VAction report = VAction.getNew(pref, 18, "lanrenor_action", "error", true);
		report.add("/CVP/Server", "lanrenor_action");
		error.addCount(1, report);
		error.setReprompt(1, false);
		vxml.add(error);

		// The form is added before the catch, yet the expected page puts the catch first, so the
		// order of the rendered output is set by the renderer rather than by the order of the add
		// calls.
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<vxml version=\"2.1\" application=\"/CVP/Server?lanrenor_root=true&amp;calling_into=App\" xml:lang=\"en-US\">\n"
				+ "  <var name=\"caller_name\" expr=\"'O\\'Brien'\" />\n"
				+ "  <catch event=\"error\">\n"
				+ "    <var name=\"lanrenor_action\" expr=\"'error'\" />\n"
				+ "    <submit next=\"/CVP/Server\" method=\"post\" namelist=\"lanrenor_action\" />\n"
				+ "  </catch>\n"
				+ "  <form id=\"start\">\n"
				+ "    <property name=\"timeout\" value=\"5s\" />\n"
				+ "    <block>\n"
				+ "      <prompt bargein=\"true\">Welcome</prompt>\n"
				+ "      <submit next=\"/CVP/Server\" method=\"post\" namelist=\"lanrenor_vxmlLog\" />\n"
				+ "    </block>\n"
				+ "  </form>\n"
				+ "</vxml>", text(vxml));
	}

	/**
	 * What the subdialog elements do to the page VoiceElementBase hands them: drop its first
	 * form (through the live form list), or start again without root document and add the
	 * adapter's event handling for such pages.
	 */
	@Test
	public void formListAndSetupClearEditThePage() throws Exception {
		VMain vxml = VMain.getNew(pref, "root.vxml", null, null);
		vxml.add(VForm.getNew(pref, "lanrenor_start_form"));
		vxml.add(VForm.getNew(pref, "start"));
		// getForms must hand back the page's own list: removing entry 0 here has to drop
		// lanrenor_start_form from the rendered page.
		vxml.getForms().remove(0);
		assertEquals("<vxml version=\"2.1\" application=\"root.vxml\">\n"
				+ "  <form id=\"start\" />\n"
				+ "</vxml>", body(vxml));

		vxml = VMain.getNew(pref, "root.vxml", null, null);
		vxml.add(VForm.getNew(pref, "start"));
		// With null arguments, setup followed by clear leaves a root element with no application
		// attribute and no form; only the handler's catch is added after that.
		vxml.setup(null, null, null, false);
		vxml.clear();
		// The handler is looked up through the plugin registered under this preference's browser
		// type, which is the plugin that load put into the PluginManager.
		PluginManager.getInstance().getPlugin(pref.getBrowserType()).getSpecialCaseHandler()
				.handleEventsForNoRootDocPages(pref, vxml, null);
		assertEquals("<vxml version=\"2.1\">\n"
				+ "  <catch event=\"error\">\n"
				+ "    <var name=\"lanrenor_action\" expr=\"'custom_disconnect'\" />\n"
				+ "    <var name=\"lanrenor_type\" expr=\"_event\" />\n"
				+ "    <var name=\"lanrenor_message\" expr=\"_message\" />\n"
				+ "    <submit next=\"/CVP/Server\" method=\"post\" namelist=\"lanrenor_message lanrenor_type lanrenor_action\" />\n"
				+ "  </catch>\n"
				+ "</vxml>", body(vxml));
	}

	/** The same page through the VoiceXML 1.0 and 2.0 classes an adapter for those versions builds on. */
	@Test
	public void versionsDiffer() throws Exception {
		// Both versions get the same id, base and language, but 1.0 renders a plain base attribute
		// and no language at all, even after setLanguage, while 2.0 renders xml:base and xml:lang.
		VMain v1 = new Main1(pref, "root.vxml", "http://localhost/app/", "en-US");
		v1.setLanguage("en-US");
		assertEquals("<vxml version=\"1.0\" application=\"root.vxml\" base=\"http://localhost/app/\" />",
				body(v1));

		VMain v2 = new Main2(pref, "root.vxml", "http://localhost/app/", "en-US");
		assertEquals("<vxml version=\"2.0\" application=\"root.vxml\" xml:base=\"http://localhost/app/\" xml:lang=\"en-US\" />",
				body(v2));

		// VoiceXML 1.0 has no maxspeechtimeout (17), one of the 2.0 properties.
		new Property1(pref, 9, "5s");
		// VPropertyV1 must refuse type 17 from its constructor with a VException; if it does not,
		// fail ends the test.
		try {
			new Property1(pref, 17, "10s");
			fail("VoiceXML 1.0 took a VoiceXML 2.0 property");
		} catch (VException expected) {
			assertEquals("Vxml1.0 browsers do not have support for maxspeechtimeout property", expected.getMessage());
		}
	}

	private static String text(VMain vxml) throws VException {
		// Turning CRLF into LF and trimming lets the expected strings use \n whatever line endings
		// the renderer writes.
		return vxml.getVXML().replace("\r\n", "\n").trim();
	}

	/** The page without its XML declaration. */
	private static String body(VMain vxml) throws VException {
		String page = text(vxml);
		// If the page has no <vxml, indexOf gives -1 and substring throws, so every page passed in
		// must contain its root element.
		return page.substring(page.indexOf("<vxml"));
	}

	/**
	 * The create overrides are there only so the class is concrete; they return null.
	 */
	private static class Main1 extends VMainV1 {
		Main1(VPreference pref, String id, String base, String lang) throws VException {
			super(pref, id, base, lang);
		}

		public VMain create(VPreference pref) throws VException {
			return null;
		}

		public VMain create(VPreference pref, String id, String base, String lang) throws VException {
			return null;
		}
	}

	private static class Main2 extends VMainV2 {
		Main2(VPreference pref, String id, String base, String lang) throws VException {
			super(pref, id, base, lang);
		}

		public VMain create(VPreference pref) throws VException {
			return null;
		}

		public VMain create(VPreference pref, String id, String base, String lang) throws VException {
			return null;
		}
	}

	private static class Property1 extends VPropertyV1 {
		Property1(VPreference pref, int type, String value) throws VException {
			super(pref, type, value);
		}

		public VProperty create(VPreference pref, int type, String value) throws VException {
			return null;
		}
	}
}
