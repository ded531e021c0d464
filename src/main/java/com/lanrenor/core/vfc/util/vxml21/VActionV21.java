package com.lanrenor.core.vfc.util.vxml21;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.util.VAction;
import com.lanrenor.core.vfc.util.vxml2.VActionV2;
import org.jdom.CDATA;
import org.jdom.Element;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * VActionV21 extends the class VActionV2 to handle VXML 2.1 specifics.
 * 
 */
public abstract class VActionV21 extends VActionV2 {

    /**
     * Fixed serial version; changing it makes instances serialized earlier unreadable.
     */
    private static final long serialVersionUID = 1776099022268313771L;

    ///////////////////////////////////////////
    //////// Protected instance data. /////////
    ///////////////////////////////////////////
    protected HashSet<String> disconnectArguments = new HashSet<String>();
    
    ///////////////////////////////////////////
    ///////////// Constructors ////////////////
    ///////////////////////////////////////////
    
    /**
     * Empty constructor.
     */
    public VActionV21() {
        super();
    }
    

    /**
     * Protected constructor. The object created with this constructor will not be able to be
     * written to VXML yet. Further information must be added to the object before this method
     * will work.
     * 
     * @param preference		The VPreference object holding user preferences
     * @throws VException		If errors occurred while parsing vxml.
     */
    protected VActionV21(VPreference preference) throws VException {
        super(preference);
    }
    
    /**
     * Protected constructor.
     * 
     * @param preference		The VPreference object holding user preferences
     * @param type				The type of action to perform
     * @param value				The value given (number, http address, etc.)
     * @throws VException		If errors occurred while parsing vxml.
     */
    protected VActionV21(VPreference preference, int type, String value) throws VException {
        super(preference, type, value);
    }
    
    /**
     * Protected constructor.
     * 
     * @param preference		The VPreference object holding user preferences
     * @param type				The type of action to perform
     * @throws VException		If errors occurred while parsing vxml.
     */
    protected VActionV21(VPreference preference, int type) throws VException {
        super(preference, type);
    }
    
    /**
     * Protected constructor.
     * 
     * @param preference		The VPreference object holding user preferences
     * @param type				The type of action to perform
     * @param name				The variable name
     * @param value				The value to assign to the variable
     * @param treat				true to write as 'var name= 'value'/>', or false for 'var name=value/>'
     * @throws VException		If errors occurred while parsing vxml.
     */
    protected VActionV21(VPreference preference, int type, String name, String value, boolean treat) throws VException {
        super(preference, type, name, value, treat);
    }
    
    /**
     * Protected constructor.
     * 
     * @param preference		The VPreference object holding user preferences
     * @param url				The URL to which to submit
     * @param args				The arguments to submit to the server
     * @throws VException		If errors occurred while parsing vxml.
     */
    protected VActionV21(VPreference preference, String url, String args) throws VException {
        super(preference, url, args);
    }
    
    /**
     * Protected constructor.
     * 
     * @param preference		The VPreference object holding user preferences
     * @param type				The type of action to perform
     * @param event         	The event to throw	
     * @throws VException		If errors occurred while parsing vxml.
     */
    protected VActionV21(VPreference preference, int type, int event) throws VException {
        super(preference, type, event);
    }
    
    /**
     * Protected constructor.
     * 
     * @param preference        The VPreference object holding user preferences
     * @param logLabel      Label for the log statement
     * @param logExpr       Expression for the log statement
     * @param content           bodycontent, preferably cdata of log statement
     * @param isValueTag        true for value, else false
     * @throws VException       If errors occurred while parsing vxml.
     */
    protected VActionV21(VPreference preference, String logLabel, String logExpr, String content, boolean isValueTag) throws VException {
        super(preference, logLabel, logExpr, content, isValueTag);
    }

    
    ///////////////////////////////////////////
    //////////////// Public methods. //////////
    ///////////////////////////////////////////
    
    /**
     * Sets the arguments that the object will disconnect.
     * 
     * @param allArgs	String containing all variables names.
     */
    public void setDisconnectArguments(String allArgs) {
	    // Replaces rather than merges: the set is emptied first, so a null or empty string leaves
	    // no disconnect arguments at all.
	    disconnectArguments.clear();
	    addDisconnectArguments(allArgs);
    }
    
    /**
     * Adds a namelist argument to the disconnect.
     * 
     * @param newArg	The argument to add.
     */
    public void addDisconnectArgument(String newArg) {
        // Null and empty names are dropped silently; as this is a set, a name already present is
        // kept only once.
        if (newArg != null && newArg.compareTo("") != 0)
            disconnectArguments.add(newArg);
    }
    
    /**
     * Adds namelist values for use in the disconnect.
     * 
     * @param allArgs	String containing the names to add to the disconnect.
     */
    public void addDisconnectArguments(String allArgs) {
	    //Add all variable names to table.
        if (allArgs != null && allArgs.compareTo("") != 0) {
            // Splits on the default whitespace characters, so "a  b\tc" yields a, b and c;
            // repeated names collapse in the set.
            StringTokenizer st = new StringTokenizer(allArgs);
            while (st.hasMoreTokens())
                disconnectArguments.add(st.nextToken());
        }
    }
    
	/**
	 * Sets the action type and any additional information about it.
	 * If a type requires no additional information, it is safe to pass
	 * any non-empty string value or null for the value parameter.
	 * 
	 * @param type    				The type of action to perform. 
	 * @param value					The value given (number, HTTP address, etc.). 
	 * @throws VException			If an error occurrs with the values passed. 
	 */
	public void add(int type, String value) throws VException {
		// types that take no value
		if (type == 11 || type == 14 || type == 15 || type == 16) {
			// Types 11, 14, 15 and 16 carry no value, so whatever was passed as value, even null
			// or empty, is ignored.
			actions.add(new VAction.ActionData(type));
		} 
		else if ((value == null) || (value.compareTo("") == 0))
			throw new VException("Null or empty strings are not allowed for the action of the type " + type + ".");
		else if (type == 1 || type == 2 || type == 3 || type == 4 || type == 5 || type == 6 || type == 7 || type == 8
				|| type == 9 || type == 10 || type == 22 || type == 12 || type == 13 || type == 17 || type == 19) {
			// These types store the value as given; it is only interpreted when addVXML writes the
			// element.
			actions.add(new VAction.ActionData(type, value));
		}
		else if (type == 18) {
	        // Type 18 is stored through the four-argument form with a null third argument; addVXML
	        // writes it as a var element.
	        actions.add(new VAction.ActionData(type, value, null, true));
		}
		else if (type == 20) 
			throw new VException("For an assign, you must use a different method.");
		else 
			throw new VException("Invalid action type.");
	}
	
	/**
	 * Writes its elements to an element.
	 * 
	 * @param element			Element to which to add the content.
	 * @throws VException		If an error occurs while writing to DOM.
	 */
	public void addVXML(Element element)
	throws VException {
		// Fails before any action is written, so nothing is partly appended.
		if (element == null) 
			throw new VException("The element passed to the addVXML method is null!");
		
		//Depending on type, add the tag and its attributes.
		for (int i = 0, nActions = actions.size() ; i < nActions ; i++) {
			// The index i also selects the entry in actionProprietaryAttributes, so both lists
			// must stay aligned by position.
			VAction.ActionData data = actions.get(i);
			Element actionElm = null;
			
			if (data.type == 11)
				actionElm = new Element("exit");
			else if (data.type == 16) {
	            // The disconnect element is built in its own method so subclasses can change how
	            // its namelist is formed.
	            actionElm = getDisconnectElement(data);
			}
			else if (data.type == 14)
				actionElm = new Element("clear");
			else if (data.type == 15)
				actionElm = new Element("reprompt");
			else if (data.type == 1 || data.type == 2 || data.type == 3 || data.type == 4 || data.type == 5) {
				actionElm = new Element("goto");
		        // A maxage or maxstale of -1 means unset; 0 or above is written, so 0 is a real
		        // value.
		        if (maxage > -1)
		            actionElm.setAttribute("maxage", Integer.toString(maxage));
		        if (maxstale > -1)
		            actionElm.setAttribute("maxstale", Integer.toString(maxstale));
				// Type 1 names a dialog within the document, so '#' is prefixed ("main" becomes
				// next="#main"); type 2 is used as given.
				if (data.type == 1)
					actionElm.setAttribute("next","#"+data.action);
				else if (data.type == 2)
					actionElm.setAttribute("next",data.action);
				else if (data.type == 3)
					actionElm.setAttribute("expr", data.action);
				else if (data.type == 4)
					actionElm.setAttribute("nextitem", data.action);
				else if (data.type == 5)
					actionElm.setAttribute("expritem", data.action);
			}
			else if (data.type == 6)
				actionElm = new Element("clear").setAttribute("namelist", data.action);
			else if (data.type == 7) 
				actionElm = new Element("return").setAttribute("namelist", data.action);
			else if (data.type == 8) 
				actionElm = new Element("return").setAttribute("event", data.action);
			else if (data.type == 9 || data.type == 10 || data.type == 22) {
				actionElm = new Element("script");
		        // The same -1 sentinel as for goto applies to script fetches.
		        if (maxage > -1)
		            actionElm.setAttribute("maxage", Integer.toString(maxage));
		        if (maxstale > -1)
		            actionElm.setAttribute("maxstale", Integer.toString(maxstale));
				// Type 9 is inline script wrapped in CDATA, so characters like < and & need no
				// escaping; 10 and 22 load it from a URI or an expression.
				if (data.type == 9) 
					actionElm.addContent(new CDATA(data.action));
				else if (data.type == 10) 
					actionElm.setAttribute("src", data.action);
				else if (data.type == 22) 
					actionElm.setAttribute("srcexpr", data.action);
			}
			else if (data.type == 12) 
				actionElm = new Element("exit").setAttribute("expr", data.action);
			else if (data.type == 13) 
				actionElm = new Element("exit").setAttribute("namelist", data.action);
			else if (data.type == 19) 
				actionElm = new Element("throw").setAttribute("event", data.action);
            else if (data.type == 21)
                actionElm = handleLog(data.logLabel, data.logExpr, data.logContent);
			else if (data.type == 20) {
		        String val;
		        // A true variableType writes a quoted ECMAScript string. Backslashes are doubled
		        // before quotes are escaped, or the backslash added before a quote would be
		        // doubled too: O'B\x becomes 'O\'B\\x'.
		        if (data.variableType) 
		            val = "'"+data.variableValue.replace("\\", "\\\\").replace("'", "\\'")+"'";
		        else
		            val = data.variableValue;
				actionElm = new Element("assign").setAttribute("name", data.variableName).setAttribute("expr", val);
			}
			else if (data.type == 18) {
				// A null value gives a declaration with no expr attribute.
				if (data.variableValue == null)
					actionElm = new Element("var").setAttribute("name", data.variableName);
				else {
			        String val;
			        // Same quoting rule as for assign.
			        if (data.variableType) 
			            val = "'"+data.variableValue.replace("\\", "\\\\").replace("'", "\\'")+"'";
			        else
			            val = data.variableValue;
					actionElm = new Element("var").setAttribute("name", data.variableName).setAttribute("expr", val);
				}
			}
			else if (data.type == 17) {
                // all = list of arguments in action joined with global list of arguments
                String allArguments = combineArguments(data.arguments, submitArguments);
                
				Element submit = getSubmitElement(allArguments, data);
                // enctype is only written when an encoding was set.
                if(encoding != null){
                    submit.setAttribute("enctype", encoding);
                }
				actionElm = submit;
			}
			// Proprietary attributes are applied last, so they replace any attribute of the same
			// name set above.
			if (actionProprietaryAttributes.get(i) != null) {// handle proprietary attributes
			    Iterator<Map.Entry<String, String>> iter = actionProprietaryAttributes.get(i).entrySet().iterator();
			    while (iter.hasNext()) {
			        Map.Entry<String, String> entry = iter.next();
			        actionElm.setAttribute(entry.getKey(), entry.getValue());
		    	}
			}
			// Elements are appended in the order the actions were added.
			element.addContent(actionElm);
		}
	}

    /**
     * Joins the per-action arguments with disconnectArguments; an empty result leaves namelist out
     * entirely rather than writing an empty attribute.
     */
    protected Element getDisconnectElement(VAction.ActionData data) {
        Element disconnectElement = new Element("disconnect");
        // all = list of arguments in action joined with global list of arguments
        String allArguments = combineArguments(data.arguments, disconnectArguments);

        // only set namelist attribute if there's something in it
        if (allArguments.length() > 0) {
            disconnectElement.setAttribute("namelist", allArguments);
        }
        return disconnectElement;
    }
}
