package com.lanrenor.server.voiceElement.internal;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.form.VBlock;
import com.lanrenor.core.vfc.form.VForm;
import com.lanrenor.core.vfc.util.SpecialCaseHandler;
import com.lanrenor.core.vfc.util.VAction;
import com.lanrenor.core.vfc.util.VMain;
import com.lanrenor.core.voicebrowser.PluginManager;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.controller.Controller;
import com.lanrenor.server.session.ControllerData;
import com.lanrenor.server.session.ExtraData;
import com.lanrenor.server.session.VoiceElementData;
import com.lanrenor.server.voiceElement.ElementData;
import com.lanrenor.server.voiceElement.ElementException;
import com.lanrenor.server.voiceElement.ExitState;
import com.lanrenor.server.voiceElement.Setting;
import com.lanrenor.server.voiceElement.VoiceElementBase;
import com.lanrenor.server.xml.VoiceElementConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This Cisco Element is used in an application called as a subdialog to
 * return control to the calling dialog.
 */
public class CiscoSubdialogReturnElement extends VoiceElementBase implements SubdialogReturn {

	private static final String CALLER_INPUT = "caller_input";
	private static final String FROM_EXTERNAL_0 = "FromExtVXML0";
	private static final String FROM_EXTERNAL_1 = "FromExtVXML1";
	private static final String FROM_EXTERNAL_2 = "FromExtVXML2";
	private static final String FROM_EXTERNAL_3 = "FromExtVXML3";

	private static final String CALLING_APPLICATION_COOKIE = "calling_application_cookie";
	private static final String LOCAL_APPLICATION = "local_application";

	public static final String NEW_LINE = System.getProperty("line.separator");

	/**
	 * Produces the VXML that returns control to the calling dialog, providing
	 * the configured return arguments.
	 * <ol>
	 * <li>On the first request, a prompt blocking workaround is rendered that
	 * submits back to this element.
	 * <li>On the following request, a block is rendered that assigns the
	 * return arguments and returns them, and the session of this application
	 * is invalidated.
	 * </ol>
	 */

	protected String addXmlBody(VMain vxml, Hashtable reqParameters, VoiceElementData ved) throws VException,
			ElementException {
		VoiceElementConfig config = ved.getVoiceElementConfig();
		VPreference pref = ved.getPreference();
		// The scratch value "state" tells the two requests apart. It is unset on the first request
		// and "fld_state" on the second.
		String state = (String) ved.getScratchData("state");

		// Get the appropriate SpecialCaseHandler for the given Browser
		String browser = pref.getBrowserType();
		SpecialCaseHandler scHandler = PluginManager.getInstance().getPlugin(browser).getSpecialCaseHandler();

		// First request: render the workaround that submits back to this element
		if (state == null) {

			ved.setScratchData("state", "fld_state");
			VAction action = VAction.getNew(pref, getSubmitURL(), "lanrenor_vxmlLog");
			scHandler.addPromptBlockingWorkaround(pref, "start", vxml, null, action, true);
			// No exit state is returned, so the element runs again when the workaround submits
			// back to it.
			return null;
		}

		// Second request: build a fresh page
		vxml.setup(null, null, null, false);
		// The second request builds a new page instead of adding to whatever the VMain already
		// holds.
		vxml.clear();

		// Provide special case handling for pages that don't have a root document.
		scHandler.handleEventsForNoRootDocPages(pref, vxml, new ExtraData(null, null, ControllerData.get(ved)));

		VForm form = VForm.getNew(pref);
		VBlock block = VBlock.getNew(pref);

		// Grab the configured values for the return arguments.
		// Five arguments, of which only the first is required
		String argument1 = config.getSettingValue(CiscoSubdialogReturnElement.CALLER_INPUT, ved);
		String argument2 = config.getSettingValue(CiscoSubdialogReturnElement.FROM_EXTERNAL_0, ved);
		String argument3 = config.getSettingValue(CiscoSubdialogReturnElement.FROM_EXTERNAL_1, ved);
		String argument4 = config.getSettingValue(CiscoSubdialogReturnElement.FROM_EXTERNAL_2, ved);
		String argument5 = config.getSettingValue(CiscoSubdialogReturnElement.FROM_EXTERNAL_3, ved);
		String returnString = CiscoSubdialogReturnElement.CALLER_INPUT;

		// Assign the required return argument
		VAction declarations = VAction.getNew(pref, 18, CiscoSubdialogReturnElement.CALLER_INPUT,
				argument1, true);

		// Assign the optional return arguments that have a value
		if (argument2 != null && argument2.compareTo("") != 0) {
			returnString = returnString + " " + CiscoSubdialogReturnElement.FROM_EXTERNAL_0;
			declarations.add(18, CiscoSubdialogReturnElement.FROM_EXTERNAL_0, argument2, true);
		}

		if (argument3 != null && argument3.compareTo("") != 0) {
			returnString = returnString + " " + CiscoSubdialogReturnElement.FROM_EXTERNAL_1;
			declarations.add(18, CiscoSubdialogReturnElement.FROM_EXTERNAL_1, argument3, true);
		}

		if (argument4 != null && argument4.compareTo("") != 0) {
			returnString = returnString + " " + CiscoSubdialogReturnElement.FROM_EXTERNAL_2;
			declarations.add(18, CiscoSubdialogReturnElement.FROM_EXTERNAL_2, argument4, true);
		}

		if (argument5 != null && argument5.compareTo("") != 0) {
			returnString = returnString + " " + CiscoSubdialogReturnElement.FROM_EXTERNAL_3;
			declarations.add(18, CiscoSubdialogReturnElement.FROM_EXTERNAL_3, argument5, true);
		}

		block.add(declarations);

		// Setup the return -Variable namelist
		block.add(VAction.getNew(pref, 7, returnString));

		// Return control
		form.add(block);
		vxml.add(form);

		// Invalidate the session of this application
		ved.invalidateSession(true);
		// An exit state is only returned on the second request.
		return "done";
	}

	/**
	 * Returns the return argument settings of this element.
	 */

	public Setting[] getSettings() throws ElementException {
		Setting[] settingArray = new Setting[5];
		// Only this first setting is marked required. The other four are optional and are left out
		// of the return when empty.
		settingArray[0] = new Setting(CiscoSubdialogReturnElement.CALLER_INPUT, "Caller Input", "This is the Cisco required return argument."
				+ NEW_LINE + "The developer must specify a value for this return argument", true, true, true, 3);
		settingArray[1] = new Setting(CiscoSubdialogReturnElement.FROM_EXTERNAL_0, "External VXML 0",
				"This is an optional return argument named \"FromExtVXML0\".", false, true, true, 3);
		settingArray[2] = new Setting(CiscoSubdialogReturnElement.FROM_EXTERNAL_1, "External VXML 1",
				"This is an optional return argument named \"FromExtVXML1\".", false, true, true, 3);
		settingArray[3] = new Setting(CiscoSubdialogReturnElement.FROM_EXTERNAL_2, "External VXML 2",
				"This is an optional return argument named \"FromExtVXML2\".", false, true, true, 3);
		settingArray[4] = new Setting(CiscoSubdialogReturnElement.FROM_EXTERNAL_3, "External VXML 3",
				"This is an optional return argument named \"FromExtVXML3\".", false, true, true, 3);
		return settingArray;
	}

	public String getElementName() {
		return "CVP Subdialog Return";

	}

	public String getDescription() {
		return new StringBuilder("This element is used in Unified CVP voice applications that have been called as a subdialog,")
				.append(NEW_LINE).append("to return control to the calling dialog.").toString();

	}

	public ExitState[] getExitStates() throws ElementException {
		ExitState es[] = new ExitState[1];
		es[0] = new ExitState(1);
		return es;
	}

	public String getDisplayFolderName() {
		return "Cisco";
	}

	/**
	 * This element has no audio groups.
	 */
	public HashMap getAudioGroups() throws ElementException {
		return null;
	}

	/**
	 * This element has no audio groups.
	 */
	public String[] getAudioGroupDisplayOrder() {
		return null;
	}

	/** This element produces no element data. */
	public ElementData[] getElementData() throws ElementException {
		return null;
	}

	/**
	 * Local hotlinks are not supported by this element.
	 */
	public boolean areLocalHotlinksSupported() {
		return false;
	}

	/**
	 * Resets the JSessionID once the session of this application has been
	 * invalidated. If the session belongs to a local subdialog call, the
	 * calling application's cookie stored in the session is decoded and used;
	 * otherwise the default reset is performed. See
	 * {@link Controller#resetJSessionID(HttpServletRequest, HttpServletResponse, String, int) Controller.resetJSessionID()} for details.
	 */

	public void resetCookie(HttpServletRequest req, HttpServletResponse resp) throws LanrenorException {

		// Determine if a subdialog was used
		HttpSession session = req.getSession(false);
		// The calling application's cookie is stored URL-encoded and is only decoded when
		// LOCAL_APPLICATION marks a local subdialog.
		String cookie = (String) session.getAttribute(CiscoSubdialogReturnElement.CALLING_APPLICATION_COOKIE);
		String type = (String) session.getAttribute(CiscoSubdialogReturnElement.LOCAL_APPLICATION);
		boolean subdialogType = false;

		if (type != null) {
			// Boolean.valueOf accepts "true" in any case. Any other value, or an unset attribute,
			// counts as false.
			subdialogType = Boolean.valueOf(type).booleanValue();
		}

		ControllerData cd = ControllerData.get(session);

		// Only reset once the session has been invalidated
		if (cd.sessionInvalidated()) {
			if (subdialogType) {
				try {
					cookie = URLDecoder.decode(cookie, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					throw new LanrenorException(e);
				}

				// A local subdialog resets to the decoded cookie of the calling application. Any
				// other call falls back to the default reset below.
				Controller.resetJSessionID(req, resp, cookie, -1);

			} else {
				Controller.resetJSessionID(req, resp);
			}
		}
	}

}// End CiscoSubdialogReturnElement
