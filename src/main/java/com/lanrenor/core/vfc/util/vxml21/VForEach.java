package com.lanrenor.core.vfc.util.vxml21;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.VRoot;
import com.lanrenor.core.vfc.form.UsedInFilled;
import com.lanrenor.core.vfc.util.VAction;
import com.lanrenor.core.voicebrowser.PluginManager;
import org.jdom.Element;

import java.util.Vector;

/**
 * VForEach is a class used to keep elements together in a FOREACH loop.
 * 
 */
public abstract class VForEach extends VRoot implements UsedInFilled {

	///////////////////////////////////////////
	/////////// Public Enumerations. //////////
	///////////////////////////////////////////

    /** String to identify audio in the item list. */
    public static final String AUDIO = "AUDIO";
    
    /** String to identify actions in the item list. */
    public static final String ACTION = "ACTION";

    /** String to identify if blocks in the item list. */
    public static final String IF = "IF";
    
    /** String to identify data in the item list. */
    public static final String DATA = "DATA";
    
    /** String to identify a nested foreach in the item list. */
    public static final String FOREACH = "FOREACH";
	
	///////////////////////////////////////////
	///////////// Protected class. ////////////
	///////////////////////////////////////////
	
	/** 
	 * ContentItem is a protected class used to maintain items in a FOREACH loop
	 * in the order in which then were added.
	 * 
	 *
	 */
	protected class ContentItem {
		/**
		 * type is meant to be one of the String constants AUDIO, ACTION, IF, DATA or FOREACH; only
		 * ACTION is handled specially when written.
		 */
		private String type = null;
		
		private Object item = null;
		
		/**
		 * Constructor.
		 * @param itemType	The type of itme to add.
		 * @param theItem	The ietm.
		 */
		public ContentItem(String itemType, Object theItem) {
			type = itemType;
			item = theItem;
		}
		
		/**
		 * Returns the type of this item.
		 * @return  Returns the type of this item.
		 */
		public String getType() {
			return type;
		}
		
		/**
		 * Returns the item itself.
		 * @return The item itself.
		 */
		public Object getItem() {
			return item;
		}
	}
	
	///////////////////////////////////////////
	///////////////// Instance data. //////////
	///////////////////////////////////////////
	private String array = null;
	
	/**
	 * array and item are checked to be non-empty in the constructor and again before writing.
	 */
	private String item = null;
	
	/** Holds the actions, audio blocks and ifs included in the foreach */
	protected Vector contentItems = new Vector();
	
	/** String holding submit arguments. */
	protected String submits = null;
	
	///////////////////////////////////////////
	/////////// Constructors //////////////////
	///////////////////////////////////////////
	
	/**
	 * Empty constructor.
	 */
	public VForEach() {
	    super();
	}
	
	/**
	 * Constructor.
	 * 
	 * @param preference	The VPreference object holding user preferences
	 * @param theArray		The name of the array to loop through.
	 * @param theItem		The name of the current item.
	 * @throws VException	If errors occurr within the constructor.
	 */
	protected VForEach(VPreference preference, String theArray, String theItem)
	throws VException {
		// Both names are required at construction; null or empty fails immediately.
		if (theArray == null || theArray.compareTo("") == 0 || 
				theItem == null || theItem.compareTo("") == 0)
			throw new VException("VForEach requires array and item");
		
		voicePreference = preference;
		array = theArray;
		item = theItem;
	}
	
	/**
	 * Returns a new instance of the VoicePlugin instance.
	 * 
	 * @param browserType	The browserType to filter out from the list
	 *						of VoicePlugins.
	 * @return				The VoicePlugin member as a VForEach
	 *						to allow for any details to be merged.
	 */
	public static VForEach getPluginVForEach(String browserType) {
		// Returns the VForEach held by the plugin for this browser type; getNew uses it as a
		// factory.
		return PluginManager.getInstance().
				getPlugin(browserType).getVForEach();
	}
	
	/**
	 * Creates an instance of a VForEach class.
	 * 
	 * @param preference	The VPreference object holding information
	 *						about the current platform.
	 * @param theArray		The array to use in the FOREACH loop (e.g.
	 *						myArray).
	 * @param theItem		The reference name to use for the item (e.g.
	 *						currentItem)
	 * @return				A new instance of a VForEach class.
	 * @throws VException	If errors occurr within the creator. 
	 */
	public static VForEach getNew(VPreference preference, String theArray, String theItem)
	throws VException {
		return getPluginVForEach(preference.getBrowserType()).create(preference, theArray, theItem); 
	}
	
	/** Used to create a platform-specific VForEach.
	 * @param preference	The VPreference object holding user preferences
	 * @param theArray		The array to use in the FOREACH loop (e.g. myArray).
	 * @param theItem		The reference name to use for the item (e.g. currentItem)
	 * @return				A new VForEach stored as a VForEach.
	 * @throws VException	If errors occurrs within the creator.
	 */
	public abstract VForEach create(VPreference preference, String theArray, String theItem)
	throws VException;
	

	/** 
	 * Method to add an item to the foreach.
	 * @param type		The type of item. One of AUDIO, ACTION, IF, DATA or FOREACH.
	 * @param theItem	The item to add.
	 */
	public void addItem(String type, Object theItem) {
		// Items are kept and written in insertion order. The type is not checked here, but any
		// item not typed ACTION must be a VRoot when addVXML runs, or the cast there throws.
		contentItems.add(new ContentItem(type, theItem));
	}
	
	/**
	 * Method to set the submit arguments. These are used if <i>submitValues</i>
	 * is passed as the <i>type</i> attribute.
	 * 
	 * @param arguments		A list of variable names to submit with the
	 *						elements of the foreach (e.g. fname lname address).
	 */
	public void setSubmitArguments(String arguments) {
		// Replaces any earlier list; null stops arguments from being pushed into the actions.
		submits = arguments;
	}

    /**
     * This method adds additional submit arguments to the current list of 
     * arguments.
     * 
     * @param args		A list of variable names to submit with the
	 *					elements of the foreach (e.g. fname lname address).
     */
    public void addSubmitArguments(String args) {
        // Null or empty args leave submits unchanged; otherwise they are appended after one space,
        // so "a b" plus "c" gives "a b c".
        if(args != null && args.compareTo("") != 0)
            if(submits != null && submits.compareTo("") != 0){
                submits.trim();
                args.trim();
                submits = submits + " " + args;
            }
            else{
                submits = args;
            }
    }
	
	/**
	 * Method to write the forEach tag to the XML element.
	 * 
	 * @param element The element to add child elements to.
	 * @throws VException If errors occur within this method.
	 */
	public void addVXML(Element element)
	throws VException {
		if (element == null) 
			throw new VException("The element passed to the addVXML method is null!");
			
		// Rechecked because the empty constructor leaves array and item null.
		if (array == null || array.compareTo("") == 0 ||
				item == null || item.compareTo("") == 0)
			throw new VException("VForEach requires array and item not to be null or empty string.");
			
		//Determine how many blocks to write out
		int nItems = contentItems.size();
			
		//If there are no blocks to write out return.
		if (nItems == 0)
			return;
		
		// Only reached with at least one item; an empty foreach is never written.
		Element foreach = new Element("foreach");
		foreach.setAttribute("item", item);
		foreach.setAttribute("array", array);
	
		//Add all items in order.
		for (int i = 0 ; i < nItems ; i++) {
			ContentItem cItem = (ContentItem) contentItems.get(i);
				
			String type = cItem.getType();
			
			if (type.equals(ACTION)) {
				VAction action = (VAction) cItem.getItem();
				
				// submits is pushed into each ACTION item before that item writes itself.
				if (submits != null)
					action.addSubmitArguments(submits);

				action.addVXML(foreach);
			}
			else 
				((VRoot) cItem.getItem()).addVXML(foreach);
		}
		
		// The foreach is attached only after every child was written, so a failing child leaves
		// element untouched.
		element.addContent(foreach);
	}
}
