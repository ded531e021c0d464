/*
 * Stand-in for the VoiceXML 2.1 gateway adapter, an outside plug-in of the
 * product that the server loads from <home>/gateways/vxml21_stub/6.0.1/.
 * This class stands in for its VForEach (the VoiceXML 2.1 foreach tag).
 */
package com.lanrenor.gateway.vxml21stub;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.util.vxml21.VForEach;

public class VForEachStub extends VForEach {

	public VForEachStub() {
	}

	protected VForEachStub(VPreference pref, String array, String item) throws VException {
		super(pref, array, item);
	}

	public VForEach create(VPreference pref, String array, String item) throws VException {
		return new VForEachStub(pref, array, item);
	}
}
