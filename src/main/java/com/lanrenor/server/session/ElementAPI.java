package com.lanrenor.server.session;

import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.voiceElement.ElementException;

/**
 * ElementAPI is a class from which NonFormElementData and FormElementData are subclassed and 
 * which has methods common to both of these classes.
 */
public class ElementAPI extends APIBase
{
	/**
	 * Leaves mData null; a subclass using this constructor must set mData itself before calling
	 * any method.
	 */
	protected ElementAPI(){}
	
	/** Creates a new ElementAPI with the specified ControllerData object
     * @param aData
     */
    protected ElementAPI( ControllerData aData )
	{
		mData = aData;
	}
    
    /*-------------------------Element methods---------------------------*/

    /**
     * Returns the object type that the core stored.  Defined in ElementDataTypes: 
     * 0 = String object,
     * 1 = int,
     * 2 = float,
     * 3 = boolean
     * @param elementName
     * @param variableName
     * @return
     * @throw ElementException If the variable does not exist for the given element
     */
    @Override
    public int getElementDataType(String elementName, String variableName) throws ElementException{
    	// A LanrenorException from the lookup is rethrown as ElementException carrying only its
    	// message.
    	try {
    		int toReturn = mData.getElementDataType(elementName,variableName);
    		return toReturn;
    	}
    	catch(LanrenorException e) {
    		throw new ElementException(e.getMessage());
    	}
    }

    /**
     * Adds to the PD field for this element.
     * This method is the equivalent of an element saying: <aud data variable="variableName"> value </aud>.
     * 
     * @param variableName
     * @param value
     * @throws ElementException
     */
    public void setElementData( String variableName, String value ) throws ElementException
    {
        // A null variable name is rejected here, before mData is reached.
        if ( variableName == null )
        {
            throw new ElementException( "The variableName parameter cannot be null when setting element data." );
        }
        
        try
		{
        	mData.setElementData(variableName,value);
		}
        catch(LanrenorException e) {
            throw new ElementException(e.getMessage());
        }

    }

    /**
     * Adds to the PD field for this element.
     * This method is the equivalent of an element saying: <aud data variable="variableName"> value </aud>.
     * 
     * @param variableName
     * @param value
     * @param type
     * @param log
     */
    public void setElementData( String variableName, String value, int type, boolean log )
        throws ElementException
    {
        // A null variable name is rejected here; type is expected to be one of the
        // ElementDataTypes codes.
        if ( variableName == null )
        {
            throw new ElementException( "The variableName parameter cannot be null when setting element data." );
        }
        try {
        	mData.setElementData(variableName, value, type, log);
        }
        catch(LanrenorException e) {
            throw new ElementException(e.getMessage());
        }
    }

    /**
     * removeAllElementData removes all element data
     */
    public void removeAllElementData()
    {
        mData.removeAllElementData();
    }

    /**
     * renames an element data variable
     * @param variableName    The original name of the variable
     * @param newVariableName    The new name of the variable
     */
    public void renameElementData( String variableName, String newVariableName ) throws ElementException 
    {
    	try
		{
        	// Failures in mData come back as ElementException with the same message.
        	mData.renameElementData(variableName,newVariableName);
		}
        catch(LanrenorException e) {
            throw new ElementException(e.getMessage());
        }
    }
}
