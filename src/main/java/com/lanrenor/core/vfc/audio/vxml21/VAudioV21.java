package com.lanrenor.core.vfc.audio.vxml21;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.audio.VAudio;
import com.lanrenor.core.vfc.audio.vxml2.VAudioV2;

/**
 * VoiceXML 2.1 audio. It inherits addVXML and all attribute handling from VAudioV2 and adds only
 * constructors.
 */
public abstract class VAudioV21 extends VAudioV2 {
	public VAudioV21() {
		super();
	}

	/**
	 * Creates a VAudio with a default voice preference element
	 *
	 * @param voiceType The VoicePreference type to be used if no
	 *   audio is passed in.
	 */
	protected VAudioV21(VPreference voiceType) {
		// The implicit VAudioV2() call runs first. Every constructor here then sets
		// voicePreference itself.
		voicePreference = voiceType;
	}

	/**
	 * Creates a VAudio and adds that text with a desired audio type of TTS.
	 *
	 * @param voiceType The VoicePreference type to be used if no
	 *   audio is passed in.
	 *
	 * @param tts The String to be used to construct a part of the VAudio
	 */
	protected VAudioV21(VPreference voiceType, String tts) {
		voicePreference = voiceType;
		add(tts, 0);
	}

	protected VAudioV21(VPreference voiceType, String url,
	                    String recordingName, String transcript, String audioFormat)
	    throws VException {
		voicePreference = voiceType;
		add(url, recordingName, transcript, audioFormat, false);
	}

	protected VAudioV21(VPreference voiceType, VAudio audio) {
		voicePreference = voiceType;
		add(audio);
	}

	protected VAudioV21(VPreference voiceType, String recordingName, int audioType)
	    throws VException {
		voicePreference = voiceType;
		// Whether audioType is accepted is decided inside add, which can throw VException.
		add(recordingName, audioType);
	}

	protected VAudioV21(VPreference voiceType, String url,
	                    String recordingName, String transcript, String audioFormat, boolean containsSSML)
	    throws VException {
		voicePreference = voiceType;
		add(url, recordingName, transcript, audioFormat, containsSSML);
	}
}
