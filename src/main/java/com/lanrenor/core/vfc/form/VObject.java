package com.lanrenor.core.vfc.form;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.voicebrowser.PluginManager;
import org.jdom.Element;

import java.util.ArrayList;
import java.util.HashMap;

/** This class provides the ability for the developer to run an object from a call flow.
 */
public abstract class VObject extends VFormProcessItem {

	/* Constants - Static **********************************************************************/

	public static final int AS_VALUE = 0; // Used in the param method to set the value type attribute
	/**
	 * addParam takes booleans rather than these ints. Inside the addParam methods, the parameter
	 * named AS_EXPRESSION hides this constant.
	 */
	public static final int AS_EXPRESSION = 1; // Used in the param method to set the value type attribute

	/* Data Members ***************************************************************************/

	// A parameter that is given to the object
	protected class Parameter {
		public String name = null; // The name of the parameter
		public String value = null; // The value or expression passed with this parameter
		/**
		 * Selects an expr attribute when true and a value attribute when false.
		 */
		public boolean isExpression = false;
		/**
		 * Selects valuetype "ref" when true and "data" when false. The type attribute is only
		 * written for references.
		 */
		public boolean isReference = false;
		public String type = null;
		public Parameter (String name, String value, boolean which, boolean reference, String type) {
			this.name = name;
			this.value = value;
			this.isExpression = which;
			this.isReference = reference;
			this.type = type;
		}
	}
	/**
	 * Keyed by param name, with a HashMap of attribute name to value. Each put replaces the
	 * earlier map for that name.
	 */
	protected HashMap paramProprietaryAttributes = new HashMap(); // Stores param X proprietary attributes

	/* Data Members ***************************************************************************/
	protected String classID = null; // Where the object is stored
	protected String data = null; // Where the object's data is stored
	protected String codebase = null; // Where the object's .class and data files are stored
	protected String codetype = null; // The content-type used when retrieving the exec file
	protected String type = null; // The content-type of the object
	protected String archive = null; // URI to be fetched before the code and object are retrieved
	protected ArrayList params = new ArrayList(); // A list of all the parameters for the object

	protected int maxage = -1;
	protected int maxstale = -1;

	/* Constructors ***************************************************************************/

	/**
	 * Static method used to get the appropriate VObject subclass based on the browser type.
	 * @param BrowserType The browserType requested
	 */
	public static VObject getPluginVObject(String BrowserType) {
		return PluginManager.getInstance().getPlugin(BrowserType).getVObject();
	}

	/** Gets an instance of this object from the installed browser module.
	 * <br><br>
	 * @param voicePreference A VPreference object. One MUST be passed for all VFC objects.
	 * <br><br>
	 * @param name A String providing the object name.
	 * <br><br>
	 * @param classID The location of the object to be executed
	 * <br><br>
	 * @param data The location of the object's data
	 * @return
	 */
	public static VObject getNew (VPreference voicePreference, String name, String classID, String data) throws VException {
		return getPluginVObject(voicePreference.getBrowserType()).create(voicePreference, name, classID, data);
	}

	public abstract VObject create (VPreference voicePreference, String name, String classID, String data) throws VException;

	/** Gets an instance of this object from the installed browser module.
	 * <br><br>
	 * @param voicePreference A VPreference object. One MUST be passed for all VFC objects.
	 * <br><br>
	 * @param name A String providing the object name.
	 * <br><br>
	 * @param classID The location of the object to be executed
	 * <br><br>
	 * @param data The location of the object's data
	 */
	public static VObject getNew (VPreference voicePreference, String name, String classID, String data, String codebase, String codetype, String type, String archive) throws VException {
		return getPluginVObject(voicePreference.getBrowserType()).create(voicePreference, name, classID, data, codebase, codetype, type, archive);
	}

	/**
	 * Extended method to implement the static getNew of the extending class.
	 * @param voicePreference
	 * @param name
	 * @param classID
	 * @param data
	 * @param codebase
	 * @param codetype
	 * @param type
	 * @param archive
	 * @return
	 */
	public abstract VObject create (VPreference voicePreference, String name, String classID, String data, String codebase, String codetype, String type, String archive) throws VException;

	public VObject () { }

	/**
	 * Protected constructor for use by the static getNew for the object.
	 * <br><br>
	 * @param voicePreference
	 * @param name A String providing the object name.
	 * <br><br>
	 * @param classID The location of the object to be executed
	 * <br><br>
	 * @param data The location of the object's data
	 */
	protected VObject (VPreference voicePreference, String name, String classID, String data) throws VException {
		this.voicePreference = voicePreference;
		// An empty or null classID is rejected, so any object built through this constructor
		// always has a classid attribute.
		if(classID == null || classID.compareTo("") == 0)
			throw new VException("You must define a URL containing the location of the object's implementation.");
		this.name = name;
		this.classID = classID;
		this.data = data;
	}

	/**
	 * Protected constructor for use by the static getNew for the object.
	 * <br><br>
	 * @param voicePreference
	 * @param name A String providing the object name.
	 * <br><br>
	 * @param classID The location of the object to be executed
	 * <br><br>
	 * @param data The location of the object's data
	 */
	protected VObject (VPreference voicePreference, String name, String classID, String data, String codebase, String codetype, String type, String archive) throws VException {
		this.voicePreference = voicePreference;
		// Same classID rule as the short constructor. Any of the four extra values may be null,
		// and a null one is simply not written as an attribute.
		if(classID == null || classID.compareTo("") == 0)
			throw new VException("You must define a URL containing the location of the object's implementation.");
		this.name = name;
		this.classID = classID;
		this.data = data;
		this.codebase = codebase;
		this.codetype = codetype;
		this.type = type;
		this.archive = archive;
	}

	/* Public Methods *************************************************************************/

	/** This allows a value or expression to be added to the parameter list. The parameter
	 * is not a reference.
	 * <br><br>
	 * @param name A String providing the name for the parameter
	 * <br><br>
	 * @param value A String providing the value for the parameter
	 * <br><br>
	 * @param AS_EXPRESSION True if the expression is sent to the parameter, false if it is a value
	 */
	public void addParam(String name, String value, boolean AS_EXPRESSION) throws VException {
		addParam(name, value, AS_EXPRESSION, false, null);
	}

	/** This allows a value or expression to be added to the parameter list. The parameter can also
	 * be a reference to certain data, however if this is done the type must be specified.
	 * <br><br>
	 * @param name A String providing the name for the parameter
	 * <br><br>
	 * @param value A String providing the value for the parameter
	 * <br><br>
	 * @param AS_EXPRESSION True if the expression is sent to the parameter, false if it is a value
	 * <br><br>
	 * @param AS_REFERENCE True if what is being sent is a reference to the data, false if the data is sent
	 * <br><br>
	 * @param type A String specifying the MIME type of the data that the reference refer's to, if the data is passed than this should be null
	 */
	public void addParam(String name, String value, boolean AS_EXPRESSION, boolean AS_REFERENCE, String type) throws VException {
		// Ensure values are fine
		if(name == null || name.compareTo("") == 0)
			throw new VException("The parameter must be given a name");
		// Name and value must both be non-empty. Repeating a name is allowed, and each call adds
		// its own param element in call order.
		if(value == null || value.compareTo("") == 0)
			throw new VException("The parameter must be given a value");

		// A type is required only for references. A type given with a non-reference param is
		// stored but never written out.
		if(AS_REFERENCE){
			// They must add a type if using reference
			if(type == null || type.compareTo("") == 0)
				throw new VException("If the parameter sent to the object is a reference to a URL, the content type is required.");
		}

		// Add it to the param list
		Parameter newParam = new Parameter(name, value, AS_EXPRESSION, AS_REFERENCE, type);
		params.add(newParam);
	}

	/** This method is used to set any proprietary attributes that should be added to a specific param element.
	 * Proprietary attributes that should be added to the object element should be added to the VObject itself,
	 * not via this method.  This method automatically overwrites any proprietary atributes added previously
	 * for this param.
	 * <br><br>
	 * @param paramName The name of the param to which these items should be added
	 * <br><br>
	 * @param paramProprietaryAttributes A HashMap of the proprietary attributes to be added to this param.
	 * The Key is the String name of the attributes and the value is the String value for the attribute.
	 */
	public void setParamProprietaryAttributes(String paramName, HashMap paramProprietaryAttributes) {
		this.paramProprietaryAttributes.put(paramName, paramProprietaryAttributes);
	}

	/**
	 * Builds the object element with its params and appends it to the given element.
	 */
	public void addVXML(Element topElement) throws VException {
		// Check args
		if(topElement == null) {
			throw new VException("The element passed to the addVXML method is null!");
		}

		// Create the object element
		Element objElem = createElement("object");

		// Add the object's specific items
		if(classID != null) {
			objElem.setAttribute("classid", classID);
		}
		if(data != null) {
			objElem.setAttribute("data", data);
		}
		if(codebase != null) {
			objElem.setAttribute("codebase", codebase);
		}
		if(codetype != null) {
			objElem.setAttribute("codetype", codetype);
		}
		if(type != null) {
			objElem.setAttribute("type", type);
		}
		if(archive != null) {
			objElem.setAttribute("archive", archive);
		}

		
		// Set 'proprietary' attributes
		setProprietaryAttributes(objElem);

		// Build the param elements
		int numParams = params.size();
		for(int a=0;a<numParams;a++) {
			// Get our param and create the element
			Parameter p = (Parameter)params.get(a);
			// JDOM's setAttribute returns the element, which allows the chained call.
			Element param = new Element("param").setAttribute("name",p.name);

			// Set the value
			if(p.isExpression)
				param.setAttribute("expr",p.value);
			else
				param.setAttribute("value",p.value);

			// Set if it is a reference, and the type
			if(p.isReference) {
				setValueTypeAttribute(param,"ref");
				// addParam makes a reference without a type impossible, so this check only matters
				// for params added another way.
				if(p.type != null)
					param.setAttribute("type",p.type);
			}else{
				setValueTypeAttribute(param,"data");
			}
			// Add the param
			objElem.addContent(param);
		}

		// Assemble the rest of the item's content
		assembleAll(objElem);

		// Add the object element to the parent
		topElement.addContent(objElem);
	}

	/* Inner Methods **************************************************************************/

	// Sets the value type attribute of a param element
	protected void setValueTypeAttribute(Element param, String valueType) {
		param.setAttribute("valuetype", valueType);
	}
}
