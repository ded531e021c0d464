package com.lanrenor.server.session;

/**
 * SubflowStartElementData is the view of a call that a subflow start element
 * receives when its subflow starts.
 */
public class SubflowStartElementData extends ElementAPI implements ElementDataTypes
{

	/** Creates a new SubflowStartElementData with the specified ControllerData object
	 * @param aData
	 */
	protected SubflowStartElementData( ControllerData aData )
	{
		mData = aData;
	}
}
