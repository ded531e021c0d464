package com.lanrenor.core.vfc;

import java.io.Serializable;

/**
 *Needed by some component classes to check for browser specific features.
 * Browser types are specified using String variables to allow for flexibility in 
 * the future. However some default types will be defined here. The great thing is
 * VBS's can define their own "unique product names" if needed for uniqueness.
 */
public class VPreference implements Serializable
{
	//======================================================================
	// INSTANCE VARIABLES
	//======================================================================	
	/**
	 * VBS type
	 */
	private String browserType;
	
	//======================================================================
	// PREDEFINED BROWSER TYPES
	//======================================================================
	/**
	 * A browser that can interpret VoiceXML Version 1.0 ONLY.
	 */
	public static final String PURE_VOICEXML_V1 = "PUREVOICEXML_V1";
	
	// Default path prepended to audio file paths.
	private String defaultAudioPath = "";
	// Name of the element being built, if any.
	private String elementName = null;
	
	//======================================================================
	// CONSTRUCTORS
	//======================================================================	
	/**
	 * Returns a VPreference object with the given browser type and no
	 * relative path for audio files specified.
	 * @exception VException
	 */
	public VPreference(String browseType) throws VException
	{
		// This constructor leaves the default audio path as the empty string.
		setBrowserType(browseType);
	}
	
	/**
	 * Returns a VPreference object with the given browser type and default path
	 * for audio files specified.
	 * @exception VException
	 */
	public VPreference(String browseType, String defaultAudioPath) 
		throws VException
	{
		setBrowserType(browseType);
		// A null path keeps the empty default, so getDefaultAudioPath never returns null from this
		// class.
		if (defaultAudioPath != null)
			this.defaultAudioPath = defaultAudioPath;
	}
	
	/**
	 * Returns the type of browser that this VPreference object will represent.
	 * @return 
	 */
	public String getBrowserType() 
	{
		return this.browserType;
	}

	/**
	 * Sets the type of browser that the object represents.
	 * @param browseType The String representation of the browser type.
	 */
	public void setBrowserType(String browseType) 
	{
		// No check is made here. Every VAudio and VRecord factory uses this value to pick a
		// plugin.
		this.browserType = browseType;
	}
	
	/**
	 * Returns the default audio file path.
	 */
	public String getDefaultAudioPath() 
	{
		return defaultAudioPath;
	}
	
	/**
	 * Sets the default audio file path that all audio elements will
	 * be a concatenation of.
	 */
	public void setDefaultAudioPath(String defaultAudioPath) 
	{
		// Null is ignored and the previous path kept, so calculateAudioSrc can always take the
		// path's length.
		if (defaultAudioPath != null)
			this.defaultAudioPath = defaultAudioPath;
	}

	/**
	 * Returns the element name to use when building the element.
	 */
	public String getElementName() 
	{
		return elementName;
	}

	/**
	 * Sets the element name to use when building the element.
	 * @param elementName The name of the element.
	 */
	public void setElementName(String elementName) 
	{
		// Null is allowed and means no element name is set.
		this.elementName = elementName;
	}

}
