package com.lanrenor.server.xml;

import com.lanrenor.server.session.ElementDataTypes;
import com.lanrenor.server.substitution.SessionDataSubstituteMethod;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The content of a substitution.
 *
 */
class SubstitutionContent implements ElementDataTypes, Serializable {

    /**
     * For serialization
     */
    private static final long serialVersionUID = 5479815696594511765L;
    
    /**
     * CONST - the value should not be parsed into multiple parts
     */
    public final static int WHOLE = 1;
    /**
     * CONST - the value should be parsed into multiple parts.
     */
    public final static int PARTS = 2;
    /**
     * CONST - the value is a single part substitution item
     * that refers to session data and needs raw data (Object)
     * returned when evaluated (not a String).
     */
    public final static int SINGLE_PART_SESSION_DATA = 3;

    /**
     * If the substitution value should be parsed into multiple parts, the type
     * is set to <code>parts</code>.  If the whole value
     * should not be parsed then the type is set to <code>whole</code>.  The
     * substitution value should only be parsed into parts if the substitution
     * contains substitution items.
     */
    public int type = 0;

    /**
     * The data type that this value should be converted to <code>DataTypes</code>
     */
    public int dataType = 0;

    /**
     * Determines if the substitution should be evaluated
     * when the element is executed.
     */
    public boolean whenToEvaluate = true;


    //For type 'parts'
    /**
     * The parts of a substitution that should be parsed, if theType is PARTS type.
     * This contains substitution parts, substitutionsMethods, and the values in between substitution parts.
     */
    public ArrayList theParts = null;

    /**
     * Holds the string representation of the substitution.
     */
    public String wholeValue = null;

    /**
     * Holds the raw substitution value object including any evaluation markers and
     * substitution indices.
     */
    public Object rawContent = null;

    /**
     * Constructor for parts of a substitution value
     *
     * @param theParts
     * @param rawContent
     */
    public SubstitutionContent(ArrayList theParts, Object rawContent) {

        // The list is stored as given, not copied, and clone() copies it.
        this.theParts = theParts;
        this.rawContent = rawContent;
        // Session-data type applies only to exactly one part that is a SessionDataSubstituteMethod
        // whose current data type is "session". Anything else, even a lone method, is PARTS and
        // evaluates to a String.
        if (theParts.size() == 1 && (theParts.get(0) instanceof SessionDataSubstituteMethod) &&
            ((SessionDataSubstituteMethod)(theParts.get(0))).getCurrentTypeOfData().equals("session")) {
            type = SubstitutionContent.SINGLE_PART_SESSION_DATA;
        }
        else {
            type = SubstitutionContent.PARTS;
        }
    }

    /**
     * Constructor for a single value (no substitution)
     *
     * @param wholeValue
     */
    public SubstitutionContent(Object wholeValue) {

        // A null wholeValue throws NullPointerException at the toString call below.
        type = SubstitutionContent.WHOLE;
        this.wholeValue = wholeValue.toString();
        this.rawContent = wholeValue;
    }

    /**
     * Sets the data type.
     *
     * @param dataType the data type that is the value should be converted to.
     */
    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    /**
     * Sets whether the substitution should be evaluated or not.
     *
     * @param whenToEvaluate determines whether the substitution should be evaluated
     */
    public void evaluate(boolean whenToEvaluate) {
        this.whenToEvaluate = whenToEvaluate;
    }

    /**
     * Cloning a SubstitutionContent object.
     * @return the clone of this object
     */
    @Override
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("CN_IDIOM_NO_SUPER_CALL")
    public Object clone() {

        SubstitutionContent toReturn = null;

        // Rebuilt from the string form, so the clone's rawContent becomes wholeValue even if the
        // original rawContent was another object.
        if (type == WHOLE) {
            toReturn = new SubstitutionContent(wholeValue);
        }
        else {
            // The list is copied, but its parts are shared. The constructor recomputes type.
            toReturn = new SubstitutionContent(new ArrayList(theParts), rawContent);
        }
        // Both constructors leave these at their defaults, so they are copied explicitly.
        toReturn.setDataType(dataType);
        toReturn.evaluate(whenToEvaluate);

        return toReturn;
    }

    /**
     * Returns the raw value (original string) pre substitution
     * @return String
     */
    @Override
    public String toString() {

        // Returns the pre-substitution text. A PARTS value holds the original string with its
        // braces.
        return rawContent.toString();
    }

}
