/*
 * Stand-in for com.macrovision.flexlm.FlexlmException, from the FlexLM (FlexNet)
 * licence library (not served by any public registry): the error the licence
 * library reports.
 */
package com.macrovision.flexlm;

/**
 * A licence could not be loaded or checked out.
 */
public class FlexlmException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the exception.
	 *
	 * @param message Why the licence was refused.
	 */
	public FlexlmException(String message) {
		super(message);
	}
}
