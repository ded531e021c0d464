/*
 * Stand-in for the VoiceXML 2.1 gateway adapter, an outside plug-in of the
 * product that the server loads from <home>/gateways/vxml21_stub/6.0.1/.
 * This class stands in for its VSubdialog (built on VSubdialogV2; there is no VoiceXML 2.1 class).
 */
package com.lanrenor.gateway.vxml21stub;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.form.VSubdialog;
import com.lanrenor.core.vfc.form.vxml2.VSubdialogV2;
import com.lanrenor.core.vfc.util.VAction;

public class VSubdialogStub extends VSubdialogV2 {

	public VSubdialogStub() {
	}

	protected VSubdialogStub(VPreference pref, String name, VAction sourceAction)
			throws VException {
		super(pref, name, sourceAction);
	}

	protected VSubdialogStub(VPreference pref, String name, String sourceExpr) throws VException {
		super(pref, name, sourceExpr);
	}

	public VSubdialog create(VPreference pref, String name, VAction sourceAction)
			throws VException {
		return new VSubdialogStub(pref, name, sourceAction);
	}

	public VSubdialog create(VPreference pref, String name, String sourceExpr) throws VException {
		return new VSubdialogStub(pref, name, sourceExpr);
	}
}
