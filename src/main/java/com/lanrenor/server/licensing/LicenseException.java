package com.lanrenor.server.licensing;

import com.lanrenor.server.LanrenorException;

/**
 * LicenseException.java
 *
 * Root exception for license processing.
 */
public class LicenseException extends LanrenorException {
	
	/**
	 * Fixed serial version so serialized instances stay readable across builds.
	 */
	private static final long serialVersionUID = 725844423460227581L;

	/**
     * Constructor.
     *
     * @param note The note for the exception
     */
    public LicenseException(String note) {
        super(note);
    }

}
