package com.lanrenor.core.vfc.util;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.VRoot;
import com.lanrenor.core.vfc.form.UsedInFilled;
import com.lanrenor.core.voicebrowser.PluginManager;
import org.jdom.CDATA;
import org.jdom.Element;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;

/**
 * The implementation class for branding and plugin extensions for the vxml customizable actions handling object.
 * Its methods can be used to build a sequence of statements.
 * <p>
 * The statements are included in the order that the add methods are called.  Not all of the VXML action types 
 * are supported, but most are.  Please read the descriptions for the methods to understand the configurations 
 * that are supported.
 * <p>
 * The actions are stored in an ArrayList, so add can be called as many times as needed and the number
 * of actions will automatically be adjusted.
 * 
 * <p><b><u>Exceptions Thrown in Methods</u></b></p>
 * <p>
 * A VException is thrown under the following conditions:
 * </p>
 * <ul>
 * <li>For the add(type,action) function when a given <b>type</b> is not supported.  Supported 
 * types include: <b>DOCUMENT</b>, <b>URL</b>, <b>URL_SCRIPT</b>, <b>FIELD</b>, <b>FIELD_SCRIPT</b>,
 * <b>RESET_FIELDS</b>, <b>RETURN</b>, <b>RETURN_EVENT</b>, <b>SCRIPT</b>, <b>SCRIPT_URL</b>, 
 * <b>EXIT</b>, <b>EXIT_VARIABLES</b>, <b>EXIT_EXPRESSION</b>, <b>RESET_FORM</b>, <b>REPROMPT</b>,
 * <b>DISCONNECT</b>, <b>SUBMIT</b>, <b>THROW</b> and <b>VARIABLE</b>.
 * <li>For the add(type,action) function when a null or empty action is passed in for any type other
 * than <b>EXIT</b>, <b>RESET_FORM</b>, <b>REPROMPT</b> and <b>DISCONNECT</b>.
 * <li>For the add(type) function when a <b>type</b> is passed in that is not a "zero argument" 
 * type action.  Supported types are <b>EXIT</b>, <b>RESET_FORM</b>, <b>REPROMPT</b> and <b>DISCONNECT</b>.
 * <li>For the add(type,name,value,isLiteral) function when a <b>type</b> is not ASSIGN or VARIABLE.
 * <li>For the add(type,name,value,isLiteral) function when a <b>name</b> is null or empty.
 * <li>For the add(type,name,value,isLiteral) ASSIGN function when a <b>value</b> is null.
 * <li>For the add(type,name,value,isLiteral) function when a <b>value</b> is empty and not a literal.
 * <li>For the add(url, args) function when <b>url</b> is null or empty.
 * <li>For the add(type,event) function when the <b>event</b> is not NOMATCH, NOINPUT, HELP, or ERROR
 * <li>For the log add function when the content is null.
 * </ul>
 * 
 * <p><b><u>Log Elements</u></b></p>
 * <br>
 * Log elements are used to give information to the user and help track what's going on during an 
 * application's execution.<br>
 * The general format for a Log VFC element is:<br>
 *       &nbsp;<code>&lt;log &nbsp;label="theLabel" expr="theExpression">theContent&lt;/log></code><br>
 * The methods for adding a Log element are add(label,expr,content,isValueTag) and addLogContent.<br>
 * <ul>
 * <li>Each content segment is either plain text or an expression wrapped in a <b>value</b> element.
 * <li>Further segments are added with addLogContent using the index returned by add.
 * </ul>
 */
public abstract class VAction extends VRoot implements UsedInFilled { 

	/**
	 * Fixed serialization id. Changing it makes VAction instances serialized earlier unreadable.
	 */
	private static final long serialVersionUID = -6126656806147022077L;
/***************************************************************************
 *  Data Members
 **************************************************************************
 */

	/**
	 * Constant for a <b>document</b> action type, which represents
	 * the <b>goto</b> VXML element with a <b>next</b> attribute which equals "#" and the action string.
	 */
	public static final int DOCUMENT = 1;

	/**
	 * Constant for a <b>url</b> action type, which represents 
	 * the <b>goto</b> VXML element with a <b>next</b> attribute which equals the action string.
	 */
	public static final int URL = 2;

	/**
	 * Constant for a <b>urlScript</b> action type, which represents 
	 * the <b>goto</b> VXML element with a <b>expr</b> attribute which equals the action string.
	 */	
	public static final int URL_SCRIPT = 3;

	/**
	 * Constant for a <b>field</b> action type, which represents 
	 * the <b>goto</b> VXML element with a <b>nextitem</b> attribute which equals the action string.
	 */
	public static final int FIELD = 4;

	/**
	 * Constant for a <b>fieldScript</b> action type, which represents 
	 * the <b>goto</b> VXML element with a <b>expritem</b> attribute which equals the action string.
	 */	
	public static final int FIELD_SCRIPT = 5;

	/**
	 * Constant for a <b>reset</b> action type, which represents 
	 * the <b>clear</b> VXML element with a <b>namelist</b> attribute which equals the action string.
	 */		
	public static final int RESET_FIELDS = 6;

	/**
	 * Constant for a <b>return</b> action type, which represents 
	 * the <b>return</b> VXML element with a <b>namelist</b> attribute which equals the action string.
	 */	
	public static final int RETURN = 7;

	/**
	 * Constant for a <b>returnEvent</b> action type, which represents 
	 * the <b>return</b> VXML element with a <b>event</b> attribute which equals the action string.
	 */	
	public static final int RETURN_EVENT = 8;

	/**
	 * Constant for a <b>script</b> action type, which represents 
	 * the <b>script</b> VXML element which contains the action string enclosed 
	 * within a <b>CDATA</b> section.
	 */	
	public static final int SCRIPT = 9;
	
	/**
	 * Constant for a <b>scriptURL</b> action type, which represents 
	 * the <b>script</b> VXML element with a <b>src</b> attribute which equals the action string.
	 */	
	public static final int SCRIPT_URL = 10;

	/**
	 * Constant for a <b>exit</b> action type, which represents 
	 * the <b>exit</b> VXML element without any attributes. 
	 * <p>
	 * This is a zero argument action type, so only the short version of the add method can be used here.
	 */
	public static final int EXIT = 11;

	/**
	 * Constant for a <b>exitExpression</b> action type, which represents 
	 * the <b>exit</b> VXML element with a <b>expr</b> attribute which equals the action string.
	 */	
	public static final int EXIT_EXPRESSION = 12;

	/**
	 * Constant for a <b>exitVar</b> action type, which represents 
	 * the <b>exit</b> VXML element with a <b>namelist</b> attribute which equals the action string.
	 */
	public static final int EXIT_VARIABLES = 13;

	/**
	 * Constant for a <b>resetForm</b> action type, which represents 
	 * the <b>clear</b> VXML element without any attributes.
	 * <p>
	 * This is a zero argument action type, so only the short version of the add method can be used here.
	 */
	public static final int RESET_FORM = 14;

	/**
	 * Constant for a <b>reprompt</b> action type, which represents 
	 * the <b>reprompt</b> VXML element without any attributes.
	 * <p>
	 * This is a zero argument action type, so only the short version of the add method can be used here.
	 */
	public static final int REPROMPT = 15;

	/**
	 * Constant for a <b>disconnect</b> action type, which represents 
	 * the <b>disconnect</b> VXML element without any attributes.
	 * <p>
	 * This is a zero argument action type, so only the short version of the add method can be used here.
	 */
	public static final int DISCONNECT = 16;

	/**
	 * Constant for a <b>submitNext</b> action type, which represents 
	 * the <b>submit</b> VXML element with a <b>next</b> attribute which equals the action string, a
	 * <b>namelist</b> attribute  which equals the action string argument passed in. 
	 * <p>
	 * If there is no method set, the method defaults to <b>POST</b>.
	 * </p>
	 * <p>
	 * <b>submit</b> arguments can be set and added using {@link #setSubmitArguments(String)},
	 * {@link #addSubmitArgument(String)} and {@link #addSubmitArguments(String)}.
	 */
	public static final int SUBMIT = 17;
	
	/**
	 * Constant for a <b>var</b> action type.
	 */
	public static final int VARIABLE = 18;

	/**
	 * Constant for a <b>throw</b> action type.
	 */
	public static final int THROW = 19;

	/**
	 * Constant for a <b>assign</b> action type.
	 */
	public static final int ASSIGN = 20;

	/**
	 * Constant for a <b>log</b> action type.
	 */
	public static final int LOG = 21;
	
	/**
	 * Constant for a <b>scriptURL</b> action type with an expression for a url.
	 */	
	public static final int SCRIPT_URL_EXPRESSION = 22;
	
	/**
	 * Constant for a using POST in sumbitNext or using the SUBMIT type 
	 */
	public static final int POST = 0;
	
	/**
	 * Constant for a using GET in sumbitNext or using the SUBMIT type
	 */
	public static final int GET = 1;

	/**
	 * Constant representing the constant <b>nomatch</b> catch event.
	 */
	public static final int NOMATCH = 0;
	
	/**
	 * Constant representing the constant <b>noinput</b> catch event.
	 */
	public static final int NOINPUT = 1;
	
	/**
	 * Constant representing the constant <b>help</b> catch event.
	 */
	public static final int HELP = 2;

	/**
	 * Constant representing the constant <b>error</b> catch event.
	 */
	public static final int ERROR = 3;
	
	/** Constant to indicate that a literal value is to be wrapped in quotes */
    public static final boolean WITH_QUOTES = true;
	
	/** Constant to indicate that a literal value is not to be wrapped in quotes */
	public static final boolean WITHOUT_QUOTES = false;
	
	/**
	 * Indexed by the method field: POST is 0 and GET is 1. The order here must match those
	 * constants.
	 */
	private static final String[] METHODS = {"post", "get"};
	/**
	 * Indexed by NOMATCH 0, NOINPUT 1, HELP 2 and ERROR 3. The strings become throw event values,
	 * so the order must match the constants.
	 */
	private static final String[] EVENTS = {"nomatch", "noinput", "help", "error"};

	/**
	 * One queued action. Which fields matter depends on type: action for the goto, clear, return,
	 * script, exit and throw kinds, arguments for SUBMIT, the variable fields for VARIABLE and
	 * ASSIGN, and the log fields for LOG.
	 */
	protected static class ActionData {
		public int type;
		public String action = null;
		public String arguments = null;
		
		// for variable
		public String variableName = null;
		public String variableValue = null;
		/**
		 * The WITH_QUOTES default only affects VARIABLE and ASSIGN entries; for other types it is
		 * never read.
		 */
		public boolean variableType = WITH_QUOTES;
		
		// for log
		public String logLabel = null;
		public String logExpr = null;
		public ArrayList<SingleLog> logContent = null;
		
		/**
		 * Constructor for adding form actions that do not have a namelist.
		 * Constructor done with a type and action argument.
		 */
		public ActionData(int theType, String theAction) {
			this.type = theType;
			this.action = theAction;
		}
		
		/**
		 * Constructor for adding "zero argument" form actions that do not have an 
		 * action or namelist.
		 * Constructor done with just a type and no other fields.
		 */
		public ActionData(int theType) {
			this.type = theType;
		}
		
		/**
		 * Constructor for adding submit actions with namelist.
		 * Constructor done with an action and an argument.
		 */
		public ActionData(String theAction, String theArguments) {
			// The type is always SUBMIT. arguments is this action's own namelist, merged with
			// submitArguments when output.
			this.type = SUBMIT;
			this.action = theAction;
			this.arguments = theArguments;
			}
				
		/**
		 *	Constructor for creating a variable.
		 */
		public ActionData(int which, String aName, String aValue, boolean aType) {
			this.type = which;
			this.variableName = aName;
			this.variableValue = aValue;
			this.variableType = aType;
		}
		
		/**
		 * Constuctor
		 * @param label the label in the log VXML element
		 * @param exp the expr value in the log VXML element
		 * @param content the content in the log VXML element
		 * @param isValueTag field that indicates whether the content is wrapped in a <value> tag
		 */
		public ActionData(String label, String exp, String content, boolean isValueTag){
			this.type = LOG;
			this.logLabel = label;
			this.logExpr = exp;
			this.logContent = new ArrayList<SingleLog>();
			// The first segment is stored here, so logContent of a LOG action is never empty.
			this.logContent.add(new SingleLog(content, isValueTag));
		}
	}

	/**
	 * Class containing all the information concerning a log event.  This is stored
	 * in order to be able to create the VXML elements at addVXML generation time.
	 */
	protected static class SingleLog {
		public String text = null;
		public boolean isValueTag = false;
		
		/**
		 * CTor
		 * @param value The text
		 * @param theIsValueTag Indicate whether the text needs to be wrapped in value tags or not
		 */
		public SingleLog(String value, boolean theIsValueTag){
			this.isValueTag = theIsValueTag;
			this.text = value;
		}
	}

	/**
	 * Storage DS for list of actions to be executed.
	 */
	protected ArrayList<ActionData> actions = new ArrayList<ActionData>();
	
	/**
	 * Storage data member to know which method to use in case of a
	 * submit action.  Default is POST.
	 */
	protected int method = POST;
	  
	/**
	 * Data member for the submit actions encoding (enctype) attribute.
	 */
	protected String encoding = null;

	/**
	 * Data member for storing submit action arguments.
	 */
	protected HashSet<String> submitArguments = new HashSet<String>();
	
	/**
	 * Data member for the submit actions maxage value, -1 when not set.
	 */
	protected int maxage = -1;

	/**
	 * Data member for the submit actions maxstale value, -1 when not set.
	 */
	protected int maxstale = -1;

	/**
	 * A HashMap of a HashMaps containing the proprietary attributes.  If proprietary attributes are inserted,
	 * this map will contain a mapping between the index of the action and a HashMap with a mapping from
	 * the attribute name to its value.
	 */	
	public HashMap<Integer, HashMap<String, String>> actionProprietaryAttributes = new HashMap<Integer, HashMap<String, String>>();
 

/**
 * Returns the VAction prototype of the plugin for the given browser type.
 * @param browserType the browser type of the plugin
 * @return the plugin's VAction
 */
	public static VAction getPluginVAction( String browserType) {		
			// The VAction is looked up per call from the plugin registered for browserType. Every
			// getNew below delegates to create on this object.
			return PluginManager.getInstance().getPlugin(browserType).getVAction();
	}

/**
 * Static method to return a new object of the proper implementation
 * @throws VException If the action cannot be created.
 */
public static VAction getNew(VPreference voicePreferences) throws VException {
    	// Dispatch depends only on getBrowserType(). The full preferences object is still passed
    	// on to create.
    	return getPluginVAction(voicePreferences.getBrowserType()).create(voicePreferences);
}

/**
 * Class factory method that creates the right instance of this Vaction
 * @param voicePreferences Voice Preferences
 * @return new object of the proper implementation
 * @throws VException If the action cannot be created.
 */
public abstract VAction create(VPreference voicePreferences) throws VException;

/**
 * Static method to return a new object of the proper implementation
 * @throws VException If the type or value is invalid.
 */
public static VAction getNew(VPreference voicePreferences, int type, String variable) throws VException {
    	return getPluginVAction(voicePreferences.getBrowserType()).create(voicePreferences, type, variable);
}

/**
 * Class factory method that creates the right instance of this Vaction
 * @param voicePreferences Voice Preferences
 * @return new object of the proper implementation
 * @throws VException If the type or value is invalid.
 */
public abstract VAction create(VPreference voicePreferences, int type, String variable) throws VException;

/**
 * Static method to return a new object of the proper implementation
 * @throws VException If the type is not a zero argument type.
 */
public static VAction getNew(VPreference voicePreferences, int zeroArgument) throws VException {
    	return getPluginVAction(voicePreferences.getBrowserType()).create(voicePreferences, zeroArgument);
}

/**
 * Class factory method that creates the right instance of this Vaction
 * @param voicePreferences Voice Preferences
 * @return new object of the proper implementation
 * @throws VException If the type is not a zero argument type.
 */
public abstract VAction create(VPreference voicePreferences, int zeroArgument) throws VException;

/**
 * Static method to return a new object of the proper implementation
 * @throws VException If the variable parameters are invalid.
 */
public static VAction getNew(VPreference voicePreferences, int metaType, String metaName, String metaArgument, boolean metaQuoted) throws VException {
    	return getPluginVAction(voicePreferences.getBrowserType()).create(voicePreferences, metaType, metaName, metaArgument, metaQuoted);
}

/**
 * Class factory method that creates the right instance of this Vaction
 * @param voicePreferences Voice Preferences
 * @return new object of the proper implementation
 * @throws VException If the variable parameters are invalid.
 */
public abstract VAction create(VPreference voicePreferences, int metaType, String metaName, String metaArgument, boolean metaQuoted) throws VException;

/**
 * Static method to return a new object of the proper implementation
 * @throws VException If the url is null or empty.
 */
public static VAction getNew(VPreference voicePreferences, String url, String args) throws VException {
    	return getPluginVAction(voicePreferences.getBrowserType()).create(voicePreferences, url, args);
}

/**
 * Class factory method that creates the right instance of this Vaction
 * @param voicePreferences Voice Preferences
 * @return new object of the proper implementation
 * @throws VException If the url is null or empty.
 */
public abstract VAction create(VPreference voicePreferences, String url, String args) throws VException;

/**
 * Static method to return a new object of the proper implementation
 * @throws VException If the action cannot be created.
 */
public static VAction getNew(VPreference voicePreferences, int type, int event) throws VException {
    	// type and event reach create unchanged. No range check on event is done at this level.
    	return getPluginVAction(voicePreferences.getBrowserType()).create(voicePreferences, type, event);
}

/**
 * Class factory method that creates the right instance of this Vaction
 * @param voicePreferences Voice Preferences
 * @return new object of the proper implementation
 * @throws VException If the action cannot be created.
 */
public abstract VAction create(VPreference voicePreferences, int type, int event) throws VException;
/**
 * Static method to return a new object of the proper implementation
 * @throws VException If the log content is null.
 */
public static VAction getNew(VPreference voicePreferences, String logLabel, String expr, String logContent, boolean isValueTag) throws VException{
    	return getPluginVAction(voicePreferences.getBrowserType()).create(voicePreferences, logLabel, expr, logContent, isValueTag);
}

/**
 * Class factory method that creates the right instance of this Vaction
 * @param voicePreferences Voice Preferences
 * @return new object of the proper implementation
 * @throws VException If the log content is null.
 */
public abstract VAction create(VPreference voicePreferences, String logLabel, String expr, String logContent, boolean isValueTag) throws VException;

/***************************************************************************
 *  Constructors
 **************************************************************************
 */

    public VAction() {}

    
    /**
     * Action constructor that does not add any action.
     * @param voicePreferences Voice Preferences
     * @throws VException never thrown here; declared for subclasses.
     */
    protected VAction(VPreference voicePreferences)
    	throws VException {

    	this.voicePreference = voicePreferences;
    }

    /**
     * Action constructor used for the stand-alone types.  
     * @param voicePreferences Voice Preferences
     * @param aType the action type
     * @param resourceUrl the URL to the resource
     * @throws VException If type or resourceUrl are invalid for {@link #add(int, String)}.
     */
    protected VAction(VPreference voicePreferences, int aType, String resourceUrl) throws VException
	{
    	// Set the voice preferences first so they are always available.
    	this.voicePreference = voicePreferences;
    	    	    	
        // And call the more general add method.
        this.add(aType, resourceUrl);
    }
 
    /**
     * Action type constructor for the zero argument types.
     * @param voicePreferences Voice Preferences
     * @param aType the action type
     * @throws VException If the type is not a zero argument type.
     */
    protected VAction(VPreference voicePreferences, int aType)
    	throws VException {

    	this.voicePreference = voicePreferences;
    	// Only EXIT, RESET_FORM, REPROMPT and DISCONNECT get past add(int); any other type throws
    	// before the object is returned.
    	this.add(aType);
    }

    /**
     * Action type constructor that takes a variable, a value and whether or not to treat the value like a literal.
     * @param voicePreferences Voice Preferences
     * @param aType the action type
     * @param varName the variable name
     * @param varValue the variable value
     * @param isLiteral whether or not to treat this value as a literal
     */
    protected VAction(VPreference voicePreferences, int aType, String varName, String varValue, boolean isLiteral) throws VException {

    	this.voicePreference = voicePreferences;
    	this.add(aType, varName, varValue, isLiteral);
	}

    /**
  	*	Action constructor for SUBMIT type.
 	* @param voicePreferences Voice Preferences
 	* @param resourceUrl the URL to the resource
     * @param args the name list of arguments
     * @throws VException If the URL is null or empty
     */
	protected VAction(VPreference voicePreferences, String resourceUrl, String args) throws VException
	{
        // Set the voice preferences first so they are always available.
        this.voicePreference = voicePreferences;

        // And call the more general add method.
        this.add(resourceUrl, args);
	}    

    /**
     * Action type constructor for the NOMATCH, NOINPUT, HELP, and ERROR events.  
     * The event name is used as the action string of the given type.
     * @param voicePreferences Voice Preferences
     * @param aType the action type
     * @param event the event that this action should performs for
     * @throws VException If type is invalid for {@link #add(int, String)}.
     */
    protected VAction(VPreference voicePreferences, int aType, int event) throws VException
	{
    	// Set the voice preferences first so they are always available.
    	this.voicePreference = voicePreferences;
    	    	    	
        // And call the more general add method.
        this.add(aType, EVENTS[event]);
	}

    /**
     * Action type constructor for the LOG types
     * @param voicePreferences Voice Preferences
     * @param label the VXML element label attribute
     * @param expr the VXML element expr attribute
     * @param content the content within the log element
     * @param isValueTag indicates whether the content is wrapped in a value element
     * @throws VException If the content is null
     */
    protected VAction(VPreference voicePreferences, String label, String expr, String content, boolean isValueTag) throws VException
	{
        // Set the voice preferences first so they are always available.
        this.voicePreference = voicePreferences;

        // And call the more general add method.
        this.add(label,expr, content, isValueTag);
	}     
    
/**
     * Method to add a nomatch form filling action with the given prompt.
     * Implemented by the specific action child classes.
     * @param prompt The string coding the prompt.
     */
    public abstract void addNoMatchPromptAction(String prompt) throws VException;

    /**
     * Internal method that copies the actions of an existing VAction object into this object.
     * They are added to the end of the current list of actions.
     * @param actionObj the VAction object to copy into this object
     * @throws VException If the type of object passed in doesn't match this class
     */
    public void add(VAction actionObj) throws VException
	{
    	// Requires an exact class match rather than instanceof. A subclass or another plugin's
    	// class is refused even though it is a VAction.
    	if ( actionObj.getClass() != this.getClass() ) {
    		throw new VException("A VAction object can only be added to another VAction object if they are both " +
    							 "of the same class type.  The action object to be copied is of type " +
					actionObj.getClass().getName() + " and this object is of type " + this.getClass().getName() + ".");
    	}
    	// Add the existing actions
    	ArrayList<ActionData> l = actionObj.actions;
    	
    	// The same ActionData objects are shared with actionObj and are not copied, so a later
    	// addLogContent on either object changes both. The proprietary attributes, submit
    	// arguments, method and encoding of actionObj are not carried over.
    	for ( int i = 0; i < l.size(); i++ ) {
    		this.actions.add(l.get(i));
    	}
	}
    
   /**
     * Method which adds a new action element to the array of element actions. The type of action
     * to be added must be specified along with the action starting point (url, path, variable, ...)
     *
     * @param aType the action type number
     * @param resourceUrl the URL to the resources
     * @throws VException If type is not supported, or resourceUrl is null or empty for a type
     * other than EXIT, RESET_FORM, REPROMPT and DISCONNECT.
     */                       
    public void add(int aType, String resourceUrl) throws VException
	{
		// Every type except the zero argument ones needs a resource.
		if ( aType != EXIT && aType != RESET_FORM && aType != REPROMPT && aType != DISCONNECT
				&& (resourceUrl == null || resourceUrl.compareTo("") == 0) ) 
		{
		  	throw new VException("Null or empty strings are not allowed for the action of the type "+ aType +".");
		}
		// Types that pass the check above but are not listed below, such as LOG or
		// SCRIPT_URL_EXPRESSION, reach default and are rejected.
		switch ( aType ) {
			case EXIT:
			case RESET_FORM:
			case REPROMPT:
			case DISCONNECT:
				// Any resourceUrl passed with a zero-argument type is dropped.
				actions.add(new ActionData(aType));
				break;
                
			case DOCUMENT:
			case URL:
			case URL_SCRIPT:
			case FIELD:
			case FIELD_SCRIPT:
			case RESET_FIELDS:
			case RETURN:
			case RETURN_EVENT:
			case SCRIPT:
			case SCRIPT_URL:
			case EXIT_EXPRESSION:
			case EXIT_VARIABLES:
			// A SUBMIT added this way has null arguments, so its namelist comes only from
			// submitArguments at output.
			case SUBMIT:
			case THROW:
				// These all have the type and resourceUrl.
				actions.add(new ActionData(aType, resourceUrl));
				break;
		    
		    case VARIABLE:
		    	// The resource string becomes the variable name and the value stays null, so
		    	// addVXML writes a var element with a name and no expr.
		    	actions.add(new ActionData(aType, resourceUrl, null, WITH_QUOTES));
		    	break;
		        
			case ASSIGN:
				// ASSIGN needs a value, so it is only accepted through add(int, String, String,
				// boolean).
				throw new VException("For an assign, you must use a different method.");
        	
			default:
				throw new VException("Invalid action type.");
		}
	}

   /**
     * Method that allows only the addition of zero argument form action. This type of action does
     * not have a requirements for a resource URI, path, variable or event.
     * @param zeroArgumentAction The action type of 1 of the 4 possible "zero argument" form actions
     * @throws VException if the supplied action isn't EXIT, RESET_FORM, REPROMPT or DISCONNECT.
     */
    public void add(int zeroArgumentAction)throws VException {
    	switch(zeroArgumentAction) {
    		case EXIT:
    		case RESET_FORM:
    		case REPROMPT:
    		case DISCONNECT:
    			actions.add(new ActionData(zeroArgumentAction));
    			break;
    			
    		default:
    			throw new VException("Invalid action type.");
    	}
    }
    
    /**
     * This method allows the declaration of variables and the assignment of values to them.
     * @param variableType Valid types are VARIABLE or ASSIGN. VARIABLE declares a variable,
     * ASSIGN assigns a value to an existing variable.
     * @param variableName The name of the variable to populate.
     * @param variableValue If the variable value is null for a VARIABLE, the variable is declared
     * without a value. Otherwise, this value is used as the expression assigned to the variable.
     * <i>Passing in "" for a value that is not a literal will throw a VException.</i>
     * @param isLiteral true means that the value is wrapped in quotes as a literal string. false means that
     * the <i>variableValue</i> is an expression as per the VXML specifications.
     * @throws VException if <i>variableName</i> is null or "", or <i>variableType</i> isn't VARIABLE or ASSIGN,
     * or <i>variableValue</i> is null and variableType = ASSIGN, or "" and isLiteral is false.
     */
    public void add(int variableType, String variableName, String variableValue, boolean isLiteral) throws VException {	
 			
		// The name is checked first, so a bad name is reported even when the type is also wrong.
		if((variableName == null) || (variableName.compareTo("") == 0)){    			
      		throw new VException("The name of the variable cannot be null or empty.");	
    	}
    	else if((variableType != VARIABLE) && (variableType != ASSIGN)){
    		throw new VException("This method can only be used for type VARIABLE or ASSIGN. All other types should use other add methods.");
    	}
   		else if(variableType == ASSIGN && variableValue == null){
   			throw new VException("A null cannot be assigned to an existing variable.");
   		}
		else if(variableValue != null && variableValue.equals("") && isLiteral == false){
      		throw new VException("An empty expression cannot be assigned to a variable.");
		}

		// isLiteral is stored in variableType. For a VARIABLE with a null value it is never read.
		actions.add(new ActionData(variableType, variableName, variableValue, isLiteral));					
    }
    
    /**
     * Method to add a SUBMIT action to the form.
     * @param urlToServer the server resource that namelists will be submitted to.
     * @param namelist The set of namelist variables to be sent with this SUBMIT.
     * @throws VException if <i>urlToServer</i> is null or empty.
     */
    public void add(String urlToServer, String namelist) throws VException{
    	if(urlToServer == null || urlToServer.compareTo("") == 0) {
    		throw new VException("A script or servlet URL must be given.");
    	}
    	
    	// A null namelist leaves arguments null; combineArguments treats that as having no
    	// arguments of its own.
    	if(namelist == null){
    		actions.add(new ActionData(SUBMIT, urlToServer));
    	} else {
    		actions.add(new ActionData(urlToServer,namelist));
    	}
    }
    
    /**
	 * Adds a THROW action, which creates a new VXML <b>throw</b> element with an event
	 * attribute for the given event.
     * @param thrown The action type; a THROW is always added.
     * @param caughtEvent The event to throw: NOMATCH, NOINPUT, HELP or ERROR.
     * @throws VException if <i>caughtEvent</i> is not one of the supported events.
     */
 	public void add(int thrown, int caughtEvent)throws VException {
 		if(caughtEvent != NOMATCH && caughtEvent != NOINPUT &&
 			caughtEvent != ERROR && caughtEvent != HELP) {
 			throw new VException("Invalid event type. Can only be NOMATCH, NOINPUT, ERROR, or HELP.");
 		}
 		
 		// The thrown argument is never read. The event name comes from EVENTS, e.g. HELP gives
 		// event="help".
 		add(THROW, EVENTS[caughtEvent]);
 	}
    
    /**
     * Method to add a <b>Log</b> VXML Element to form.  If the <b>log</b> 
     * consists of multiple segments, pass the returned index to 
     * addLogContent for adding further <b>Log</b> segments.
     * @param logLabel is the VXML element label attribute.
     * @param logExpr is the VXML element expr attribute.
     * @param logContent is the content within the Log element.
     * @param isValue whether the content is wrapped in a value element
     * @return the index of the Log element in the ArrayList of actions.
     * @throws VException if the content is null
     */    
    public int add(String logLabel, String logExpr, String logContent, boolean isValue)
    	throws VException {
    	
    	// Label and expr may be null and are then omitted from the output; only the content is
    	// required.
    	if(logContent == null)
    		throw new VException("The content for log cannot be null");
    	actions.add(new ActionData(logLabel,logExpr, logContent, isValue));
    	// The size is at least 1 after the add, so the result is the new entry's position, e.g. 0
    	// when it is the first action.
    	int size = actions.size();
    	if(size == 0)
    		return 0;
    	
    	return size - 1;
    }	
        
    /**
     * Add additional content to a LogItem
     * @param logIndex The index of the VXML log item
     * @param logContent Additional content to be added to log item.
     * @param isValue field indicating whether the logContent should be wrapped in a value element
     * @throws VException if the logContent is null
     */
    public void addLogContent(int logIndex, String logContent, boolean isValue) throws VException {
    	if(logContent == null)
    		throw new VException("The content for Log cannot be null");
    	
    	// logIndex must be a value returned by the log add. Another action at that position has a
    	// null logContent, and an index out of range throws IndexOutOfBoundsException.
    	ActionData ad = (ActionData)actions.get(logIndex);
    	ad.logContent.add(new SingleLog(logContent, isValue));    		
    }
    
  
	/**
	 * This method removes all the submit arguments that are currently set
	 * and adds all the specified arguments to the namelist.
	 * @see #addSubmitArgument(String arg)
	 * @see #addSubmitArguments(String argList)
	 */
	@Override
	public void setSubmitArguments(String argumentsList) {
		// Cleared first, so passing null or "" leaves no shared submit arguments at all.
		submitArguments.clear();
		addSubmitArguments(argumentsList);
	}

	/**
	 * This method adds the specified argument to the list of arguments in namelist.
	 * If null is passed in or an empty string "", nothing is added.
	 * @see #setSubmitArguments(String arg)
	 * @see #addSubmitArguments(String argList)
	 */
	public void addSubmitArgument(String arg) {
		// Added here since it is just adding the argument string to the namelist.
		if(arg != null && arg.compareTo("") != 0)
			submitArguments.add(arg);
	}
	
	/**
	 * This method adds all the whitespace separated arguments to the list of arguments 
	 * that will be used in the namelist of submit.
	 * @see #addSubmitArgument(String arg)
	 * @see #setSubmitArguments(String argList)
	 */
	@Override
	public void addSubmitArguments(String argumentsList) {

		// StringTokenizer splits on its default whitespace (space, tab, newline, carriage return,
		// form feed). Repeated names collapse in the HashSet.
		if ( argumentsList != null && argumentsList.compareTo("") != 0 ){
			StringTokenizer st = new StringTokenizer(argumentsList);
			while ( st.hasMoreTokens() ){
				submitArguments.add(st.nextToken());
			}
		}
	}
  	
	public void setMethod(int meth){
		// Any other value is ignored and the previous method is kept.
		if ( meth == GET || meth == POST ){
			this.method = meth;
		}
	}
	
	public int getMethod(){
		return this.method;
	}
	
  	public void setEncoding(String theEncoding){
	    // An empty string clears the enctype. theEncoding must not be null, since compareTo is
	    // called on it.
	    if (theEncoding.compareTo("") == 0)
	        encoding = null;
	    else 
	        encoding = theEncoding;
  	}
  	
  	public String getEncoding(){
    	return encoding;
  	}
	
	public int getType(int actionPosition) {
		// Positions are 0-based in the order the add methods were called. An out-of-range position
		// throws IndexOutOfBoundsException.
		return ((ActionData) actions.get(actionPosition)).type;
	}
	
	public String getAction(int actionPosition) {
		return ((ActionData) actions.get(actionPosition)).action;
	}
	
	public String getArguments(int actionPosition) {
		return ((ActionData) actions.get(actionPosition)).arguments;
	}
	
	public String getVariableName(int actionPosition){
		return ((ActionData) actions.get(actionPosition)).variableName;
	}
	
	public String getVariableValue(int actionPosition){
		return ((ActionData) actions.get(actionPosition)).variableValue;
	}
	
	public boolean getVariableType(int actionPosition){
		return ((ActionData) actions.get(actionPosition)).variableType;
	}
	
	public int getNumActions() {
		return actions.size();		
	}
	
    /**
     * Insert proprietary attributes for a specific action in the VAction object.
     * @param	actionIndex		the index of the action
     * @param	attributes 		the map containing the attributes and values to be inserted
     */
    public void insertProprietaryAttributes(int actionIndex, HashMap<String,String> attributes) {
    	// Keyed by the action's position at output time, and replaces any map already set for that
    	// index. The map is stored as given, so later changes to it appear in the output.
    	actionProprietaryAttributes.put(actionIndex,attributes);
	}
    
/***************************************************************************
 *  VRoot method
 **************************************************************************
 */

    @Override
	public void addVXML(Element parentElm) throws VException {
        if (parentElm == null) {
        	throw new VException("The element passed to the addVXML method is null!");
        }

        // Elements are emitted in the order the actions were added, which is the order the browser
        // runs them.
        int nActions = actions.size();
        
        for(int i = 0; i < nActions; i++) {
            ActionData action = (ActionData)actions.get(i);
            Element elm = null;

            if ( action.type == EXIT ) {
        	        elm = new Element("exit");
            }
            else if ( action.type == DISCONNECT ) {
            	elm = new Element("disconnect");
            } 
            else if ( action.type == RESET_FORM ) {
            	elm = new Element("clear");
            }
            else if ( action.type == REPROMPT ) {
            	elm = new Element("reprompt");
            }
            else if ( action.type == DOCUMENT ) {
                // The action names a dialog in the current document, e.g. main gives next="#main".
                elm = new Element("goto").setAttribute("next", "#" + action.action);
            }           
            else if ( action.type == URL ) {
        	        elm = new Element("goto").setAttribute("next", action.action);
            }
            else if ( action.type == URL_SCRIPT ) {
    	        elm = new Element("goto").setAttribute("expr", action.action);
            }
            else if ( action.type == FIELD ) {
		        elm = new Element("goto").setAttribute("nextitem", action.action);
            }
            else if ( action.type == FIELD_SCRIPT ) {
		        elm = new Element("goto").setAttribute("expritem", action.action);
            }
            else if ( action.type == RESET_FIELDS ) {
		        elm = new Element("clear").setAttribute("namelist", action.action);
            }
            else if ( action.type == RETURN ) {
		        elm = new Element("return").setAttribute("namelist", action.action);
            }
            else if ( action.type == RETURN_EVENT ) {
	    	        elm = new Element("return").setAttribute("event", action.action);
            }
            else if ( action.type == SCRIPT ) {
		        // A CDATA section lets the script contain < and & without XML escaping.
		        elm = new Element("script").addContent(new CDATA(action.action));
            }
            else if ( action.type == SCRIPT_URL ) {
                elm = new Element("script").setAttribute("src", action.action);
            }
            else if ( action.type == EXIT_EXPRESSION ) {
		        elm = new Element("exit").setAttribute("expr", action.action);
            }
            else if ( action.type == EXIT_VARIABLES ) {
		        elm = new Element("exit").setAttribute("namelist", action.action);
            }
            else if ( action.type == THROW ) {
                elm = new Element("throw").setAttribute("event", action.action);
            }
            else if (action.type == LOG){
            	elm = handleLog(action.logLabel, action.logExpr, action.logContent);            	
            } 
            else if(action.type == ASSIGN){
            	String val;
            	// Backslashes are escaped before quotes, so the backslashes added for quotes are
            	// not doubled: it's gives 'it\'s', and a\b gives 'a\\b'.
            	if(action.variableType == true)
            		val = "'" + action.variableValue.replace("\\", "\\\\").replace("'", "\\'") + "'";
            	else 
            		val = action.variableValue;
            	elm = new Element("assign")
            		.setAttribute("name", action.variableName)
            		.setAttribute("expr", val);
            }
            else if(action.type == VARIABLE){
            	// A null value gives a bare declaration, and variableType is then ignored.
            	if(action.variableValue == null)
            		elm = new Element("var").setAttribute("name", action.variableName);
            	else {
            		String val;
                	if(action.variableType == true)
                		val = "'" + action.variableValue.replace("\\", "\\\\").replace("'", "\\'") + "'";
                	else 
                		val = action.variableValue;
                	elm = new Element("var")
                		.setAttribute("name", action.variableName)
                		.setAttribute("expr", val);
            	}
            }
            else if (action.type == SUBMIT){
		        // Merges this action's own namelist with the arguments shared by every SUBMIT in
		        // this object.
		        String allArguments = combineArguments(action.arguments, submitArguments);
	        	elm = getSubmitElement(allArguments, action);  
	        	// The encoding applies to every SUBMIT in this object, not to one action.
	        	if(encoding != null)
	        		elm.setAttribute("enctype",encoding);          
            }

            // Applied after the standard attributes, so a proprietary attribute with the same name
            // replaces the one set above, since JDOM setAttribute overwrites.
            if(actionProprietaryAttributes.get(i)!=null){
                Map.Entry<String, String> attribute;
                Iterator<Map.Entry<String, String>> attributeIterator = actionProprietaryAttributes.get(i).entrySet().iterator();
                while (attributeIterator.hasNext()) {
                	attribute = attributeIterator.next();
                	elm.setAttribute(attribute.getKey(), attribute.getValue());
                }
            }

            parentElm.addContent(elm);
        }
    }
    
    /**
     * The method is shared by all SUBMIT actions of this object. An empty argument set gives
     * namelist="".
     */
    protected Element getSubmitElement(String arguments, ActionData action){
    	return new Element("submit")
    				.setAttribute("next", action.action)
			        .setAttribute("method", METHODS[this.method])
    					.setAttribute("namelist", arguments.trim());
    }
    
    /**
     * Method that handles generating the different kinds of log VXML elements.  If the 
     * Log event was added in segments, more than one segment will be used to form the
     * log event.
     */
    protected Element handleLog(String logLabel, String logExpr, ArrayList<VAction.SingleLog> logIt){
	    // The label and expr attributes are written only when they are non-null.
	    Element elm = new Element("log");
	    if(logLabel != null)
	    	elm.setAttribute("label",logLabel);
	    if(logExpr != null)
	    	elm.setAttribute("expr",logExpr);
	    
	    int nLog = logIt.size();
	    for(int j = 0; j < nLog; j++){
	    	SingleLog item = logIt.get(j);
	    	if(item.isValueTag == true){
	    		Element content = new Element("value");
	    		content.setAttribute("expr", item.text);
	    		elm.addContent(content);
	    	} else {
	    		// Each text segment gets one leading space. Text Count, value n and text done give
	    		// " Count", then a value element with expr n, then " done".
	    		elm.addContent(" " + item.text);
	    	}
	    }
	    return elm;
	}
    
    /**
     * Takes one string of arguments and a set of strings and combines them to create a
     * resultant argument string
     * @param specificActionArguments
     * @param additionalArguments
     * @return The arguments which must be included in the action's namelist described as a String
     */
    protected String combineArguments(String specificActionArguments, Set<String> additionalArguments) {
    	// Works on a copy, so submitArguments itself is never changed by output.
    	HashSet<String> allArgumentSet = new HashSet<String>(additionalArguments);
    	
		if ( specificActionArguments != null ){
			StringTokenizer st = new StringTokenizer(specificActionArguments);
			while ( st.hasMoreTokens() ){
				allArgumentSet.add(st.nextToken());
			}
		}

        // HashSet order is unspecified and duplicates are removed. With shared {a, b} and own
        // arguments "b c", the result holds a, b and c once each, in no fixed order.
        return StringUtils.join(allArgumentSet, " ");
	}
}
