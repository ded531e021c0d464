package com.lanrenor.server.session;

import com.lanrenor.server.xml.DecisionElementConfig;

/**
 * Thin wrapper that routes decision-element calls to the shared ControllerData.
 */
public class DecisionElementData extends ElementAPI implements ElementDataTypes
{
	
	/** Creates a new DecisionElementData with the specified ControllerData object
	 * @param aData
	 */
	protected DecisionElementData( ControllerData aData )
	{
		mData = aData;
	}
	
	public DecisionElementConfig getDecisionElementConfig()
	{
		return mData.getDecisionElementConfig();
	}
	
	public void setDecisionElementConfig( DecisionElementConfig aDecisionElementConfig )
	{
		mData.setDecisionElementConfig( aDecisionElementConfig );
	}
	
	/*-------------------------call flow methods---------------------------*/   
	/**
	 * Invalidates the session. This function should be called in the case of
	 * an unrecoverable error.
	 */        
	public void invalidateSession()
	{
		// Same as invalidateSession(false).
		mData.invalidateSession(false);
	}
    public void invalidateSession(boolean ivrToContinue)
    {
        mData.invalidateSession(ivrToContinue);
    }
}
