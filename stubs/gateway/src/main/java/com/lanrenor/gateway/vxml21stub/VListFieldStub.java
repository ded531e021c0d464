/*
 * Stand-in for the VoiceXML 2.1 gateway adapter, an outside plug-in of the
 * product that the server loads from <home>/gateways/vxml21_stub/6.0.1/.
 * This class stands in for its VListField (the menu field of a list, built on VListFieldV21).
 * Created as a menu field, it moves through the list (no streaming).
 */
package com.lanrenor.gateway.vxml21stub;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.form.VMenuField;
import com.lanrenor.core.vfc.list.vxml21.VListFieldV21;

public class VListFieldStub extends VListFieldV21 {

	public VListFieldStub() {
	}

	protected VListFieldStub(VPreference pref, String name, int listen, boolean stream)
			throws VException {
		super(pref, name, listen, stream);
	}

	public VMenuField create(VPreference pref, String fieldName, int listenFor) throws VException {
		return new VListFieldStub(pref, fieldName, listenFor, false);
	}
}
