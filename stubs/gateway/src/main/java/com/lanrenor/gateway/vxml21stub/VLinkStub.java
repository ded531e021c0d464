/*
 * Stand-in for the VoiceXML 2.1 gateway adapter, an outside plug-in of the
 * product that the server loads from <home>/gateways/vxml21_stub/6.0.1/.
 * This class stands in for its VLink (built on VLinkV21).
 */
package com.lanrenor.gateway.vxml21stub;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.util.VGrammar;
import com.lanrenor.core.vfc.util.VLink;
import com.lanrenor.core.vfc.util.vxml21.VLinkV21;

public class VLinkStub extends VLinkV21 {

	public VLinkStub() {
	}

	protected VLinkStub(VPreference pref) throws VException {
		super(pref);
	}

	protected VLinkStub(VPreference pref, int type, String action, VGrammar grammar)
			throws VException {
		super(pref, type, action, grammar);
	}

	public VLink create(VPreference pref) throws VException {
		return new VLinkStub(pref);
	}

	public VLink create(VPreference pref, int type, String action, VGrammar grammar)
			throws VException {
		return new VLinkStub(pref, type, action, grammar);
	}
}
