package com.lanrenor.server.session;

import com.lanrenor.server.xml.ThrowElementConfig;

/**
 * ThrowElementData is the view of a call that a throw element receives when
 * it throws its event.
 */
public class ThrowElementData extends ElementAPI implements ElementDataTypes
{

	/** Creates a new ThrowElementData with the specified ControllerData object
	 * @param aData
	 */
	protected ThrowElementData( ControllerData aData )
	{
		mData = aData;
	}

	public ThrowElementConfig getThrowElementConfig()
	{
		return mData.getThrowElementConfig();
	}
}
