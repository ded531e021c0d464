/*
 * Stand-in for the VoiceXML 2.1 gateway adapter, an outside plug-in of the
 * product that the server loads from <home>/gateways/vxml21_stub/6.0.1/.
 * This class stands in for its VEvent (the catch handlers, built on VEventV21).
 */
package com.lanrenor.gateway.vxml21stub;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.util.VEvent;
import com.lanrenor.core.vfc.util.vxml21.VEventV21;

public class VEventStub extends VEventV21 {

	public VEventStub() {
	}

	protected VEventStub(VPreference pref, String name) throws VException {
		super(pref, name);
	}

	protected VEventStub(VPreference pref, int type) throws VException {
		super(pref, type);
	}

	public VEvent create(VPreference pref, String name) throws VException {
		return new VEventStub(pref, name);
	}

	public VEvent create(VPreference pref, int type) throws VException {
		return new VEventStub(pref, type);
	}
}
