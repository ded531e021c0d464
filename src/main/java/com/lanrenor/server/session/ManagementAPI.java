package com.lanrenor.server.session;

/**
 * ManagementAPI is the view of a call that management observers and the
 * debugger receive with each call activity event.
 */
public class ManagementAPI extends ComponentAPI
{

	/** Creates a new ManagementAPI with the specified ControllerData object
	 * @param aData
	 */
	public ManagementAPI( ControllerData aData )
	{
		mData = aData;
	}
}
