/*
 * Stand-in for the VoiceXML 2.1 gateway adapter, an outside plug-in of the
 * product that the server loads from <home>/gateways/vxml21_stub/6.0.1/.
 * This class stands in for its VInitial (built on VInitialV2; there is no VoiceXML 2.1 class).
 */
package com.lanrenor.gateway.vxml21stub;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.form.VInitial;
import com.lanrenor.core.vfc.form.vxml2.VInitialV2;

public class VInitialStub extends VInitialV2 {

	public VInitialStub() {
	}

	protected VInitialStub(VPreference pref, String name) {
		super(pref, name);
	}

	public VInitial create(VPreference pref, String name) throws VException {
		return new VInitialStub(pref, name);
	}
}
