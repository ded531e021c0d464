/*
 * Stand-in for the VoiceXML 2.1 gateway adapter, an outside plug-in of the
 * product that the server loads from <home>/gateways/vxml21_stub/6.0.1/.
 * This class stands in for its VGrammar (built on VGrammarV21).
 */
package com.lanrenor.gateway.vxml21stub;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.util.VGrammar;
import com.lanrenor.core.vfc.util.vxml21.VGrammarV21;

public class VGrammarStub extends VGrammarV21 {

	public VGrammarStub() {
	}

	protected VGrammarStub(VPreference pref) {
		super(pref);
	}

	protected VGrammarStub(VPreference pref, boolean inLink) {
		super(pref, inLink);
	}

	public VGrammar create(VPreference pref) throws VException {
		return new VGrammarStub(pref);
	}

	public VGrammar create(VPreference pref, boolean inLink) throws VException {
		return new VGrammarStub(pref, inLink);
	}
}
