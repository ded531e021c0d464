package com.lanrenor.core.vfc.form;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.voicebrowser.PluginManager;
import org.jdom.Element;

/**
 * This contains the main functionality for a VXML "block" item.
 * 
 */
public abstract class VBlock extends VFormItem
{
	public VBlock() { }

	/**
	 * Looks up the plugin registered for the browser type; getNew delegates creation to it, so the
	 * concrete class depends on the plugin.
	 */
	public static VBlock getPluginVBlock( String browserType )
	{
		return PluginManager.getInstance().getPlugin( browserType ).getVBlock();
	}
	       
	public static VBlock getNew(VPreference theVPrefs) throws VException 
	{ 
		return getPluginVBlock( theVPrefs.getBrowserType() ).create(theVPrefs); 
	}

	public abstract VBlock create(VPreference theVPrefs) throws VException; 

	public static VBlock getNew(VPreference theVPrefs, String name) throws VException
	{ 
		return getPluginVBlock( theVPrefs.getBrowserType() ).create(theVPrefs, name); 
	}

	public abstract VBlock create(VPreference theVPrefs, String name) throws VException; 

	/**
	 * Both constructors start with outsideSubmit and submitThis set to false.
	 */
	protected VBlock(VPreference theVPrefs) 
	{
		voicePreference = theVPrefs;
		outsideSubmit = false;
		submitThis = false;
	}
	
	protected VBlock(VPreference theVPrefs, String name) 
	{
		voicePreference = theVPrefs;
		this.name = name;
		outsideSubmit = false;
		submitThis = false;
	}

	/**
	 * Method which adds the VXML String created by this VBlock to an Element.
	 * 
	 * @param vxml the Element to put this VBlock in
	 * @throws VException
	 */		
	public void addVXML(Element vxml) throws VException {
		if (vxml == null) 
		{
			throw (new VException("The element passed to the addVXML method is null!"));
		}
		
		Element block = createElement("block");
		
		// Proprietary attributes are set before the content is assembled, and the block is
		// attached to vxml last.
		setProprietaryAttributes(block);
		super.assembleContent(block);
		vxml.addContent(block);
	}
}
