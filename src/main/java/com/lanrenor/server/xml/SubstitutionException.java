package com.lanrenor.server.xml;

import com.lanrenor.server.LanrenorException;

/**
 * This Exception should be thrown when invalid
 * substitution information is passed in.
 *
 */
public class SubstitutionException extends LanrenorException {

    /**
     * Constructor
     */
    public SubstitutionException() {
        super();
    }

    /**
     * Constructor
     * @param note the error message
     */
    public SubstitutionException(String note) {
        // SubstitutionConfig creates this with a message only, so no root cause is attached there.
        super(note);
    }

    /**
     * Constructor
     * @param aRootCause the deepest Exception.
     */
    public SubstitutionException(Throwable aRootCause) {
        super(aRootCause);
    }

    /**
     * Constructor.
     * @param aMessage the error message of this exception
     * @param aRootCause the deepest Exception.
     */
    public SubstitutionException(String aMessage, Throwable aRootCause) {
        // Keeps both the message and the underlying cause.
        super(aMessage, aRootCause);
    }

}
