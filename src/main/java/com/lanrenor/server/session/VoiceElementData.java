package com.lanrenor.server.session;

import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.server.xml.VoiceElementConfig;

/**
 * VoiceElementData is the view of a call that a voice element receives each
 * time the voice browser visits it.  Scratch data stored here belongs to the
 * current element and survives between the requests of one call.
 */
public class VoiceElementData extends ElementAPI implements ElementDataTypes
{

	/** Creates a new VoiceElementData with the specified ControllerData object
	 * @param aData
	 */
	protected VoiceElementData( ControllerData aData )
	{
		mData = aData;
	}

	public VoiceElementConfig getVoiceElementConfig()
	{
		return mData.getVoiceElementConfig();
	}

	/**
	 * Returns the preferences (voice browser and audio path) used to build the
	 * VoiceXML of this call.
	 *
	 * @return
	 */
	public VPreference getPreference()
	{
		return mData.getPreference();
	}

	/*-------------------------Scratch data methods---------------------------*/

	/**
	 * Returns the scratch data the current element stored under the given key,
	 * or <code>null</code> if there is none.
	 *
	 * @param key
	 * @return
	 */
	public Object getScratchData( String key )
	{
		return mData.getScratchData( key );
	}

	/**
	 * Stores scratch data for the current element.  It is kept until the
	 * element is done.  A <code>null</code> value removes the key.
	 *
	 * @param key
	 * @param value
	 */
	public void setScratchData( String key, Object value )
	{
		mData.setScratchData( key, value );
	}

	/*-------------------------call flow methods---------------------------*/
	public void invalidateSession(boolean ivrToContinue)
	{
		mData.invalidateSession(ivrToContinue);
	}
}
