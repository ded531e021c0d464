package com.lanrenor.core.vfc.form;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.util.VLink;
import com.lanrenor.core.vfc.util.VProperty;
import org.jdom.Element;

/**
 * This is the base class for elements which accept user input and are submitted as part of the 
 * normal processing of their data. These are primarily the VJObjectField and all the children of
 * VBuiltInField type.
 * 
 */
public abstract class VField extends VFormInputItem
{
	// Termination character types
	public static final int NONE = 0;
	public static final int POUND = 1;
	public static final int STAR = 2;
	public static final int DO_NOT_SET_TERMCHAR = 3;

	protected int listenFor;
	protected VLink links = null;
	protected String slot = null;
	protected int termChar = 3;		// By default, doesn't set termchar attrib.

	/**
	 * This default constructor is used by subclasses.
	 */
	public VField() { }

	/**
	 * setListenFor validates its argument, so an invalid listenFor makes this constructor throw.
	 * modal starts as false.
	 */
	public VField(VPreference theVPrefs, String name, int listenFor) throws VException 
	{
		this.voicePreference = theVPrefs;
		this.name = name;
		this.setListenFor( listenFor );
		this.modal = false;
	}

	/**
   * Sets the input mode of the field (1 = DTMF, 2 = speech, 3 = DTMF and speech).
   * @throws VException 
   */
  public void setListenFor(int newListenFor) throws VException 
  {
  	// Only the values 1, 2 and 3 pass (the values of POUND, STAR and DO_NOT_SET_TERMCHAR); any
  	// other value throws.
  	if (newListenFor == VField.STAR || newListenFor == VField.POUND || newListenFor == VField.DO_NOT_SET_TERMCHAR) { 
  		listenFor = newListenFor;
  	} else throw (new VException("Illegal input type. Can be only DTMF, SPEECH, or DTMF_SPEECH"));
  }

	public int getListenFor() {
		return listenFor;
	}
	
	/**
   * Assigns a VLink to the VField.
   */
  public void setLinks(VLink theLinks) {
		links = theLinks;
	}
  
  /**
  * Retrieves the VLinks that have been assigned to an VField
  */
  public VLink getLinks() {
	 return links;
  }
  
  /**
   * This allows a for the the slot to be set from outside this class.
   * 
   * @param name the slot tells the FIA what form bin to put the result in
   */
  public void setSlot(String name) {
		slot = name;
  }
  
  /**
  * Returns the current assigned slot.
  */
  public String getSlot() {
		return slot;
  }

	/**
	* This allows a VField to have more control over what device terminates input to the field (ie. '*' or '#')
	*/
	public void setTerminationCharacter(int theTermChar) throws VException {
		// NONE writes an empty termination character, while DO_NOT_SET_TERMCHAR writes no
		// termination property at all.
		if (theTermChar == VField.POUND || theTermChar == VField.STAR || theTermChar == VField.NONE || theTermChar == VField.DO_NOT_SET_TERMCHAR) { 
  		termChar = theTermChar;
  	} else throw (new VException("Illegal termination character type. It can be POUND, STAR, NONE or DO_NOT_SET_TERMCHAR."));
	}	

  /**
  * Returns an integer the represents the configured termination character.
  */
  public int getTerminationCharacter() {
		return termChar;
  }

	protected void assembleLinks(Element vxml) throws VException {
		if (links!=null)
			links.addVXML(vxml);
	}


	protected Element createElement()
	{
		Element retVal = super.createElement("field");
		// slot is written only when it is set; modal is always written.
		if( slot != null )
		{
			retVal.setAttribute("slot", slot);
		}
		
		setModalAttribute(retVal);
		
		return retVal;
	}

	protected void setModalAttribute(Element aField)
	{
		if( modal )
		{
			aField.setAttribute("modal", "true");		
		}
		else
		{
			aField.setAttribute("modal", "false");
		}		
	}	
	
	protected void assembleProperties(Element vxml) throws VException
	{
		String tempStr = null;
		// listenFor 2 maps to "voice", 3 maps to "dtmf voice", and anything else, in practice 1,
		// maps to "dtmf".
		if (listenFor == VField.STAR) tempStr = "voice"; // speech input
		else if (listenFor == VField.DO_NOT_SET_TERMCHAR) tempStr = "dtmf voice";	// DTMF and speech input
		else tempStr = "dtmf";
		// 16 is the input modes property
		if (properties==null)
			properties = VProperty.getNew(voicePreference, 16, tempStr);
		else
			properties.add(16, tempStr);
			
		if (termChar == VField.POUND) tempStr =  "#";
		else if (termChar == VField.STAR) tempStr = "*";
		else tempStr = "";
		// 7 is the termination character property
		if (termChar != VField.DO_NOT_SET_TERMCHAR) {
			if (properties==null)
				properties = VProperty.getNew(voicePreference, 7, tempStr);
			else
				properties.add(7, tempStr);
		}

		// This call must stay after the two additions above, so that both properties are already
		// in the list when the superclass assembles it.
		super.assembleProperties(vxml);		
	}
	
	protected void assembleHeaders(Element vxml) throws VException
	{
		// Properties come first among the headers, followed by grammars, links, prompts and
		// events.
		assembleProperties(vxml);
		assembleGrammars(vxml);
		assembleLinks(vxml);
		assemblePrompts(vxml);
		assembleEvents(vxml);
	}
	
	protected void assembleAll(Element vxml) throws VException
	{
		// Filled is assembled only after all the headers.
		assembleHeaders(vxml);
		assembleFilled(vxml);
	}

}
