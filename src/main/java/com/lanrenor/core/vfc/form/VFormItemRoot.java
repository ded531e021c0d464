package com.lanrenor.core.vfc.form;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VRoot;
import com.lanrenor.core.vfc.audio.VAudio;
import org.jdom.Element;

import java.util.Iterator;
import java.util.TreeMap;

/**
 * This class contains the data and methods that are necessary for
 * a vanilla field tag. This class is used to help describe other more
 * complex tags that include the field tag. In here is stored the
 * following:
 * <BR>--name
 * <BR>--the submit values
 * <BR>--if condtion
 * <BR>--expression
 * <BR>--the parent form that contains the field
 * <BR>--the prompt array for Audio
 *
 */
public abstract class VFormItemRoot extends VRoot {

    /**
     * This string is the token that is inserted into the
     * name format to indicate where the element name should be merged in.
     */
    protected static final String ELEMENT_NAME_FORMAT = "{element}";

    /**
     * This string is the token that is inserted into the
     * name format to indicate where the form name should be merged in.
     */
    protected static final String FORM_NAME_FORMAT = "{form}";

    /**
     * This string is the token that is inserted into the
     * name format to indicate where the field name should be merged in.
     */
    protected static final String FIELD_NAME_FORMAT = "{field}";

    /**
     * Represents the name of the field.
     * <P>
     * If you wish to provide VXML field items with unique names, then you
     * can use the setUniqueFormItemNameFormat(String) method. Use the
     * following three tokens to set up your format:
     * <p>
     * <ul><code>
     * {element}<br>
     * {form}<br>
     * {field}<br>
     * </code></ul><p>
     * Example of this method's use:<br>
     * <code>setUniqueFormItemNameFormat(&quot;{form}_{field}_{element}&quot;);
     * <br>
     * </code><br>
     * This method will cause the final name to look like the following:<br>
     * <code>
     * flight_num_v412<br>
     * </code><br>
     * If the programmer never actually included the element name in the
     * format, then it will be ignored when the name is being merged.
     */
    protected String name = null;

    /**
     * This string is used to merge together the element name, form name
     * and field name into one VXML field/input item name.
     * If this string is not set, then the name will be used as passed in.
     */
    protected String nameFormat = null;

    /** If set to true, then the name of this item is submitted along with
     * the items that follow it in the form (the default). Setting this to
     * false keeps this item out of their submit lists.
     */
    protected boolean outsideSubmit = true;

    /** If set to true, then this item submits its own value. */
    protected boolean submitThis = true;

    /** If set, then this string holds the extra arguments that are to be sent
     * to the server with this form item (useful if you want to put values in
     * hidden fields and pass them out to the data handler).
     */
    protected String submitToAdd = null;

    /** Stores the audio prompts of the field, keyed by prompt count. */
    protected TreeMap promptAudioList = new TreeMap();

    /** Used for the field cond attribute. This string should include a valid
     *  expression returning a boolean.
     */
    protected String condition = null;

    /** Used for the field expr attribute. */
    protected String expression = null;

    /** The name of the form that this item resides inside of. */
    protected String parentFormName = null;

    /**
     * Sets the internal string that identifies the name property to be
     * associated with the current VXML item.
     * 
     * 
     * @param name The string representation of the name of the item. Item must
     *            conform to the W3C VOiceXML V2.0 specification for naming.
     */
    public void setName(String name) {
        // Both the {field} token and the plain name returned without a format come from this
        // value.
        this.name = name;
    }

    /**
     * Returns the programmer-defined name of the form item. Does not return
     * added location information or form name. To retrieve this, use the
     * getCompleteFormItemName() method instead.
     * 
     * @return String
     * The name specified by the programmer.
     * If no name is assigned to this field, then a null is passed to the user.
     */
    public String getName() {
        return name;
    }

    /**
     * This function is used to set the name format for uniquifying the form
     * item name. If not set, then the name setting of the form item remains
     * untouched. The name format can be made up of a combination of different
     * strings and the following tokens:
     * <p>
     * <ul><code>
     * {element}<br>
     * {form}<br>
     * {field}<br>
     * </code></ul><p>
     * Example of this method's use:<br>
     * <code>setUniqueFormItemNameFormat(&quot;{form}_{field}_{element}&quot;);<br>
     * </code><br>
     * This method will cause the final name to look like the following:<br>
     * <code>
     * flight_num_v412<br>
     * </code><br>
     * If the programmer never actually included the element name in the format,
     *  then it will be ignored when the name is being merged.
     * 
     * @param format The format to use to uniquify the form item name. If this
     *            is null, then getCompleteFormItemName just returns the
     *            caller set name.
     * 
     */
    public void setUniqueFormItemNameFormat(String format) {
        // A null format makes getCompleteFormItemName return the plain name.
        nameFormat = format;
    }

    /**
     * Gets the name format of the form item. Returns null if one is not set.
     * 
     * The name format can be made up of a combination of different strings and
     * the
     * following tokens:
     * 
     * {element} -- The element name.
     * {form} -- The name of the form that holds this item.
     * {field} -- The caller-assigned form item name.
     */
    public String getUniqueFormItemNameFormat() {
        return nameFormat;
    }

    /**
     * This method returns the complete name of the form item. It should be
     * totally unique if the nameFormat was setup right.
     *
     * 
     * @return <code>String</code>
     * The complete form item name merged together with tokens,
     * if the name format has been set, otherwise the plain name.
     * Returns null if the merged name is empty.
     */
    public String getCompleteFormItemName() {
        // Tokens are merged in the order element, form, field, each only at its first occurrence.
        // Example: format "{form}_{field}_{element}", parent "flight", name "num" and element
        // "v412" give "flight_num_v412".
        String toReturn = null;

        // Without a format, the plain name is used.
        if (nameFormat == null) {
            // This may be null when no name is set.
            return name;
        }

        // Create a copy of our format.
        toReturn = new String(nameFormat);

        // Get the location of the element trigger (if any). If one is found,
        // then
        // this is where the element name needs to be inserted into the format.
        int elementNameIndex = toReturn.indexOf(ELEMENT_NAME_FORMAT);
        // voicePreference must be set when the format contains the element token.
        if (elementNameIndex != -1) {
            // Merge token into string.
            toReturn = toReturn.substring(0, elementNameIndex)
                + voicePreference.getElementName()
                + toReturn.substring(elementNameIndex
                    + ELEMENT_NAME_FORMAT.length(),
                    toReturn.length());
        }

        // Get the location of the form name trigger (if any). If one is found,
        // then
        // this is where the parent form's name needs to be inserted into the format.
        int formNameIndex = toReturn.indexOf(FORM_NAME_FORMAT);
        if (formNameIndex != -1) {
            // Uses the parent name captured when the item was added to a VForm, not the form's
            // current name.
            String nameInsert = parentFormName;

            // If the name hasn't been set, then add an empty string.
            if (nameInsert == null) {
                nameInsert = "";
            }

            // Merge token into string.
            toReturn = toReturn.substring(0, formNameIndex)
                + nameInsert
                + toReturn.substring(formNameIndex
                    + FORM_NAME_FORMAT.length(),
                    toReturn.length());
        }

        // Get the location of the field name trigger (if any). If one
        // is found, then this is where the caller's field name needs to be
        // inserted in the format.
        int fieldNameIndex = toReturn.indexOf(FIELD_NAME_FORMAT);
        if (fieldNameIndex != -1) {
            String nameInsert = name;

            // If the name hasn't been set, then add an empty string.
            if (nameInsert == null) {
                // A missing name merges as empty. Example: "{form}_{field}" with parent "flight"
                // and no name yields "flight_".
                nameInsert = "";
            }

            // Merge token into string.
            toReturn = toReturn.substring(0, fieldNameIndex)
                + nameInsert
                + toReturn.substring(fieldNameIndex
                    + FIELD_NAME_FORMAT.length(),
                    toReturn.length());
        }

        // If the string is of zero length, return a null instead.
        if ("".equals(toReturn)) {
            // Null makes createElement leave out the name attribute, and VForm then adds no name
            // for this item to its submit list.
            toReturn = null;
        }
        return toReturn;
    }

    /**
     * This sets the internal variable used to store the form object's
     * parent form name.
     *
     * 
     * @param name The name of the parent form object that owns
     *            the form item.
     */
    public void setParentFormName(String name) {
        // VForm.add sets this to the form's complete name at the time of adding.
        this.parentFormName = name;
    }

    /**
     * This method returns the parent form's string name of the current
     * form item.
     * 
     * @return <code>String</code>
     * The name of the form that is the parent of the current item.
     * If none has been set, then the method returns null.
     */
    public String getParentFormName() {
        return parentFormName;
    }
    
    /**
     * This method sets whether or not the form item is submitted along with
     * the items that follow it in the form.
     * 
     * 
     * @param permission The setting to determine whether or not the form item
     *            is submitted.<br>
     *            A true will submit the form item.<br>
     *            A false will not submit the form item.
     */
    public void setOutsideSubmit(boolean permission) {
        // VForm.addVXML reads this to decide whether the name goes into the submit lists of later
        // items and of the form's filled section.
        outsideSubmit = permission;
    }

    /**
     * This method returns the current form item's outside submit value. If
     * the developer does not change it, then the default is true.
     * 
     * @return Outside submit value.
     */
    public boolean getOutsideSubmit() {
        return outsideSubmit;
    }

    /**
     * This method sets the setting for whether or not the form item has to
     * submit itself.
     * 
     * 
     * @param permission The setting to determine whether or not the form item
     *            is submitted.<br>
     *            A true will submit the form item.<br>
     *            A false will not submit the form item. Default is true if this
     *            is not called.
     */
    public void setSubmitThis(boolean permission) {
        // Controls whether assembleContent and assembleEvents put the item's own name at the front
        // of the submit list.
        submitThis = permission;
    }

    /**
     * This method returns the current form item's submit value. If the
     * developer does not change it, then the default is true.
     * 
     * @return Submit value.
     */
    public boolean getSubmitThis() {
        return submitThis;
    }

    /**
     * This method lets you set extra arguments that are to be passed to the
     * server when this item submits.
     * 
     * 
     * @param arguments The arguments to send to the server.
     */
    public void setSubmitAddition(String arguments) {
        // Replaces everything, including names appended earlier by addSubmitAddition.
        submitToAdd = arguments;
    }

    /** This method is used to return the extra arguments passed
     * when this item submits.
     * 
     * @return String
     * Contains arguments to be sent to the server.
     * If one has not been set, then null is returned.
     */
    public String getSubmitAddition() {
        return submitToAdd;
    }

    /**
     * Appends with a single space, and null is ignored. Example: "a" then "b c" gives "a b c".
     */
    public void addSubmitAddition(String argument) {
        if (argument == null)
            return;
        if (submitToAdd != null) {
            submitToAdd += " " + argument;
        } else {
            submitToAdd = argument;
        }
    }

    /**
     * Sets the expression for the form item. Generally, the programmer will
     * not use this command.
     * 
     * 
     * @param expression Text for the expression.
     */
    public void setExpression(String expression) {
        this.expression = expression;
    }

    /**
     * Retrieves the expression for the form item. Generally, the programmer
     * will not use this command.
     * 
     * @return The expression string.
     */
    public String getExpression() {
        return expression;
    }

    /**
     * Sets the condition for the form item. Generally, the programmer will
     * not use this command.
     * 
     * 
     * @param condition The condition string.
     */
    public void setCondition(String condition) {
        this.condition = condition;
    }

    /**
     * Retrieves the condition for the form item. Generally, the programmer
     * will not use this command.
     * 
     * @return String
     * The condition string.
     */
    public String getCondition() {
        return condition;
    }

    /**
     * This method is used to set the VAudio prompt for a field. The audio to
     * set and the prompt count that activates the audio are passed in
     * as arguments. If a count has already been set, it is overwritten.
     * 
     * @param prompCount The count value to associate the audio to. Must be
     *            greater than 0.
     * @param prompt The VAudio object to bind to the specific count value.
     *            Must not be null.
     */
    public void setPromptCount(int prompCount, VAudio prompt)
        throws VException {
        // If the prompt count isn't greater than zero, throw an
        // exception.
        if (prompCount < 1) {
            // Counts start at 1.
            throw new VException("The prompt count must be greater "
                + "than 0.");
        }
        // If the prompt passed in is null, then throw an exception. We
        // must have something to play.
        if (prompt == null) {
            throw new VException("You must provide audio to play "
                + "for this count.");
        }

        // Add in the object to the list of objects that will be played
        // by this prompt.
        promptAudioList.put(new Integer(prompCount), prompt);

    }

    /**
     * This method removes the audio set for a certain prompt count.
     * The prompt count of 1 cannot be removed.
     * 
     * @param promptCount The count value to delete.
     */
    public void deletePrompt(int promptCount) {
        // Do not remove prompt count of 1 from the list because
        // it cannot be removed.
        if (promptCount == 1) {
            // Count 1 is always kept.
            return;
        }
        // Delete the count from the list. If it does not exist, then
        // no change is really made (no need to throw exception).
        promptAudioList.remove(new Integer(promptCount));
    }

    /** Used to delete all of the prompts set for this object.
     *  The only prompt that will remain is the primary prompt because
     * that prompt can never be deleted from the dialog.
     */
    public void deleteAllPrompts() {
        // Store the first prompt so that we don't lose it.
        Integer index = new Integer(1);
        // If no count-1 prompt exists, key 1 is stored with null. assemblePrompts skips null
        // entries.
        Object first = promptAudioList.get(index);
        promptAudioList.clear();
        promptAudioList.put(index, first);
    }

    /**
     * This method goes through all of the prompt counts in ascending order
     * and adds each audio block to the given JDOM element.
     * 
     * @param element
     *            JDom Element object to which to add the prompt.
     */
    protected void assemblePrompts(Element element)
        throws VException {
        // The TreeMap's Iterator returns the prompt counts in
        // ascending order.
        Iterator i = promptAudioList.keySet().iterator();
        VAudio audio = null;
        Object item = null;
        Integer key = null;

        while (i.hasNext()) {
            // Get the audio for this count and add it to the element.
            key = (Integer) i.next();
            item = promptAudioList.get(key);
            // Skips the null placeholder that deleteAllPrompts can leave under count 1.
            if (item != null) {
                audio = (VAudio) item;
                // The count is set just before rendering, so one VAudio registered under several
                // counts renders once with each count.
                audio.setCount(key);
                audio.addVXML(element);
            }
        }

    }

    /**
     * Create an element with all the basic attributes that all form items have.
     * 
     * @param elementName
     *            Name of the element to create
     */
    protected Element createElement(String elementName) {
        // name, expr and cond are written only when non-null. The name is the merged complete
        // name.
        Element e = new Element(elementName);
        String theName = getCompleteFormItemName();
        if (theName != null) {
            e.setAttribute("name", theName);
        }
        if (expression != null) {
            e.setAttribute("expr", expression);
        }
        if (condition != null) {
            e.setAttribute("cond", condition);
        }
        return e;
    }


}
