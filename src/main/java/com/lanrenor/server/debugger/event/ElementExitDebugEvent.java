/*
 * Reports exit from an element under the ID "elementExit". It carries the element name, an exit
 * type and value, and the same two groups of element and session name, value and type lists that
 * the enter event uses. Every list is stored by reference, unchecked.
 */
package com.lanrenor.server.debugger.event;

import com.lanrenor.server.global.ApplicationAPI;
import com.lanrenor.server.session.ManagementAPI;

import java.util.List;

public class ElementExitDebugEvent extends ActivityDebugEvent {
	
	private static final long serialVersionUID = -4107578317286731353L;

	private String currentElement;
	
	/**
	 * A plain int with no constants defined in this class; it is stored and returned exactly as
	 * passed.
	 */
	private int exitType;
	
	private String exitValue;
	
	private List<String> elementDataNames;
	
	private List<String> elementDataValues;
	
	/**
	 * Integer element types, unlike the String session types below, so the two groups need
	 * different handling.
	 */
	private List<Integer> elementDataTypes;
	
	private List<String> sessionDataNames;
	
	private List<String> sessionDataValues;
	
	/**
	 * String types, not comparable directly with the Integer element types.
	 */
	private List<String> sessionDataTypes;
	
	public ElementExitDebugEvent(long eventTimeStamp, 
		String applicationName, 
		ApplicationAPI applicationAPI, 
		ManagementAPI managementAPI, 
		String currentElement, 
		int exitType,
		String exitValue,
		List<String> elementDataNames, 
		List<String> elementDataValues, 
		List<Integer> elementDataTypes,
		List<String> sessionDataNames,
		List<String> sessionDataValues,
		List<String> sessionDataTypes) {
			
			// The fixed ID "elementExit" tells this event apart from the enter event through
			// getEventID.
			super("elementExit", eventTimeStamp, applicationName, applicationAPI, managementAPI);
			
			this.currentElement = currentElement;
			this.exitType = exitType;
			this.exitValue = exitValue;
			this.elementDataNames = elementDataNames;
			this.elementDataValues = elementDataValues;
			this.elementDataTypes = elementDataTypes;
			this.sessionDataNames = sessionDataNames;
			this.sessionDataValues = sessionDataValues;
			this.sessionDataTypes = sessionDataTypes;
	}

	public String getCurrentElement() {
		return currentElement;
	}

	public int getExitType() {
		return exitType;
	}

	public String getExitValue() {
		return exitValue;
	}

	public List<String> getElementDataNames() {
		return elementDataNames;
	}

	public List<String> getElementDataValues() {
		return elementDataValues;
	}

	public List<Integer> getElementDataTypes() {
		return elementDataTypes;
	}

	public List<String> getSessionDataNames() {
		return sessionDataNames;
	}

	public List<String> getSessionDataValues() {
		return sessionDataValues;
	}

	public List<String> getSessionDataTypes() {
		return sessionDataTypes;
	}
}
