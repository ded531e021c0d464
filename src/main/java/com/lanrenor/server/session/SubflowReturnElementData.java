package com.lanrenor.server.session;

import com.lanrenor.server.xml.SubflowReturnElementConfig;

/**
 * SubflowReturnElementData is the view of a call that a subflow return
 * element receives when it ends its subflow.
 */
public class SubflowReturnElementData extends ElementAPI implements ElementDataTypes
{

	/** Creates a new SubflowReturnElementData with the specified ControllerData object
	 * @param aData
	 */
	protected SubflowReturnElementData( ControllerData aData )
	{
		mData = aData;
	}

	public SubflowReturnElementConfig getSubflowReturnElementConfig()
	{
		return mData.getSubflowReturnElementConfig();
	}
}
