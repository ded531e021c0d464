package com.lanrenor.core.vfc.form;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.VRoot;
import com.lanrenor.core.vfc.audio.VAudio;
import com.lanrenor.core.vfc.util.VAction;
import com.lanrenor.core.vfc.util.VEvent;
import com.lanrenor.core.vfc.util.VGrammar;
import com.lanrenor.core.vfc.util.VIfGroup;
import com.lanrenor.core.vfc.util.VLink;
import com.lanrenor.core.vfc.util.VProperty;
import com.lanrenor.core.voicebrowser.PluginManager;
import org.jdom.Element;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * This class represents the VXML form tag.
 * 
 * @lanrenor.tag form
 */

public abstract class VForm extends VRoot {

    private static final long serialVersionUID = -3589157606284675485L;

    /**
     * This constant can be passed into the setFilledCondition() method to
     * represent a filled condition of "all" of the items in the form.
     */
    public static final int ALL = 1;

    /**
     * This constant can be passed into the setFilledCondition() method to
     * represent a filled condition of "any" of the items in the form.
     */
    public static final int ANY = 2;

    /**
     * This constant is an internal representation to notify the object that a
     * list of namelist values have been passed to the
     * setFilledCondition(String) method.
     */
    public static final int LIST = 3;

    /**
     * Indicates that a string value should be added with quotations.
     */
    public static final boolean WITH_QUOTES = true;

    /**
     * Indicates that a string value should <em>not</em> be added with
     * quotations.
     */
    public static final boolean WITHOUT_QUOTES = false;

    /**
     * Token in the name format that getCompleteFormName replaces with the element name from the
     * preferences. Only its first occurrence is replaced.
     */
    protected static final String ELEMENT_NAME_FORMAT = "{element}";

    /**
     * Token replaced by this form's own name, or by nothing when the name is null. Only its first
     * occurrence is replaced.
     */
    protected static final String FORM_NAME_FORMAT = "{form}";

    /**
     * Extra attributes copied onto the form-level filled tag. Starts empty and is replaced as a
     * whole by setProprietaryAttributesForFilled.
     */
    HashMap<String, String> filledProprietaryAttributes = new HashMap<String, String>();

    /**
     * One form-level var. handle holds the quoting flag given to add, and submit says whether the
     * name joins the submit list that addVXML passes to every item and to the filled section.
     */
    protected static class Variable {
        public String name = null;

        public String expr = null;

        public boolean handle;

        public boolean submit;

        public Variable(String name, String expr, boolean handle, boolean submit) {
            this.name = name;
            this.expr = expr;
            this.handle = handle;
            this.submit = submit;
        }
    }

    /**
     * Looks up the plugin for the browser type and returns its VForm, which getNew uses only as a
     * factory through create.
     */
    public static VForm getPluginVForm(String type) {
        return PluginManager.getInstance().getPlugin(type).getVForm();
    }

    /**
     * The concrete form class comes from the create method of the plugin for the browser type in
     * the preferences.
     */
    public static VForm getNew(VPreference pref) throws VException {
        return getPluginVForm(pref.getBrowserType()).create(pref);
    }

    public abstract VForm create(VPreference pref) throws VException;

    public static VForm getNew(VPreference pref, String name) throws VException {
        return getPluginVForm(pref.getBrowserType()).create(pref, name);
    }

    public abstract VForm create(VPreference pref, String name) throws VException;

    /**
     * Leaves voicePreference unset. getCompleteFormName needs it when the name format contains the
     * element token.
     */
    public VForm() {
    }

    /**
     * Constructor. Creates a form without a name.
     * 
     * @param pref
     *            The preferences for this application.
     */
    protected VForm(VPreference pref) {
        super();
        voicePreference = pref;
    }

    /**
     * Constructor. Creates a form with the given name.
     * 
     * @param pref
     *            The preferences for this application.
     * @param formName
     *            The name to assign to this form. It follows the W3C VoiceXML
     *            specification for naming.
     */
    protected VForm(VPreference pref, String formName) {
        super();
        voicePreference = pref;
        name = formName;
    }

    /**
     * This method adds a new variable to the form. A variable is declared in
     * VoiceXML as the following:
     * 
     * <pre>
     *      &lt;var name=&quot;counter&quot; expr=&quot;0&quot;/&gt;
     * </pre>
     * 
     * The added variable automatically has its value submitted when the form is
     * submitted.
     * 
     * @param varName
     *            The name of the variable is set from this argument.
     * @param varValue
     *            This argument is the initial value for the variable. Can be
     *            null.
     * @throws VException
     *             If there is an attempt to create a variable with no name
     *             (either null, or one of a length of zero).
     */
    public void add(String varName, String varValue) throws VException {
        // The value is written as given, without quotes, and the name is submitted.
        add(varName, varValue, false, true);
    }

    /**
     * This method adds a new variable to the form. A variable is declared in
     * VoiceXML as the following:
     * 
     * <pre>
     *       &lt;var name=&quot;counter&quot; expr=&quot;0&quot;/&gt;
     * </pre>
     * 
     * @param varName
     *            The name of the variable is set from this argument.
     * @param varValue
     *            This argument is the initial value for the variable. Can be
     *            null.
     * @param withQuotes
     *            If <code>VForm.WITH_QUOTES</code>, the value is surrounded
     *            by quotes. If <code>VForm.WITHOUT_QUOTES</code>, the value
     *            is used as is (a number or expression).
     * @param handleVar
     *            If true, then this variable's value is submitted to the
     *            application handling the VoiceXML when the form is submitted
     *            to it.
     * @throws VException
     *             If there is an attempt to create a variable with no name
     *             (either null, or one of a length of zero).
     */
    public void add(String varName, String varValue, boolean withQuotes, boolean handleVar)
            throws VException {
        // Null and empty names are rejected. The value is not checked and may be null, in which
        // case the var gets no expr.
        if (varName == null || varName.compareTo("") == 0)
            throw new VException("A form variable must have a name.");

        // Argument order matters: withQuotes is stored in handle and handleVar in submit, and
        // addVXML reads them that way.
        variables.add(new Variable(varName, varValue, withQuotes, handleVar));
    }

    /**
     * This method adds a VFormItem as the next item in order of processing (and
     * displaying). Items are processed in the order in which they are added.
     * 
     * 
     * @param item
     *            The VFormItem object to add to the form.
     */
    public void add(VFormItemRoot item) {
        if (item == null)
            return;

        // The parent name is captured now, so renaming the form or changing its format afterwards
        // does not reach items already added.
        item.setParentFormName(getCompleteFormName());
        // itemCount always equals formItems.size() here, so this appends. addVXML iterates up to
        // itemCount.
        formItems.add(itemCount, item);
        itemCount++;
    }

    /**
     * This method is used to add an IfGroup to the filled section of the
     * form. Null is ignored.
     * 
     * 
     * @param item
     *            This argument is the IfGroup added to the filled.
     */
    public void add(VIfGroup item) {
        if (item != null)
            todo.add(item);
    }

    /**
     * This method is used to add a VAction to the filled section of the form.
     * Null is ignored.
     * 
     * 
     * @param action
     *            This argument is the VAction added to the filled.
     */
    public void add(VAction action) {
        if (action != null)
            todo.add(action);
    }

    /**
     * This method is used to add an audio block to the filled section of the
     * form. Null is ignored.
     * 
     * @param audio
     *            This argument is the Audio added to the filled.
     */
    public void add(VAudio audio) {
        if (audio != null)
            todo.add(audio);
    }

    public void add(UsedInFilled item) {
        if (item != null)
            todo.add(item);
    }

    /**
     * This method is used to add events to the form. An event replaces any
     * previously added event with the same name.
     * 
     * @param event
     *            This argument is the VEvent that you wish to add to this
     *            item.
     */
    public void add(VEvent event) {
        if (event != null)
            events.put(event.getName(), event);
    }

    /**
     * This method allows the user to set the conditions under which the form is
     * filled. It is expected to be passed one of the two constants, ALL or ANY.
     * 
     * Any other value causes an exception to be thrown. To use a list of field
     * names (namelist attribute), use the setFilledCondition(String) method.
     * 
     * @param type
     *            The type that describes the condition that is to be applied to
     *            the filled tag for the form.
     */
    public void setFilledCondition(int type) throws VException {
        if (type == ALL || type == ANY) {
            // Switching back from LIST leaves filledNamelist in place, so getFilledCondition still
            // returns the old list.
            allFilled = type;
        } else {
            throw new VException("Invalid type for filled condition. "
                    + "Can only be ALL or ANY. " + "If you wish to set a list of " + "field names "
                    + "which should trigger the filled, use " + "the setFilledCondition(String "
                    + "list) method instead.");
        }
    }

    /**
     * If the item that needs to be set for the filled condition is not a
     * predetermined one (either all or any), then the field items that need to
     * be evaluated to trigger the filled tag should be passed to this method.
     * The string is added to the filled tag under the namelist attribute. Ex:
     * <BR>
     * <code>city zip orderType</code>
     * <BR>
     * It will pass to the browser exactly as it is passed to this method.
     * 
     * 
     * @param list
     *            A string list of the namelist fields to use. A
     *            <code>null</code> or zero length string is ignored.
     */
    public void setFilledCondition(String list) {
        // Null or empty input leaves both the mode and any earlier list unchanged.
        if (list == null)
            return;
        if (list.compareTo("") == 0)
            return;
        filledNamelist = list;
        allFilled = LIST;
    }

    /**
     * This will return an integer representing the current state of the filled
     * condition. It can return ALL (default), ANY, or LIST.
     * 
     * 
     * @return <code>int</code> representing the filled condition mode.
     */
    public int getFilledConditionType() {
        return allFilled;
    }

    /**
     * This method returns the string of the filled condition if it has been
     * set. See the setFilledCondition(String list) method for information
     * about what the string should look like.
     * 
     * @return <code>String</code> representing the filled condition. If no
     *         string list has been set, then <code>null</code> is passed to
     *         the caller.
     */
    public String getFilledCondition() {
        return filledNamelist;
    }

    /**
     * Returns the programmer-defined name of the form. Forms do not need to be
     * given a name.
     * 
     * 
     * @return name The name of this form, null if none defined.
     */
    public String getName() {
        return name;
    }

    /**
     * This method is used to set the name of the form. Forms can be given
     * names, but do not need to be given names.
     * 
     * @param name
     *            Use this argument to set the name of this VForm.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * This function is used to set the name format for uniquifying the form
     * name. If not set, then the name setting of the form remains untouched.
     * The name format can be made up of a combination of different strings and
     * the following tokens:
     * 
     * {element} -- The element name. {form} -- The caller-assigned form name.
     */
    public void setUniqueFormNameFormat(String format) {
        nameFormat = format;
    }

    /**
     * Gets the name format of the form. Returns null if one is not set.
     * 
     * The name format can be made up of a combination of different strings and
     * the following tokens:
     * 
     * {element} -- The element name. {form} -- The caller-assigned form name.
     */
    public String getUniqueFormNameFormat() {
        return nameFormat;
    }

    /**
     * This method returns the complete name of the form. If a VForm name has
     * been set, and a nameFormat has been set, this method will create the
     * unique name by merging the two together based on the tokens placed in the
     * name format.
     * 
     * Unlike the getName() method, this method returns the complete name that
     * is attached to the form. Or a null if none is available.
     * 
     */
    public String getCompleteFormName() {
        String toReturn = null;
        // The start form always keeps its plain name.
        if ((nameFormat == null) || ("lanrenor_start_form".equals(name))) {
            return name;
        }

        // Create a copy of our format.
        toReturn = nameFormat;

        // Get the location of the element trigger (if any). If one is found,
        // then
        // this is where the element name needs to be inserted into the format.
        int elementNameIndex = toReturn.indexOf(ELEMENT_NAME_FORMAT);
        // Example: format "{form}_{element}", name "main" and element name "v412" give
        // "main_v412". The element token is merged first.
        if (elementNameIndex != -1) {
            // Merge token into string.
            toReturn = toReturn.substring(0, elementNameIndex) + voicePreference.getElementName()
                    + toReturn.substring(elementNameIndex + ELEMENT_NAME_FORMAT.length(), toReturn
                            .length());
        }

        // Get the location of the form name trigger (if any). If one is found,
        // then
        // this is where the caller's name needs to be inserted into the format.
        int formNameIndex = toReturn.indexOf(FORM_NAME_FORMAT);
        if (formNameIndex != -1) {
            String nameInsert = name;

            // If the name hasn't been set, then add an empty string.
            if (nameInsert == null) {
                nameInsert = "";
            }

            // Merge token into string.
            toReturn = toReturn.substring(0, formNameIndex) + nameInsert
                    + toReturn.substring(formNameIndex + FORM_NAME_FORMAT.length(), toReturn
                            .length());
        }

        // If the string is of zero length, return a null instead.
        if ("".equals(toReturn)) {
            toReturn = null;
        }

        return toReturn;
    }

    /**
     * This method sets the script action that is part of the form.
     * 
     * 
     * @param newTag
     *            This argument must be a VAction containing a script, or null.
     */
    public void setScript(VAction newTag) throws VException {
        if (newTag != null) {
            // A null argument clears the script. Only the type at position 0 is checked.
            int checkTag = newTag.getType(0);
            // Only action types 9 and 10 are accepted as scripts.
            if (checkTag != 9 && checkTag != 10)
                throw new VException("You can only add an event which "
                        + "contains a script to the VForm class.");
        }
        script = newTag;
    }

    /**
     * This method is used to retrieve a script that has been set.
     * 
     * @return <code>VAction</code> -
     *         The script action that was set. If none has been set,
     *         null is returned.
     */
    public VAction getScript() {
        return script;
    }

    /**
     * This method adds a link to the form.
     * 
     * 
     * @param newTag
     *            The VLink to be added to the form.
     */
    public void setLinks(VLink newTag) {
        link = newTag;
    }

    /**
     * This method retrieves the form's links.
     * 
     * @return <code>VLink</code> -
     *         The link element that was set for the form. If none has been set,
     *         then null is returned.
     */
    public VLink getLinks() {
        return link;
    }

    /**
     * This method is used to set the properties of the form.
     * 
     * 
     * @param property
     *            <code>VProperty</code> -
     *            VProperty you wish to add to the form.
     */
    public void setProperties(VProperty property) {
        properties = property;
    }

    /**
     * This method returns the properties of the form.
     * 
     * @return <code>VProperty</code> -
     *         The properties set for this form. If none have been set, then
     *         this method returns a null.
     */
    public VProperty getProperties() {
        return properties;
    }

    /**
     * This method sets the grammar of this form using the VGrammar
     * object that is passed in.
     * 
     * 
     * @param grammar
     *            <code>VGrammar</code> -
     *            VGrammar you wish to add to the form.
     */
    public void setGrammar(VGrammar grammar) {
        this.grammar = grammar;
    }

    /**
     * This method returns the grammar that has been set for this form. It is
     * the object that was passed into the setGrammar method (if any).
     * 
     * @return <code>VGrammar</code> -
     *         The grammar set for this form. If none has been set, return a
     *         null.
     */
    public VGrammar getGrammar() {
        return grammar;
    }

    /**
     * This method is used to retrieve a VFormItem for a post-processing
     * operation by the programmer.
     * 
     * 
     * @param index
     *            The index of the VFormItem object to retrieve.
     * @return VFormItem representing the form object that was pulled.
     * @throws VException
     *             If there is no form item with that index.
     */
    public VFormItemRoot getFormItem(int index) throws VException {
        // Items are indexed in the order they were added, starting at 0.
        if ((index >= 0) && (index < formItems.size())) {
            return formItems.get(index);
        } else {
            throw new VException("There is no form iten in the "
                    + "form with that index. You entered " + index + ".");
        }
    }

    public void setProprietaryAttributesForFilled(HashMap<String, String> attributes) {
        // The map is kept by reference, not copied. It must not be null when the form has filled
        // content, because addVXML iterates it.
        this.filledProprietaryAttributes = attributes;
    }

    /**
     * This method will add this form's VXML to the given element.
     * 
     * 
     * @param root
     *            The root element to which to add the VXML.
     */
    @Override
    public void addVXML(Element root) throws VException {
        if (root == null) {
            throw new VException("The element passed to " + "the addVXML method is null!");

        }

        // Names of the form variables that need to be
        // submitted to the server upon submit.
        String varArgs = null;
        // Children are added in a fixed order: properties, grammar, script, vars, link, events,
        // items, then filled.
        Element formElement = new Element("form");

        // Apply the modified name to the form tag.
        String formName = getCompleteFormName();
        if (formName != null) {
            formElement.setAttribute("id", formName);
        }

        setProprietaryAttributes(formElement);

        if (properties != null) {
            properties.addVXML(formElement);
        }

        if (grammar != null) {
            grammar.addVXML(formElement);
        }

        if (script != null) {
            script.addVXML(formElement);
        }

        int nVariables = variables.size();
        for (int i = 0; i < nVariables; i++) {
            Variable v = variables.get(i);
            Element var = new Element("var").setAttribute("name", v.name);
            if (v.expr != null) {
                if (v.handle) {
                    // Backslashes are escaped before quotes so the escape characters added for
                    // quotes are not doubled. Example: it's becomes 'it\'s' and a\b becomes
                    // 'a\\b'.
                    var.setAttribute("expr", "'" + v.expr.replace("\\", "\\\\").replace("'", "\\'") + "'");
                } else {
                    // Without quoting, the value is written as an expression, such as a number or
                    // another variable.
                    var.setAttribute("expr", v.expr);
                }
            }
            formElement.addContent(var);

            if (v.submit) {
                // Submitted names are joined by single spaces. Example: vars counter and total
                // give "counter total".
                if (varArgs == null)
                    varArgs = v.name;
                else
                    varArgs = varArgs + " " + v.name;
            }
        }

        if (link != null) {
            link.addVXML(formElement);
        }

        // Events are added in reverse order of their names.
        Object[] eventNames = events.keySet().toArray();
        for (int i = eventNames.length - 1; i >= 0; i--) {
            events.get(eventNames[i]).addVXML(formElement);
        }

        // This string collects all of the form item names that are "outside
        // submittable."
        StringBuilder submitString = new StringBuilder();

        // Loop through every item in the form and add the VXML necessary for it
        // to be part of this form.
        for (int i = 0; i < itemCount; i++) {
            // Each item receives the submitted var names and the names of earlier
            // outside-submittable items only. Example: with items A, B and C all
            // outside-submittable, A gets nothing extra, B gets "A" and C gets "A B".
            VFormItemRoot formitem = formItems.get(i);
            // If form variables need to be submitted, then add them here.
            if (varArgs != null) {
                // addSubmitAddition appends, so every call to addVXML adds these names to the item
                // again.
                formitem.addSubmitAddition(varArgs);
            }
            // If there are other items in the form that act as hidden
            // variables, add them to this submit variable.
            if (submitString.length() > 0) {
                formitem.addSubmitAddition(submitString.toString());
            }
            // If submission is required for this form item, then add it to the
            // list of things that are to be submitted.
            if (formitem.getOutsideSubmit()) {
                if (submitString.length() > 0) {
                    submitString.append(' ');
                }
                // Get the VXML name of the form item.
                String itemName = formitem.getCompleteFormItemName();
                if (itemName != null) {
                    submitString.append(itemName);
                }
            }
            // The item is rendered after its submit additions so they appear in its output.
            formitem.addVXML(formElement);
        }

        int nItems = todo.size();
        // Without filled content no filled tag is written, and the filled condition has no effect.
        if (nItems > 0) {
            Element filled = new Element("filled");

            // Create the filled tag with the attribute for the filled
            // condition.
            if (allFilled == ALL) {
                filled.setAttribute("mode", "all");
            } else if (allFilled == ANY) {
                filled.setAttribute("mode", "any");
            } else {
                // LIST mode. In this class only setFilledCondition(String) sets LIST, and it never
                // stores a null or empty list.
                filled.setAttribute("namelist", filledNamelist);
            }

            for (Map.Entry<String, String> entry : filledProprietaryAttributes.entrySet()) {
                // These are set after mode or namelist, so an entry with the same attribute name
                // replaces it.
                filled.setAttribute(entry.getKey(), entry.getValue());
            }

            // Check to see if the VARs need to get submitted as well.
            String args = "";
            if (varArgs != null) {
                // Filled pieces get the var names followed by every outside-submittable item name.
                // Example: "counter city zip".
                args = args + varArgs;
            }

            // Check to see if the other items in the namelist need to get
            // submitted as well.
            if (submitString.length() > 0) {
                if (args.length() > 0) {
                    args = args + " ";
                }
                args = args + submitString;
            }

            for (int i = 0; i < nItems; i++) {
                // Empty args means no submit arguments are passed.
                if (args.length() > 0) {
                    UsedInFilled tosubmit = todo.get(i);
                    tosubmit.addSubmitArguments(args);
                }
                // Every entry must also be a VRoot. An entry that is not fails here with
                // ClassCastException.
                VRoot piece = (VRoot) todo.get(i);
                piece.addVXML(filled);
            }
            formElement.addContent(filled);
        }

        // Add the newly created element back to its parent.
        root.addContent(formElement);
    }

    /** The list of all of the items that are part of the form. */
    protected ArrayList<VFormItemRoot> formItems = new ArrayList<VFormItemRoot>();

    /** Contains the name of the form. */
    protected String name = null;

    /** The nameFormat used for uniquifying the form name (if needed). */
    protected String nameFormat = null;

    /** The current number of items in the form. */
    protected int itemCount = 0;

    /** Refers to the current mode of the filled condition to be applied. */
    protected int allFilled = ALL;

    /** Used to hold the value of the namelist to go in the filled tag. */
    protected String filledNamelist = null;

    /**
     * This TreeMap is used to store all of the events for the form.
     */
    protected TreeMap<String, VEvent> events = new TreeMap<String, VEvent>();

    /**
     * This list is used to store the variables that are defined at form
     * level.
     */
    protected ArrayList<Variable> variables = new ArrayList<Variable>();

    /**
     * Tags that need to be added to the "filled" tag (if it exists) are stored
     * in this array list.
     */
    protected ArrayList<UsedInFilled> todo = new ArrayList<UsedInFilled>();

    /** Contains properties used by the form. */
    protected VProperty properties = null;

    /** Contains the grammar that is used by the form. */
    protected VGrammar grammar = null;

    /** Contains the links that the form uses. */
    protected VLink link = null;

    /** Contains the script for the form. */
    protected VAction script = null;
}
