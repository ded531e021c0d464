/*
 * Stand-in for the VoiceXML 2.1 gateway adapter, an outside plug-in of the
 * product that the server loads from <home>/gateways/vxml21_stub/6.0.1/.
 * This class stands in for its VIfGroup (built on VIfGroupV21).
 */
package com.lanrenor.gateway.vxml21stub;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.util.VIfGroup;
import com.lanrenor.core.vfc.util.vxml21.VIfGroupV21;

public class VIfGroupStub extends VIfGroupV21 {

	public VIfGroupStub() {
	}

	protected VIfGroupStub(VPreference pref) {
		super(pref);
	}

	public VIfGroup create(VPreference pref) throws VException {
		return new VIfGroupStub(pref);
	}
}
