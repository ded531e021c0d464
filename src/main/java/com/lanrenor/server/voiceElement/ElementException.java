/*
 * Defines the checked exception that voice element code throws, for example when ExitState or
 * ElementData is given an unrecognized standard type; each constructor only passes its arguments
 * on to the LanrenorException constructor with the same parameters.
 */
package com.lanrenor.server.voiceElement;

import com.lanrenor.server.LanrenorException;

/**
 * ElementException.java
 * 
 *  
 */
public class ElementException extends LanrenorException {

    public ElementException() {
        super();
    }

    public ElementException(String note) {
        super(note);
    }
    
    public ElementException(Throwable aRootCause) {
        super(aRootCause);
    }

    public ElementException(String aMessage, Throwable aRootCause) {
        super(aMessage, aRootCause);
    }

    /**
     * The aLoggable flag is passed on unchanged; what it does is decided in LanrenorException.
     */
    public ElementException(String aMessage, boolean aLoggable) {
        super(aMessage, aLoggable);
    }    

    public ElementException(String aMessage, Throwable aRootCause,
            boolean aLoggable) {
        super(aMessage, aRootCause, aLoggable);
    }

    public ElementException(Throwable aRootCause, boolean aLoggable) {
        super(aRootCause, aLoggable);
    }

    public ElementException(boolean aLoggable) {
        super(aLoggable);
    }
    
}
