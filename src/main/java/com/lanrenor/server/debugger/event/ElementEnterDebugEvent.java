/*
 * Reports entry into an element under the ID "elementEnter". It captures the element and callflow
 * names plus two groups of name, value and type lists, one group for element data and one for
 * session data. Every list is stored by reference as given, with no null or length checks.
 */
package com.lanrenor.server.debugger.event;

import com.lanrenor.server.global.ApplicationAPI;
import com.lanrenor.server.session.ManagementAPI;

import java.util.List;

public class ElementEnterDebugEvent extends ActivityDebugEvent {
	
	private static final long serialVersionUID = -619272993722199563L;

	private String currentElement;
	
	private String currentCallflow;
	
	private List<String> elementDataNames;
	
	private List<String> elementDataValues;
	
	/**
	 * Element data types are Integer values, while the session data types below are strings, so
	 * code reading both groups must handle the two type lists differently.
	 */
	private List<Integer> elementDataTypes;
	
	private List<String> sessionDataNames;
	
	private List<String> sessionDataValues;
	
	/**
	 * String types, so they cannot be compared directly with the Integer values in
	 * elementDataTypes.
	 */
	private List<String> sessionDataTypes;
	
	public ElementEnterDebugEvent(long eventTimeStamp, 
		String applicationName, 
		ApplicationAPI applicationAPI, 
		ManagementAPI managementAPI, 
		String currentElement,
		String currentCallflow,
		List<String> elementDataNames, 
		List<String> elementDataValues, 
		List<Integer> elementDataTypes,
		List<String> sessionDataNames,
		List<String> sessionDataValues,
		List<String> sessionDataTypes) {
			
			// The fixed ID "elementEnter" is what tells this event apart from the exit event when
			// matching on getEventID.
			super("elementEnter", eventTimeStamp, applicationName, applicationAPI, managementAPI);
			
			this.currentElement = currentElement;
			this.currentCallflow = currentCallflow;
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
	
	public String getCurrentCallflow() {
		return currentCallflow;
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
