package com.lanrenor.core.vfc.form;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.util.VAction;
import com.lanrenor.core.voicebrowser.PluginManager;
import org.jdom.Element;

import java.util.ArrayList;
import java.util.HashMap;

/** This form item calls a remote resource as a subdialog, sending it parameters.
  */
public abstract class VSubdialog extends VFormProcessItem {

	/* Constants - Static **********************************************************************/

	public static final int AS_VALUE = 0; // Used in the addParam method to set the value type attribute
	public static final int AS_EXPRESSION = 1; // Used in the addParam method to set the value type attribute

	/* Data Members ***************************************************************************/

	// The sourceURL is the URL to be called
	protected String sourceURL = null;

	// If set, this describes an expr that contains the URL to use
	protected String sourceExpr = null;

	// The namelist to send to the target
	protected String sourceNamelist = null;

	// The method to use with the namelist submission
	protected int sourceMethod = -1;

	// The encoding to use for submission of the namelist
	protected String sourceEncoding = null;

	// The parameter names, values, and types that are sent to the URL
	protected ArrayList paramNames = new ArrayList();
	/**
	 * paramNames, paramValues and paramTypes are parallel lists. Index i in each describes the
	 * same param, and addParam adds to all three so their sizes stay equal.
	 */
	protected ArrayList paramValues = new ArrayList();
	protected ArrayList paramTypes = new ArrayList();

	protected int maxage = -1;
	protected int maxstale = -1;

	protected HashMap paramProprietaryAttributes = new HashMap(); // Stores param X proprietary attributes

	/* Constructors ***************************************************************************/

	/**
	 * Static method used to get the appropriate VSubdialog subclass based on the browser type.
	 * @param BrowserType The browserType requested
	 */
	public static VSubdialog getPluginVSubdialog(String BrowserType) {
		return PluginManager.getInstance().getPlugin(BrowserType).getVSubdialog();
	}

	/**
	 * Gets an instance of this object from the installed browser module.
	 * @param voicePreference
	 * @param fieldName
	 * @param sourceAction
	 * @return
	 */
	public static VSubdialog getNew(VPreference voicePreference, String fieldName, VAction sourceAction)
		throws VException{
		return getPluginVSubdialog(voicePreference.getBrowserType()).create(
			voicePreference,
			fieldName,
			sourceAction);
	}

	public abstract VSubdialog create(VPreference voicePreference, String fieldName, VAction sourceAction)
		throws VException;
	
	/**
	 * Gets an instance of this object from the installed browser module, using an expr as the source.
	 * @param voicePreference
	 * @param name
	 * @param sourceExpr
	 * @return
	 * @throws VException
	 */
	public static VSubdialog getNew(VPreference voicePreference, String name, String sourceExpr)
		throws VException{
		return getPluginVSubdialog(voicePreference.getBrowserType()).create(
			voicePreference,
			name,
			sourceExpr);
	}
	
	public abstract VSubdialog create(VPreference voicePreference, String name, String sourceExpr)
		throws VException;

	public VSubdialog() {
		
	}

	/**
	 * Implementation of the constructor.
	 * @param voicePreference
	 * @param fieldName
	 * @param sourceAction
	 */
	protected VSubdialog(VPreference voicePreference, String fieldName, VAction sourceAction)
		throws VException
	{
		this.voicePreference = voicePreference;
		// Only the first action in sourceAction is read; any later ones are ignored.
		if(sourceAction == null)
			throw new VException("The VAction object cannot be null, it should  contain an action which describes the subdialog resource location.");

		// They can only pass a document, url or submit as actions
		int type = sourceAction.getType(0);
		// Type 17 is the submit case, the only one whose namelist, method and encoding are kept.
		// Without it those stay null and -1.
		if(
			type != 1
			&& type != 2
			&& type != 17)
			throw new VException("A subdialog constructor can only be passed an action with a type of DOCUMENT, URL, or SUBMIT.");

		// Set the data
		this.name = fieldName;
		// For every accepted type, the first action string becomes the source URL.
		this.sourceURL = sourceAction.getAction(0);

		// For submissions save the namelist, method, and encoding
		if(type == 17) {
			this.sourceNamelist = sourceAction.getArguments(0);
			this.sourceMethod = sourceAction.getMethod();
			this.sourceEncoding = sourceAction.getEncoding();
		}

		// Subdialogs are modal by default
		super.modal = true;
	}

	/* Public Methods *************************************************************************/

	/** This adds a parameter and value that is sent to the subdialog.
	 * <br><br>
	 * @param paramName The name of the parameter
	 * <br><br>
	 * @param paramValue The value for this parameter
	 * @param type The type of data that is passed, AS_VALUE or AS_EXPRESSION.
	 */
	public void addParam(String paramName, String paramValue, int type)
		throws VException
	{
		// Make sure it's valid
		if(type != AS_VALUE && type != AS_EXPRESSION)
			throw new VException("Invalid type passed for a subdialog parameter. Can only be AS_VALUE AS_EXPRESSION.");

		// Add this to the requested param
		this.paramNames.add(paramName);
		this.paramValues.add(paramValue);
		// Stored boxed, because the ArrayList holds objects.
		this.paramTypes.add(new Integer(type));
	}

	 /**
	 * This method is used to set any proprietary attributes that should be added to a specific param element.
	 * This method automatically overwrites any proprietary atributes added previously for this param.
	 * <br><br>
	 * @param paramName The name of the param to which these items should be added
	 * @param paramProprietaryAttributes A HashMap of the proprietary attributes to be added to this param.
	 * The Key is the String name of the attributes and the value is the String value for the attribute.
	 */
	public void setParamProprietaryAttributes(String paramName, HashMap paramProprietaryAttributes)
	{
		// Keyed by param name. Each put replaces any attribute map set earlier for that name.
		this.paramProprietaryAttributes.put(paramName, paramProprietaryAttributes);
	}

	/* Inner Methods **************************************************************************/

	// Set the modal attribute properly
	protected void setModalAttribute(Element element) {
		// The attribute is always written, as "true" or "false", and never left out.
		if(super.modal)
			element.setAttribute("modal","true");
		else
			element.setAttribute("modal","false");
	}
}
