/*
 * Holds one name and value pair for a debugger request or response; with field access, JAXB binds
 * both fields as XML attributes named after the fields, and the accessors play no part in binding.
 */
package com.lanrenor.server.debugger.api.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * A named value of a debugger request or response.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Parameter {

	@XmlAttribute
	private String name;

	@XmlAttribute
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
