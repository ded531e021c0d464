package com.lanrenor.core.vfc;

import org.jdom.Element;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * This is the root class for all front end component classes.  It is
 * abstract because it must not be instantiated.  User's only use the
 * subclasses such as audio, menu, record, etc.. It provides the addVXML()
 * method with each subclass providing its own version.
 */
public abstract class VRoot implements Serializable
{
	/** Field serialVersionUID */
	private static final long serialVersionUID = -2775699875421232453L;

	/**
	 * The voice preference associated with this module. This 
	 * information determines the behavior when generating VoiceXML.
	 */
	public VPreference voicePreference = null;
	
	/**
	 * Used by subclasses to keep track of any and all proprietary attributes of the
	 * root element as well as its children's elements.
	 */
	protected HashMap<String, String> proprietaryAttributes = new HashMap<String, String>();
	
	//======================================================================
	// PUBLIC METHODS
	//======================================================================
	/**
	 * This method returns the VXML of the module which this method represents.
	 * This method is overridden in all subclasses of VRoot.
	 * @param e The Element reference that this object's VXML is to be added
	 * to.
	 * @exception com.lanrenor.core.vfc.VException if the e parameter is null.
	 */
	public abstract void addVXML(Element e) throws VException;

	/**
	 * This allows each subclass to provide proprietary features specific to each
	 * VoiceXML browser.
	 * @param name The name of the attribute to add.
	 * @param value The value of the attribute to add.
	 */
	public void addProprietaryAttribute(String name, String value) 
	{
		// A second call with the same name replaces the earlier value, so the last call wins.
		proprietaryAttributes.put(name, value);
	}

	/**
	 * Called by subclasses when adding their proprietary attributes to their root element.
	 * @param e The Element to add the proprietary attributes to.
	 * @exception VException
	 */
	protected void setProprietaryAttributes(Element e) throws VException 
	{
		// HashMap iteration order is not defined, so the order of these attributes in the output
		// can vary.
		for (Map.Entry<String, String> entry : proprietaryAttributes.entrySet()) 
		{
			// JDOM replaces an attribute of the same name, so this overrides whatever the subclass
			// set before calling it.
			e.setAttribute(entry.getKey(), entry.getValue());
		}
	}
}
