package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.session.LoggerAPI;

import java.util.Calendar;

/**
 * Records one element data name and value as it is stored, together with its type.
 */
public class ElementDataEvent extends ElementEvent
{
	protected String name = null;

	protected String value = null;

	/**
	 * The type of the element data currently being added.
	 */
	protected int dataType = -1;

	public ElementDataEvent(Calendar timestamp,
													LoggerApplicationAPI globalAPI,
													String appName,
													LoggerAPI api,
													String theElementName,
													String elementDataName,
													String elementDataValue,
													int elementDataType)
	{
		super("elementData", timestamp, globalAPI, appName, api, theElementName);
		name = elementDataName;
		value = elementDataValue;
		// The type is passed through unchecked. This class defines no constants for its values.
		dataType = elementDataType;
	}

	/**
	 * The name of the element data currently being Put into the session.
	 */
	public String getElementDataName()
	{
		return name;
	}

	/**
	 * The value of the element data currently being Put into the session.
	 */
	public String getElementDataValue()
	{
		return value;
	}

	/**
	 * The type of element data currently being Put into the session.
	 */
	public int getElementDataType()
	{
		return dataType;
	}
}
