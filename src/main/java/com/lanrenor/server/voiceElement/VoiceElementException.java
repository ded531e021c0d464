package com.lanrenor.server.voiceElement;

/**
 * The exception thrown for problems with a voice element.
 */
public class VoiceElementException extends ElementException {

	/**
	 * Constructor.
	 */
	public VoiceElementException() {
		super();
	}

	/**
	 * Constructor.
	 * 
	 * @param aMessage the error message
	 */
	public VoiceElementException(String aMessage) {
		// Each constructor hands its arguments unchanged to ElementException, so a handler for
		// ElementException also catches this exception.
		super(aMessage);
	}

	/**
	 * Constructor.
	 * 
	 * @param aRootCause the exception thrown
	 */
	public VoiceElementException(Throwable aRootCause) {
		super(aRootCause);
	}

	/**
	 * Constructor.
	 * 
	 * @param aMessage the error message
	 * @param aRootCause the exception thrown
	 */
	public VoiceElementException(String aMessage, Throwable aRootCause) {
		super(aMessage, aRootCause);
	}
}
