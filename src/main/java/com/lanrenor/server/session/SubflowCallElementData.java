package com.lanrenor.server.session;

/**
 * SubflowCallElementData is the view of a call that a subflow call element
 * receives when it invokes its subflow.
 */
public class SubflowCallElementData extends ElementAPI implements ElementDataTypes
{

	/** Creates a new SubflowCallElementData with the specified ControllerData object
	 * @param aData
	 */
	protected SubflowCallElementData( ControllerData aData )
	{
		mData = aData;
	}
}
