/*
 * Reports data for one element under the ID "elementData" as three lists of names, values and
 * integer types. Each list is stored by reference.
 */
package com.lanrenor.server.debugger.event;

import com.lanrenor.server.global.ApplicationAPI;
import com.lanrenor.server.session.ManagementAPI;

import java.util.List;

public class ElementDataDebugEvent extends ActivityDebugEvent {
	
	private static final long serialVersionUID = 6807298590232473808L;

	private String currentElement;
	
	private List<String> dataNames;
	
	private List<String> dataValues;
	
	private List<Integer> dataTypes;
	
	/**
	 * No check is made that the three lists have the same length; index i describes one item only
	 * if the caller built them that way.
	 */
	public ElementDataDebugEvent(long eventTimeStamp, String applicationName, ApplicationAPI applicationAPI, ManagementAPI managementAPI, String currentElement, List<String> dataNames, List<String> dataValues, List<Integer> dataTypes) {
		super("elementData", eventTimeStamp, applicationName, applicationAPI, managementAPI);
		this.currentElement = currentElement;
		this.dataNames = dataNames;
		this.dataValues = dataValues;
		this.dataTypes = dataTypes;
	}
	
	public String getCurrentElement() {
		return currentElement;
	}
	
	public List<String> getDataNames() {
		return dataNames;
	}
	
	public List<String> getDataValues() {
		return dataValues;
	}
	
	public List<Integer> getDataTypes() {
		return dataTypes;
	}
}
