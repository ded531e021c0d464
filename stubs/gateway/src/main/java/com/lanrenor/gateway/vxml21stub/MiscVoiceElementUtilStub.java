/*
 * Stand-in for the VoiceXML 2.1 gateway adapter, an outside plug-in of the
 * product that the server loads from <home>/gateways/vxml21_stub/6.0.1/.
 * This class stands in for its MiscVoiceElementUtil: the browser-specific
 * parts of the voice elements, for a standard VoiceXML 2.1 browser.
 */
package com.lanrenor.gateway.vxml21stub;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.call.VTransfer;
import com.lanrenor.core.vfc.form.VForm;
import com.lanrenor.core.vfc.form.VMenuField;
import com.lanrenor.core.vfc.util.VAction;
import com.lanrenor.core.vfc.util.VGrammar;
import com.lanrenor.server.session.VoiceElementData;
import com.lanrenor.server.voiceElement.MiscVoiceElementUtil;

public class MiscVoiceElementUtilStub extends MiscVoiceElementUtil {

	public MiscVoiceElementUtilStub() {
	}

	/**
	 * A standard VoiceXML 2.1 browser takes bargein from the prompts: the form
	 * needs no property.
	 */
	public void formBargeinProperties(VPreference pref, VForm form) throws VException {
	}

	/**
	 * A standard VoiceXML 2.1 builtin grammar fills the field's own slot: nothing
	 * to set.
	 */
	public void foundationFormBuiltInFieldSlot(VGrammar gram, String slot) throws VException {
	}

	/**
	 * Returns the action that submits the menu's choice and the log.
	 */
	public VAction foundationMenuAndAction(VMenuField menu, VPreference pref, String submitURL)
			throws VException {
		return VAction.getNew(pref, submitURL,
				menu.getCompleteFormItemName() + " " + VXML_LOG_VARIABLE_NAME);
	}

	/**
	 * Returns a transfer named after the field to the destination, in the order
	 * MiscVoiceElementUtil.createTransfer passes them. A standard VoiceXML 2.1
	 * transfer has no use for the destination type.
	 */
	public VTransfer transferElement(VoiceElementData md, String fieldName, String destination,
			String destinationType) throws VException {
		return VTransfer.getNew(md.getPreference(), fieldName, destination);
	}
}
