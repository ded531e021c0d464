/*
 * Stand-in for the VoiceXML 2.1 gateway adapter, an outside plug-in of the
 * product that the server loads from <home>/gateways/vxml21_stub/6.0.1/.
 * This class stands in for its VAction (the actions, built on VActionV21).
 */
package com.lanrenor.gateway.vxml21stub;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.util.VAction;
import com.lanrenor.core.vfc.util.vxml21.VActionV21;

public class VActionStub extends VActionV21 {

	public VActionStub() {
	}

	protected VActionStub(VPreference pref) throws VException {
		super(pref);
	}

	protected VActionStub(VPreference pref, int type, String value) throws VException {
		super(pref, type, value);
	}

	protected VActionStub(VPreference pref, int type) throws VException {
		super(pref, type);
	}

	protected VActionStub(VPreference pref, int type, String name, String value, boolean quoted)
			throws VException {
		super(pref, type, name, value, quoted);
	}

	protected VActionStub(VPreference pref, String url, String args) throws VException {
		super(pref, url, args);
	}

	protected VActionStub(VPreference pref, int type, int event) throws VException {
		super(pref, type, event);
	}

	protected VActionStub(VPreference pref, String logLabel, String expr, String logContent,
			boolean isValueTag) throws VException {
		super(pref, logLabel, expr, logContent, isValueTag);
	}

	public VAction create(VPreference pref) throws VException {
		return new VActionStub(pref);
	}

	public VAction create(VPreference pref, int type, String value) throws VException {
		return new VActionStub(pref, type, value);
	}

	public VAction create(VPreference pref, int type) throws VException {
		return new VActionStub(pref, type);
	}

	public VAction create(VPreference pref, int type, String name, String value, boolean quoted)
			throws VException {
		return new VActionStub(pref, type, name, value, quoted);
	}

	public VAction create(VPreference pref, String url, String args) throws VException {
		return new VActionStub(pref, url, args);
	}

	public VAction create(VPreference pref, int type, int event) throws VException {
		return new VActionStub(pref, type, event);
	}

	public VAction create(VPreference pref, String logLabel, String expr, String logContent,
			boolean isValueTag) throws VException {
		return new VActionStub(pref, logLabel, expr, logContent, isValueTag);
	}

	/**
	 * Declares the variable input_mode, submitted with a nomatch, with the given
	 * expression (e.g. the field's inputmode shadow variable).
	 */
	public void addNoMatchPromptAction(String prompt) throws VException {
		add(VARIABLE, "input_mode", prompt, WITHOUT_QUOTES);
	}
}
