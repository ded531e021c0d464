package com.lanrenor.server.voiceElement;

import com.lanrenor.core.vfc.util.VMain;

/**
 * The outcome of one visit of the voice browser to a voice element: the exit
 * state, if the element is done, and the VoiceXML page to send back, if the
 * element produced one.
 */
public class VoiceElementResult {

	/**
	 * The exit state, or null while the element continues.
	 */
	private final String exitState;

	/**
	 * The page to send to the voice browser, or null if none was produced.
	 */
	private final VMain vxml;

	/**
	 * Constructor.
	 * 
	 * @param exitState the exit state of the element, or null if the element
	 *            is not done
	 * @param vxml the VoiceXML page to send, or null if the element produced
	 *            none
	 */
	public VoiceElementResult(String exitState, VMain vxml) {
		this.exitState = exitState;
		this.vxml = vxml;
	}

	/**
	 * Returns the exit state of the element.
	 * 
	 * @return the exit state, or null while the element continues: the page
	 *         is then sent and the next request of the voice browser comes
	 *         back to the same element
	 */
	public String getExitState() {
		return exitState;
	}

	/**
	 * Returns the VoiceXML page the element produced.
	 * 
	 * @return the page to send to the voice browser, or null if the element
	 *         is done without producing VoiceXML, in which case the call flow
	 *         moves on within the same request
	 */
	public VMain getVxml() {
		return vxml;
	}
}
