/*
 * Stand-in for the VoiceXML 2.1 gateway adapter, an outside plug-in of the
 * product that the server loads from <home>/gateways/vxml21_stub/6.0.1/.
 * This class stands in for its VForm (built on VFormV2; there is no VoiceXML 2.1 class).
 */
package com.lanrenor.gateway.vxml21stub;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.form.VForm;
import com.lanrenor.core.vfc.form.vxml2.VFormV2;

public class VFormStub extends VFormV2 {

	public VFormStub() {
	}

	protected VFormStub(VPreference pref) {
		super(pref);
	}

	protected VFormStub(VPreference pref, String name) {
		super(pref, name);
	}

	public VForm create(VPreference pref) throws VException {
		return new VFormStub(pref);
	}

	public VForm create(VPreference pref, String name) throws VException {
		return new VFormStub(pref, name);
	}
}
