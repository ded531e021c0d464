package com.lanrenor.server.xml;

import com.lanrenor.server.voiceElement.VoiceElementException;

/**
 * The exception that should be thrown for VoiceElement
 * configuration information.
 *
 *
 */
public class VoiceElementConfigException extends VoiceElementException {

    /**
     * Simple constructor.
     */
    public VoiceElementConfigException() {
        // Each constructor only passes its arguments on to VoiceElementException, so message and
        // cause behave as they do there.
        super();
    }

    /**
     * Constructor.
     * @param aMessage the error message of this exception
     */
    public VoiceElementConfigException(String aMessage) {
        super(aMessage);
    }

    /**
     * Constructor.
     * @param aRootCause the deepest Exception.
     */
    public VoiceElementConfigException(Throwable aRootCause) {
        super(aRootCause);
    }

    /**
     * Constructor.
     * @param aMessage the error message of this exception
     * @param aRootCause the deepest Exception.
     */
    public VoiceElementConfigException(String aMessage, Throwable aRootCause) {
        super(aMessage, aRootCause);
    }

}
