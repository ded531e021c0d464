/*
 * Stand-in for the VoiceXML 2.1 gateway adapter, an outside plug-in of the
 * product that the server loads from <home>/gateways/vxml21_stub/6.0.1/.
 * This class stands in for its VObject (built on VObjectV2; there is no VoiceXML 2.1 class).
 */
package com.lanrenor.gateway.vxml21stub;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.form.VObject;
import com.lanrenor.core.vfc.form.vxml2.VObjectV2;

public class VObjectStub extends VObjectV2 {

	public VObjectStub() {
	}

	protected VObjectStub(VPreference pref, String name, String classID, String data)
			throws VException {
		super(pref, name, classID, data);
	}

	protected VObjectStub(VPreference pref, String name, String classID, String data,
			String codebase, String codetype, String type, String archive) throws VException {
		super(pref, name, classID, data, codebase, codetype, type, archive);
	}

	public VObject create(VPreference pref, String name, String classID, String data)
			throws VException {
		return new VObjectStub(pref, name, classID, data);
	}

	public VObject create(VPreference pref, String name, String classID, String data,
			String codebase, String codetype, String type, String archive) throws VException {
		return new VObjectStub(pref, name, classID, data, codebase, codetype, type, archive);
	}
}
