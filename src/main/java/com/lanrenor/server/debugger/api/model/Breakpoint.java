/*
 * Holds one breakpoint as three names (application, subflow and element) that JAXB maps to XML
 * attributes, with plain getters and setters for code access.
 */
package com.lanrenor.server.debugger.api.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * FIELD access makes JAXB read the private fields directly instead of going through the getters.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Breakpoint {

	@XmlAttribute
	private String applicationName;	
	
	@XmlAttribute
	private String elementName;
	
	@XmlAttribute
	private String subflowName;
	
	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public String getElementName() {
		return elementName;
	}

	public void setElementName(String elementName) {
		this.elementName = elementName;
	}

	public String getSubflowName() {
		return subflowName;
	}

	public void setSubflowName(String subflowName) {
		this.subflowName = subflowName;
	}
	
	@Override
	public String toString() {
		// Unset names print as null, e.g. "Breakpoint - [Application Name: app, Subflow Name:
		// null, Element Name: e1]".
		StringBuffer buffer = new StringBuffer();
		buffer.append("Breakpoint - [Application Name: ")
							.append(applicationName)
							.append(", Subflow Name: ")
							.append(subflowName)
							.append(", Element Name: ")
							.append(elementName)
							.append("]");
		return buffer.toString();
	}

}
