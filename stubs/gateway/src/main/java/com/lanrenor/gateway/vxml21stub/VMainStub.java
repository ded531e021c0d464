/*
 * Stand-in for the VoiceXML 2.1 gateway adapter, an outside plug-in of the
 * product that the server loads from <home>/gateways/vxml21_stub/6.0.1/.
 * This class stands in for its VMain (the VoiceXML 2.1 document, built on VMainV21).
 */
package com.lanrenor.gateway.vxml21stub;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.util.VMain;
import com.lanrenor.core.vfc.util.vxml21.VMainV21;

public class VMainStub extends VMainV21 {

	public VMainStub() {
	}

	protected VMainStub(VPreference pref) throws VException {
		super(pref);
	}

	protected VMainStub(VPreference pref, String id, String base, String lang) throws VException {
		super(pref, id, base, lang);
	}

	public VMain create(VPreference pref) throws VException {
		return new VMainStub(pref);
	}

	public VMain create(VPreference pref, String id, String base, String lang) throws VException {
		return new VMainStub(pref, id, base, lang);
	}
}
