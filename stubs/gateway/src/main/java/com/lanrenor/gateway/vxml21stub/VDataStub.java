/*
 * Stand-in for the VoiceXML 2.1 gateway adapter, an outside plug-in of the
 * product that the server loads from <home>/gateways/vxml21_stub/6.0.1/.
 * This class stands in for its VData (the VoiceXML 2.1 data tag).
 */
package com.lanrenor.gateway.vxml21stub;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.util.vxml21.VData;

public class VDataStub extends VData {

	public VDataStub() {
	}

	protected VDataStub(VPreference pref, String name, String src, int uriType) throws VException {
		super(pref, name, src, uriType);
	}

	public VData create(VPreference pref, int uriType, String src) throws VException {
		return new VDataStub(pref, null, src, uriType);
	}

	public VData create(VPreference pref, String name, int uriType, String src) throws VException {
		return new VDataStub(pref, name, src, uriType);
	}
}
