package com.lanrenor.server.licensing;

/**
 * The LicenseRuntimeException is used to signal that a runtime error occurred
 * with respect to the Cisco Unified CVP VXML Server's license.
 */
public class LicenseRuntimeException extends RuntimeException {
    
	/**
	 * Kept fixed so serialized instances stay compatible across recompiles of this class.
	 */
	private static final long serialVersionUID = -5661963480293964136L;

	/**
     * Create a new <code>LicenseRuntimeException</code> with the provided
     * message.
     */
    public LicenseRuntimeException(String aMessage) {
        super(aMessage);
    }

}
