/*
 * Stand-in for the VoiceXML 2.1 gateway adapter, an outside plug-in of the
 * product that the server loads from <home>/gateways/vxml21_stub/6.0.1/.
 * This class stands in for its VBlock (built on VBlockV2; there is no VoiceXML 2.1 block class).
 */
package com.lanrenor.gateway.vxml21stub;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.form.VBlock;
import com.lanrenor.core.vfc.form.vxml2.VBlockV2;

public class VBlockStub extends VBlockV2 {

	public VBlockStub() {
	}

	protected VBlockStub(VPreference pref) {
		super(pref);
	}

	protected VBlockStub(VPreference pref, String name) {
		super(pref, name);
	}

	public VBlock create(VPreference pref) throws VException {
		return new VBlockStub(pref);
	}

	public VBlock create(VPreference pref, String name) throws VException {
		return new VBlockStub(pref, name);
	}
}
