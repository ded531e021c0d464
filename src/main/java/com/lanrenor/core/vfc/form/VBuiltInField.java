package com.lanrenor.core.vfc.form;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.voicebrowser.PluginManager;
import org.jdom.Element;

/**
 * The VBuiltInField is the base class for input field types that have special handling
 * defined in the platform. These input field types are not to be confused with application
 * specific input fields which should use VJObjectField.
 * 
 * All VBuildInField children must have the following traits:
 *    -They are a part of a VForm.
 *    -They have a special subtype the browser/platform supports.
 *    -The VXML contained within them is compliant with the <field> tag from the VXML DTD
 *     with the exception of a platform defined type.
 * 
 */
public abstract class VBuiltInField extends VField
{
	// -------------------CONSTANTS--------------------

	public static final int GRAMMAR = -1; // For internal grammar handling type.
	public static final int BOOLEAN = 0;
	public static final int DATE = 1;
	public static final int DIGIT = 2;
	public static final int CURRENCY = 3;
	public static final int NUMBER = 4;
	public static final int PHONE = 5;
	public static final int TIME = 6;
	public static final int NONE = 0;
	// ------------------- /CONSTANTS--------------------

	protected int fieldType;			// One of the CONSTANTS above
	/**
	 * nDigits is nonzero only after the single-length constructor, and setTypeAttribute then
	 * prefers it over minDigits and maxDigits.
	 */
	protected int nDigits = 0;		// Number of digits to expect
	protected int minDigits = 0;	// Minimum digits to expect
	protected int maxDigits = 0;	// Maximum digits to expect
	protected char yes = '1';			// Yes keypress for YES/NO prompts
	protected char no =  '2'; 		// No keypress for YES/NO prompts
	/**
	 * This array is indexed by fieldType, so its order must match the constants from BOOLEAN 0 to
	 * TIME 6. GRAMMAR (-1) has no entry.
	 */
	protected static final String[] typeNames = {
			"boolean", "date", "digits", "currency", "number", "phone", "time"};

	/**
	 * This is true only after the constructor with explicit yes and no keys, and only then are the
	 * keys written into the type attribute.
	 */
	private boolean booleanWithYesNoConfig = false;
	
	// Factory Methods
	/**
	 * Returns the VBuiltInField plugin for the given browser type.
	 *
	 * @param browserType the browser version identifier
	 */
	public static VBuiltInField getPluginVBuiltInField( String browserType )
	{
		return PluginManager.getInstance().getPlugin( browserType ).getVBuiltInField();
	}
	       
	/**
	 * Creates a VBuiltInField with the declared type.
	 *
	 * @param theVPrefs the VPreference (usually set via VContext) used to determine a browser version identifier
	 * @param fieldType the type of VBuiltInField to return
	 * @param name the name of the field
	 * @param listenFor the DTMF or Speech attribute of the element 
	 * @throws VException
	 * @see VBuiltInField#getPluginVBuiltInField(String)
	 */	
	public static VBuiltInField getNew(VPreference theVPrefs, int fieldType, String name, int listenFor) 
		throws VException 
	{ 
		// The concrete field comes from the plugin for the browser type in theVPrefs.
		return VBuiltInField.getPluginVBuiltInField( theVPrefs.getBrowserType() ).create
				(theVPrefs, fieldType, name, listenFor); 
	}
	
	/**
	 * Method documented under previous getNew()
	 * 
	 * @see #getNew(VPreference, int, String, int)
	 */		
	public abstract VBuiltInField create
	( 
			 VPreference theVPrefs, 
			 int fieldType, 
			 String name, 
			 int listenFor ) 
		throws VException;
	
 // Factory methods for the digit type

	public static VBuiltInField getNew
	( 
			 VPreference theVPrefs, 
			 String name, 
			 int listenFor, 
			 int nDigits ) 
			 throws VException 
	{ 
		return getPluginVBuiltInField( theVPrefs.getBrowserType() ).create
				(theVPrefs, name, listenFor, nDigits); 
	}
	
	public abstract VBuiltInField create
	( 
		VPreference theVPrefs, 
		String name, 
		int listenFor, 
		int nDigits 
		) 
		throws VException;
	
	public static VBuiltInField getNew
	( 
			VPreference theVPrefs, 
			String name, 
			int listenFor, 
			int minDigits, 
			int maxDigits ) 
	  		throws VException 
	{ 
		return getPluginVBuiltInField( theVPrefs.getBrowserType() ).create(theVPrefs, name, listenFor, minDigits, maxDigits); 
	}
	
	/**
	 * Method documented under previous getNew()
	 * 
	 * @see #getNew(VPreference, String, int, int, int)
	 */	
	public abstract VBuiltInField create( VPreference theVPrefs, String name, int listenFor, int minDigits, int maxDigits )
		throws VException;
	
	public static VBuiltInField getNew(VPreference theVPrefs, String name, int listenFor, char yes, char no ) throws VException 
	{ 
		return getPluginVBuiltInField( theVPrefs.getBrowserType() ).create(theVPrefs, name, listenFor, yes, no); 
	}
	
	/**
	 * Method documented under previous getNew()
	 * 
	 * @see #getNew(VPreference, String, int, char, char)
	 */	
	public abstract VBuiltInField create(VPreference theVPrefs, String name, int listenFor, char yes, char no) throws VException;

// -------------------PUBLIC METHODS
	public VBuiltInField() { }

	protected VBuiltInField(VPreference theVPrefs, int newType, String name, int listenFor)
		 throws VException	
	{
		super( theVPrefs, name, listenFor );
		voicePreference = theVPrefs;
		// GRAMMAR is accepted alongside the seven named types, and any other value throws.
		if((newType==VBuiltInField.BOOLEAN) ||  (newType==VBuiltInField.DATE) || 
		(newType==VBuiltInField.DIGIT) ||  (newType==VBuiltInField.CURRENCY) ||
		(newType==VBuiltInField.NUMBER) ||  (newType==VBuiltInField.PHONE) || 
		(newType==VBuiltInField.TIME) || (newType==VBuiltInField.GRAMMAR) )
			fieldType = newType; 
		else throw (new VException("Invalid built-in field type. Only BOOLEAN, DATE, DIGIT, CURRENCY, NUMBER, PHONE, TIME, and GRAMMAR are allowed."));	
	}

	protected VBuiltInField(VPreference theVPrefs, String name, int listenFor, int nDigits )
		 throws VException	
	{
		super( theVPrefs, name, listenFor );
		voicePreference = theVPrefs;
		// A count below 1 throws, because an nDigits of 0 means that no fixed length is written.
		if(nDigits<1) throw (new VException("When assigning the number of digits to expect in a digit field, it cannot be less than 1."));
		this.nDigits = nDigits;
		fieldType = VBuiltInField.DIGIT;
	}

	protected VBuiltInField(VPreference theVPrefs, String name, int listenFor, int minDigits, int maxDigits )
		 throws VException	
	{
		super( theVPrefs, name, listenFor );
		voicePreference = theVPrefs;
		// Either bound may be 0 to mean absent, but not both. The order check applies only when
		// both are set, so min 5 with max 0 passes.
		if(minDigits<0) throw (new VException("The minimum length allowed in a digit field cannot be less than 1."));
		if(maxDigits<0) throw (new VException("The maximum length allowed in a digit field cannot be less than 1."));
		if( (minDigits==0) && (maxDigits==0) )
			throw (new VException("A maximum, minimum, or both needs to be provided for a digit field. You cannot omit them both. If you wish to have neither, use the getNew(preference, DIGIT, name, listen) factory method."));
		if( minDigits!=0 && maxDigits!=0 && minDigits>maxDigits)
			throw (new VException("The minimum digit length must be less than the maximum digit length."));
		this.minDigits = minDigits;
		this.maxDigits = maxDigits;
		fieldType = VBuiltInField.DIGIT;
	}

	protected VBuiltInField(VPreference theVPrefs, String name, int listenFor, char yes, char no )
		 throws VException	
	{
		super( theVPrefs, name, listenFor);
		// Each key must be a digit, * or #, and the two keys must differ.
		if(!(Character.isDigit(yes) || yes=='*' || yes=='#') )
			throw (new VException("The keypress for the yes choice of a boolean menu can only be 0-9, * , or #."));
		if(!(Character.isDigit(no) || no=='*' || no=='#') )
			throw (new VException("The keypress for the no choice of a boolean menu can only be 0-9, * , or #."));
		if(yes==no) 
			throw (new VException("The yes and no choices in a boolean menu cannot be the same keypress."));
			
		booleanWithYesNoConfig = true;
		this.yes = yes;
		this.no = no;
		fieldType = VBuiltInField.BOOLEAN;
	}

// -------------------/PUBLIC METHODS

// -------------------VXML-RELATED METHODS
	 /**
   * Method which adds the VXML String created by this VBuiltInField to an Element.
   *
   * @param vxml the Element to put the output VXML String into.
   * @throws VException
   */
	public void addVXML(Element vxml) throws VException
	{
	  if (vxml == null) throw (new VException("The element passed to the addVXML method is null!"));

    // createElement supplies the slot and modal attributes. The type and proprietary attributes
    // follow, then assembleAll adds the children.
    Element aField = createElement();
    
    setTypeAttribute(aField);
    
    setProprietaryAttributes(aField);
    
    assembleAll(aField);

    vxml.addContent(aField);
	}

	protected void setTypeAttribute(Element aField) {
	    if( fieldType==VBuiltInField.DIGIT ) {
	      String extra = new String("");
	      // Only the first matching case applies. nDigits 4 gives "digits?length=4", min 3 and max
	      // 8 give "digits?minlength=3;maxlength=8", and max 8 alone gives "digits?maxlength=8".
	      if( nDigits!=0 )
	        extra += "?length="+nDigits;
	      else if( minDigits!=0 && maxDigits!=0 )
	        extra += "?minlength="+minDigits+";" + "maxlength="+maxDigits;
	      else if( minDigits!=0 && maxDigits==0 )
	        extra += "?minlength="+minDigits;
	      else if( minDigits==0 && maxDigits!=0 )
	        extra += "?maxlength="+maxDigits;
	      aField.setAttribute("type", typeNames[fieldType] + extra );
	    }
	    else if ( fieldType == VBuiltInField.BOOLEAN) {
	    	if ( booleanWithYesNoConfig ) {
	    		// For example, yes '1' and no '2' give "boolean?y=1;n=2". Without that constructor
	    		// only "boolean" is written, even though yes and no default to '1' and '2'.
	    		aField.setAttribute("type", typeNames[fieldType] + "?y=" + yes +";n=" + no );
	    	} else {
	    		aField.setAttribute("type", typeNames[fieldType]);
	    	}
	    } else if (fieldType == VBuiltInField.GRAMMAR ) {  // no "type" attribute for GRAMMAR
	    } 	    
	    else aField.setAttribute("type", typeNames[fieldType]);
	}
	
}
