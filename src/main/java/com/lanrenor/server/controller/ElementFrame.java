/*
 * Serializable record of one element position. The subflow name, element type and element name are
 * fixed at construction, and a depth is set later.
 */
package com.lanrenor.server.controller;

import java.io.Serializable;

public class ElementFrame implements Serializable {
	private static final long	serialVersionUID	= 1L;

	private String	subflowName;
	private String	elementName;
	private int		type;
	/**
	 * Stays 0 until setDepth is called, because the constructor does not assign it.
	 */
	private int		depth;

	public ElementFrame(String subflowName, int type, String element) {
		this.subflowName = subflowName;
		this.elementName = element;
		this.type = type;
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public String getSubflowName() {
		return subflowName;
	}

	public String getElementName() {
		return elementName;
	}

	public int getElementType() {
		return type;
	}
}
