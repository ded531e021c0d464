package com.lanrenor.server.xml;

import com.lanrenor.core.xml.XmlAccessUtil;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.logger.EventFactory;
import com.lanrenor.server.session.APIBase;
import com.lanrenor.server.session.ElementDataTypes;
import com.lanrenor.server.substitution.CalendarFacade;
import com.lanrenor.server.substitution.SessionAPIFacade;
import com.lanrenor.server.substitution.SessionDataSubstituteMethod;
import com.lanrenor.server.substitution.SubstituteMethod;
import com.lanrenor.server.substitution.SubstituteMethodFactory;
import com.lanrenor.server.substitution.UserAPIFacade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stores the substitution information and has the ability
 * to evaluate the substitutions.
 *
 */
class SubstitutionConfig implements Cloneable, ElementDataTypes{

    /**
     * Completed with the offending index and a period before it is thrown.
     */
    protected static final String INVALID_SUBSTITUTE_INDEX_ERROR =
        "The substitute index specified does not match any subtitute elements in the XML file.  The index specified was ";

    protected static final String INVALID_SUBSTITUTE_VALUE_ERROR =
        "A configuration value containing substitution could not be parsed correctly.  The value was ";

    protected static final String SUBSTITUTE_MUST_HAVE_ONE_CHILD_ERROR =
        "A substitute element must have exactly one child element.";

    protected static final String INVALID_SUBSTITUTE_CHILD_ERROR =
        "An invalid child element was found under a substitute element.  The invalid element was ";

    /**
     * The two parts go around the substitute method's description to build the warning logged when
     * a substitute yields null.
     */
    protected static final String BAD_SUBSTITUTION_WARNING_PART1 = "A substitution representing ";
    protected static final String BAD_SUBSTITUTION_WARNING_PART2 =
        " referred to non-existent information. An empty string was substituted instead.";

    // order: key substitution index, value SubstituteMethod
    protected HashMap substituteHash = null;

    /**
     * Simple constructor
     */
    SubstitutionConfig() {

        // Starts empty and is filled by parseSubstituteTags.
        substituteHash = new HashMap();

    }

    /**
     * Constructor for making a copy (cloning)
     * @param content content to clone
     */
    SubstitutionConfig(HashMap content) {

        // The map is used as given, not copied. clone() passes in a fresh map, so entries added to
        // or removed from one instance do not affect the other.
        substituteHash = content;

    }

//////////////////
// Parsing
//////////////////

    /**
     * Parses all the substitute elements and stores the information.
     *
     * @param rootElement the document element of the XML file
     */
    void parseSubstituteTags(Element rootElement) throws SubstitutionException {

        // Matches substitute tags at any depth below the root, in document order.
        NodeList substituteTags = rootElement.getElementsByTagName("substitute");

        // A null list leaves the map unchanged.
        if (substituteTags == null) {
            return;
        }

        Element elem = null;

        // go through each substitute tag in the file
        for (int i = 0; i < substituteTags.getLength(); i++) {

            // Tags are visited in document order, so a later substitute with the same index
            // replaces the earlier entry.
            elem = (Element) substituteTags.item(i);

            ArrayList subChildren = XmlAccessUtil.getAllElementChildTags(elem);
            // A substitute with no element child, or with several, aborts the whole parse. Entries
            // stored for earlier tags stay in the map.
            if (subChildren.size() != 1) {
                throw new SubstitutionException(SUBSTITUTE_MUST_HAVE_ONE_CHILD_ERROR);
            }
            // only one child under this element
            Element subChild = (Element) subChildren.get(0);

            // SUBSTITUTE METHOD
            SubstituteMethod subMethod = null;
            // Determine which substitute type it is and construct the appropriate class
            try {
                // The factory chooses the concrete method type from the child element. The index
                // is read only after the method has been built.
                subMethod = SubstituteMethodFactory.getSubstituteMethod(subChild);
            }
            catch (LanrenorException a) {
                // Only the message is carried over to the new exception.
                throw new SubstitutionException(a.getMessage());
            }

            // INDEX
            String index = XmlAccessUtil.getAttributeValue("index", elem);

            // store in hash map, order: key substitution index, value SubstituteMethod
            substituteHash.put(index, subMethod);

        }
    }

    /**
     * Parses a property value that may contain bracketed substitution indices
     * and returns a SubstitutionContent describing it.
     *
     * @param strValue the raw property value containing substitution
     *
     * @exception SubstitutionException if there is an error parsing the element config value.
     *
     * @return SubstitutionContent object with information set from parsing.
     */
    SubstitutionContent parseSubstitution(String strValue) throws SubstitutionException {

        // There is no substitution value so return null
        if (strValue == null) {
            // Null in gives null out, and evaluateSubstitution returns null for it.
            return null;
        }
        // return if nothing to substitute
        if (strValue.indexOf('{') == -1 && strValue.indexOf('}') == -1) {
            // A value with no braces at all is kept verbatim as WHOLE content. A lone '}' still
            // goes to the tokenizer and is rejected there.
            return new SubstitutionContent(strValue);
        }

        // Holds literal Strings and SubstituteMethod objects in source order. Example: "Hi {2}!"
        // gives ["Hi ", method for "2", "!"].
        ArrayList substituteParts = new ArrayList();

        // tokenize by brackets
        // '{' or '}'
        StringTokenizer tokenizer = new StringTokenizer(strValue, "{}", true);

        // States run start_over, then '{', then ready_for_index, then the index, then
        // ready_for_end_bracket, then '}', then start_over again. Each brace is a token of its
        // own, and text between braces arrives as a single token.
        String state = "start_over";
        String aToken = null;

        while (tokenizer.hasMoreTokens()) {

            aToken = tokenizer.nextToken();

            if ("{".equals(aToken) && "start_over".equals(state)) {
                state = "ready_for_index";
                continue;
            }
            else if ("}".equals(aToken) && "ready_for_end_bracket".equals(state)) {
                state = "start_over";
                continue;
            }
            else if ("{".equals(aToken) || "}".equals(aToken)) {
                throw new SubstitutionException(
                    INVALID_SUBSTITUTE_VALUE_ERROR + strValue + ".");
            }
            else if ("ready_for_index".equals(state)) {

                // The token is the index exactly as written, spaces included, so "{ 2 }" looks up
                // " 2 ".
                SubstituteMethod method = (SubstituteMethod) substituteHash.get(aToken);
                if (method == null) {
                    throw new SubstitutionException(
                        INVALID_SUBSTITUTE_INDEX_ERROR + aToken + ".");
                }
                substituteParts.add(method);
                state = "ready_for_end_bracket";
                continue;

            }
            else if ("start_over".equals(state)) {
                substituteParts.add(aToken);
            }
            else {
                throw new SubstitutionException(
                    INVALID_SUBSTITUTE_VALUE_ERROR + strValue + ".");
            }
        }

        // An unclosed value such as "abc{" or "{2" ends outside start_over and is rejected.
        if (!"start_over".equals(state)) {
            throw new SubstitutionException(
                INVALID_SUBSTITUTE_VALUE_ERROR + strValue + ".");
        }

        // A value that gets this far holds at least one substitute method. The original text is
        // kept as rawContent.
        return new SubstitutionContent(substituteParts, strValue);

    }

////////////////////////////////
// Evaluating
////////////////////////////////

    /**
     * Gets the value after parsing the substitution information.
     *
     * @param content the substitution content object
     * @param componentAPI the API for the component this value is from
     *
     * @exception SubstitutionException if the substitution contains
     *              invalid information.
     *
     * @return the final value
     */
    Object evaluateSubstitution(SubstitutionContent content, APIBase componentAPI) throws SubstitutionException {

        // There is no substitution value so return null
        if (content == null) {
            return null;
        }

        // WHOLE content is returned before any facade is built, so it needs no component API.
        if (content.type == SubstitutionContent.WHOLE) {
            return content.wholeValue;
        }

        SessionAPIFacade eaf = null;
        UserAPIFacade uaf = null;
        CalendarFacade cf = null;

        // With a null componentAPI all three facades stay null and are passed to the substitute
        // methods as null.
        if (componentAPI != null) {
            eaf = new SessionAPIFacade(componentAPI);


            // Without user management an empty UserAPIFacade is used instead.
            if(componentAPI.userManagementExists()) {
                uaf = new UserAPIFacade(componentAPI.getUserAPI(), componentAPI.getAni());
            }
            else {
                uaf = new UserAPIFacade();
            }

            cf = new CalendarFacade(eaf, uaf);
        }

        if (content.type == SubstitutionContent.WHOLE) {
            return content.wholeValue;
        }
        else if (content.type == SubstitutionContent.SINGLE_PART_SESSION_DATA) {
            // A lone session-data part returns the raw object, not a String.
            return convertSubstitution((SessionDataSubstituteMethod) content.theParts.get(0), eaf, uaf, cf);
        }
        else {
            // Every other parts list is concatenated into a String.
            return convertSubstitution(content.theParts, eaf, uaf, cf);
        }
    }

    /**
     * Convert the substitutions to the final value.
     * This only applies for property values that combined multiple substitutesMethods or substitutesMethods and strings.
     *
     * @param substitutionParts substitute parts
     * @param eaf the SessionAPI facade
     * @param uaf the UserAPI facade
     * @param cf the Calendar facade
     *
     * @exception SubstitutionException if there is an error getting the value of the substitute
     *
     * @return the final (String) value from all the substitution parts
     */
    String convertSubstitution(ArrayList substitutionParts, SessionAPIFacade eaf, UserAPIFacade uaf,
                               CalendarFacade cf) throws SubstitutionException {

        StringBuffer finalValue = new StringBuffer();

        Object aPart = null;
        Object subMethodVal = null;
        for (int i = 0; i < substitutionParts.size(); i++) {
            aPart = substitutionParts.get(i);
            if (aPart instanceof String) {
                finalValue.append(aPart);
                continue;
            }
            // must be a substitution method (not raw content)
            else {
                try {
                    //if a substitute method returns null, this logs a warning
                    subMethodVal = ((SubstituteMethod) aPart).invoke(eaf, uaf, cf);
                    // A null result adds nothing and logs a warning, and the remaining parts are
                    // still evaluated.
                    if (subMethodVal != null) {
                        finalValue.append(subMethodVal.toString());
                    }
                    else {
                        String message = BAD_SUBSTITUTION_WARNING_PART1
                                        + ((SubstituteMethod) aPart).getDescription()
                                        + BAD_SUBSTITUTION_WARNING_PART2;
                        EventFactory.handleWarning(eaf, message);
                    }

                }
                catch (LanrenorException a) {
                    // Any failure of a single part aborts the whole value, and only its message is
                    // kept.
                    throw new SubstitutionException(a.getMessage());
                }
            }
        }

        return finalValue.toString();
    }

    /**
     * Convert the substitutions to the final value.
     * This only applies for a single part substitutions that returns session data,
     * meaning it can return any type of java.lang.Object.
     *
     * @param sessionData substitute parts
     * @param eaf the SessionAPI facade
     * @param uaf the UserAPI facade
     * @param cf the CalendarAPI
     *
     * @exception SubstitutionException if there is an error getting the value of the substitute
     *
     * @return the final (Object) value from getting the substitute
     */
    Object convertSubstitution(SessionDataSubstituteMethod sessionData, SessionAPIFacade eaf, UserAPIFacade uaf,
                               CalendarFacade cf) throws SubstitutionException {

        Object toReturn = null;
        try {
            toReturn = sessionData.invoke(eaf, uaf, cf);

            // A non-null result is returned with its own type, unconverted.
            if (toReturn != null) {
                return toReturn;
            }
            else {
                String message = BAD_SUBSTITUTION_WARNING_PART1 + sessionData.getDescription()
                                 + BAD_SUBSTITUTION_WARNING_PART2;
                EventFactory.handleWarning(eaf, message);
            }
            // A null result becomes "" after the warning is logged.
            return "";
        }
        catch (LanrenorException a) {
            // Only a SubstitutionException propagates. Any other LanrenorException is turned into
            // "" with no warning.
            if (a instanceof SubstitutionException) {
                throw (SubstitutionException) a;
            }
            else {
                return "";
            }
        }
    }



    /**
     * Clones the SubstitutionConfig object
     */
    @Override
    public Object clone() {

        // This is a shallow copy: a new map with the same keys and the same SubstituteMethod
        // instances.
        HashMap clone = new HashMap();
        Object key = null;
        Object obj = null;
        for (Iterator iter = substituteHash.keySet().iterator(); iter.hasNext();) {
            key = iter.next();
            obj = substituteHash.get(key);
            clone.put(key, obj);
        }
        return new SubstitutionConfig(clone);
    }


}
