package com.lanrenor.server.session;

/**
 * WebservicesElementData is the view of a call that a web service element
 * receives when it invokes its service.
 */
public class WebservicesElementData extends ElementAPI implements ElementDataTypes
{

	/** Creates a new WebservicesElementData with the specified ControllerData object
	 * @param aData
	 */
	protected WebservicesElementData( ControllerData aData )
	{
		mData = aData;
	}
}
