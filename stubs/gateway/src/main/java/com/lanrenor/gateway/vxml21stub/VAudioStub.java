/*
 * Stand-in for the VoiceXML 2.1 gateway adapter, an outside plug-in of the
 * product that the server loads from <home>/gateways/vxml21_stub/6.0.1/.
 * This class stands in for its VAudio (the audio prompt, VoiceXML 2.1 rendering of VAudioV21).
 */
package com.lanrenor.gateway.vxml21stub;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.audio.VAudio;
import com.lanrenor.core.vfc.audio.vxml21.VAudioV21;

public class VAudioStub extends VAudioV21 {

	public VAudioStub() {
	}

	protected VAudioStub(VPreference pref) {
		super(pref);
	}

	protected VAudioStub(VPreference pref, VAudio otherAudio) {
		super(pref, otherAudio);
	}

	protected VAudioStub(VPreference pref, String content, int contentType) throws VException {
		super(pref, content, contentType);
	}

	protected VAudioStub(VPreference pref, String path, String filename, String transcript,
			String format, boolean containsSSML) throws VException {
		super(pref, path, filename, transcript, format, containsSSML);
	}

	protected VAudioStub(VPreference pref, String phrase) {
		super(pref, phrase);
	}

	protected VAudioStub(VPreference pref, String path, String filename, String transcript,
			String format) throws VException {
		super(pref, path, filename, transcript, format);
	}

	public VAudio create(VPreference pref) throws VException {
		return new VAudioStub(pref);
	}

	public VAudio create(VPreference pref, VAudio otherAudio) throws VException {
		return new VAudioStub(pref, otherAudio);
	}

	public VAudio create(VPreference pref, String content, int contentType) throws VException {
		return new VAudioStub(pref, content, contentType);
	}

	public VAudio create(VPreference pref, String path, String filename, String transcript,
			String format, boolean containsSSML) throws VException {
		return new VAudioStub(pref, path, filename, transcript, format, containsSSML);
	}

	public VAudio create(VPreference pref, String phrase) throws VException {
		return new VAudioStub(pref, phrase);
	}

	public VAudio create(VPreference pref, String path, String filename, String transcript,
			String format) throws VException {
		return new VAudioStub(pref, path, filename, transcript, format);
	}
}
