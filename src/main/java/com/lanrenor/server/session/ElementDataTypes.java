package com.lanrenor.server.session;

/**
 * This interface defines data types for String, int, float, and boolean element data values
 */
public interface ElementDataTypes
{
	/**
	 * These codes are the type values read back by getElementDataType and written as type names in
	 * ComponentAPI.serializeElementData.
	 */
	int PD_STRING = 0;
	int PD_INT = 1;
	int PD_FLOAT = 2;
	int PD_BOOLEAN = 3;
}
