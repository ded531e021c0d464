/*
 * Stand-in for the VoiceXML 2.1 gateway adapter, an outside plug-in of the
 * product that the server loads from <home>/gateways/vxml21_stub/6.0.1/.
 * This class stands in for its VBuiltInField (built on VBuiltInFieldV2; there is no VoiceXML 2.1 class).
 */
package com.lanrenor.gateway.vxml21stub;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.form.VBuiltInField;
import com.lanrenor.core.vfc.form.vxml2.VBuiltInFieldV2;

public class VBuiltInFieldStub extends VBuiltInFieldV2 {

	public VBuiltInFieldStub() {
	}

	protected VBuiltInFieldStub(VPreference pref, int fieldType, String name, int listenFor)
			throws VException {
		super(pref, fieldType, name, listenFor);
	}

	protected VBuiltInFieldStub(VPreference pref, String name, int listenFor, int nDigits)
			throws VException {
		super(pref, name, listenFor, nDigits);
	}

	protected VBuiltInFieldStub(VPreference pref, String name, int listenFor, int minDigits,
			int maxDigits) throws VException {
		super(pref, name, listenFor, minDigits, maxDigits);
	}

	protected VBuiltInFieldStub(VPreference pref, String name, int listenFor, char yes, char no)
			throws VException {
		super(pref, name, listenFor, yes, no);
	}

	public VBuiltInField create(VPreference pref, int fieldType, String name, int listenFor)
			throws VException {
		return new VBuiltInFieldStub(pref, fieldType, name, listenFor);
	}

	public VBuiltInField create(VPreference pref, String name, int listenFor, int nDigits)
			throws VException {
		return new VBuiltInFieldStub(pref, name, listenFor, nDigits);
	}

	public VBuiltInField create(VPreference pref, String name, int listenFor, int minDigits,
			int maxDigits) throws VException {
		return new VBuiltInFieldStub(pref, name, listenFor, minDigits, maxDigits);
	}

	public VBuiltInField create(VPreference pref, String name, int listenFor, char yes, char no)
			throws VException {
		return new VBuiltInFieldStub(pref, name, listenFor, yes, no);
	}
}
