package com.lanrenor.server.xml;

import java.io.Serializable;

/**
 * Records whether an element data variable created by an element
 * configuration is to be logged.
 */
public class LogElementVar implements Serializable {

	/**
	 * For serialization
	 */
	private static final long serialVersionUID = -3146930958457205714L;

	/**
	 * The name of the element data variable.
	 */
	private final String name;

	/**
	 * Whether the element data variable is logged.
	 */
	private final boolean log;

	/**
	 * Constructor.
	 *
	 * @param name the name of the element data variable
	 * @param log whether the element data variable is logged
	 */
	public LogElementVar(String name, boolean log) {
		this.name = name;
		this.log = log;
	}

	/**
	 * Returns the name of the element data variable.
	 *
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns whether the element data variable is logged.
	 *
	 * @return true if the variable is logged
	 */
	public boolean isLog() {
		return log;
	}
}
