/*
 * Stand-in for the VoiceXML 2.1 gateway adapter, an outside plug-in of the
 * product that the server loads from <home>/gateways/vxml21_stub/6.0.1/.
 * This class stands in for its VProperty (built on VProperty: there is no VoiceXML 2.0 or 2.1 class,
 * every property number is valid in VoiceXML 2.1).
 */
package com.lanrenor.gateway.vxml21stub;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.util.VProperty;

public class VPropertyStub extends VProperty {

	public VPropertyStub() {
	}

	protected VPropertyStub(VPreference pref, int type, String value) throws VException {
		super(pref);
		add(type, value);
	}

	public VProperty create(VPreference pref, int type, String value) throws VException {
		return new VPropertyStub(pref, type, value);
	}
}
