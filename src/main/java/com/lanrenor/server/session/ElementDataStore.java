package com.lanrenor.server.session;

import java.io.Serializable;

/**
 * ElementDataStore the basic storage data structure for element data
 * It is simply two public member variables, value and type, for basic storage
 */
public class ElementDataStore implements Serializable
{
    /**
     * Both fields are public and mutable, so holders of an instance share every change to it.
     */
    public String value;
    public int type;
	
	public ElementDataStore( String val, int dataType )
	{
		value = val;
		type = dataType;
	}
}
