package com.lanrenor.server.voiceElement;

/**
 * ElementData.java
 * 
 */
public class ElementData {
    /**
     * The value ElementData type id.  Element data whose values are captured
     * from the caller.
     */
    public static final int VALUE = 1;

    /** 
     * The confidence ElementData type id.  Element data whose values
     * indicate the confidence the voice browser has in its accuracy of
     * interpreting the caller's entry.
     */
    public static final int CONFIDENCE = 2;
    
    /** 
     * The value confidence ElementData type id.  Element data which indicate
     * the confidence the voice browser has in its interpretation of the
     * caller's value entry.
     */
    public static final int VALUE_CONFIDENCE = 3;
    
    /** 
     * The confirm confidence ElementData type id.  Element data which
     * indicate the confidence the voice browser has in its interpretation of
     * the caller's confirmation entry.
     */
    public static final int CONFIRM_CONFIDENCE = 4;
    
    /** The element data name */
    private String name;

    /** The element data description */
    private String description;

    /**
     * Creates a pre-defined ElementData object.
     * 
     * @param standardElementDataType - The Type of a pre-defined ElementData
     * object.
     * @exception ElementException - when the pre-defined standard type is not
     * recognized
     *  
     */
    public ElementData(int standardElementDataType) throws ElementException {
        // Call initElementData with the pre-defined values based on the
        // standardElementDataType
        switch (standardElementDataType) {
            // Each standard type maps to a fixed name: VALUE to "value", CONFIDENCE to
            // "confidence", VALUE_CONFIDENCE to "value_confidence" and CONFIRM_CONFIDENCE to
            // "confirm_confidence".
            case VALUE :
                initElementData("value",
                    "This element data will contain the data value captured " +
                    "from the caller.");
                break;

            case CONFIDENCE :
                initElementData("confidence", "This element data will " +
                    "contain the level of confidence the voice browser has " +
                    "regarding its accuracy in interpreting the caller's " +
                    "entry.");
                break;
                    
            case VALUE_CONFIDENCE :
                initElementData("value_confidence", "This element data will " +
                    "contain the level of confidence the voice browser has " +
                    "regarding its accuracy in interpreting the caller's " +
                    "value entry.");
                break;
                    
            case CONFIRM_CONFIDENCE :
                initElementData("confirm_confidence", "This element data " +
                    "will contain the level of confidence the voice browser " +
                    "has regarding its accuracy in interpreting the caller's " +
                    "confirmation entry.");
                break;

            // Any other int, including 0, fails construction rather than producing an unnamed
            // object.
            default :
                throw new ElementException("The standard element data type " +
                    "specified was not recognized.");
        } //end switch (standardElementDataType)

    }//end ElementData(int standardElementDataType)

    /**
     * Constructor -- This constructor creates an instance of this ElementData
     * object from the data provided by the arguments.
     * 
     * @param name <code>String</code> parameter
     * @param description <code>String</code> parameter
     *  
     */
    public ElementData(String name, String description) {
        // With a null or empty name the exception is swallowed, leaving both name and description
        // null; callers must be ready for getName() to return null.
        try {
            initElementData(name, description);
        } //end try
        
        // An invalid name is ignored and leaves the object uninitialized.
        catch (ElementException ignore) {}

    }//end ElementData(String name, String description)

    /**
     * This method initializes the ElementData with the specified name and
     * description value.
     * 
     * @param name the name of the ElementData
     * @param description the description for the ElementData
     * @exception ElementException if the name is null or empty
     *  
     */
    public void initElementData(String name, String description) 
        throws ElementException {
            
        // Null check.
        if (name == null || name.compareTo("") == 0) {
            // The null test comes first so compareTo is never called on null. An empty name is
            // rejected, but a name made only of spaces is accepted.
            throw new ElementException("The name of the element data " +
                "cannot be null or empty string.");

        } else {
            // Set the name and description.
            this.name = name;
            // The description is not checked and may be null or empty.
            this.description = description;
        }
        
    }//end initElementData(String name, String description)

    /**
     * This method returns the name of the element data.
     * 
     * @return name
     */
    public String getName() {
        // Null when the String constructor was given a null or empty name.
        return name;
    }

    /**
     * This method returns the description of the element data
     * 
     * @return description
     */
    public String getDescription() {
        return description;
    }

}
