/*
 * Stand-in for the VoiceXML 2.1 gateway adapter, an outside plug-in of the
 * product that the server loads from <home>/gateways/vxml21_stub/6.0.1/.
 * This class stands in for its VMenuField (built on VMenuFieldV2; there is no VoiceXML 2.1 class).
 */
package com.lanrenor.gateway.vxml21stub;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.form.VMenuField;
import com.lanrenor.core.vfc.form.vxml2.VMenuFieldV2;

public class VMenuFieldStub extends VMenuFieldV2 {

	public VMenuFieldStub() {
	}

	protected VMenuFieldStub(VPreference pref, String fieldName, int listenFor) throws VException {
		super(pref, fieldName, listenFor);
	}

	public VMenuField create(VPreference pref, String fieldName, int listenFor) throws VException {
		return new VMenuFieldStub(pref, fieldName, listenFor);
	}
}
