package com.lanrenor.server.voiceElement;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Dependency.java
 * 
 */
public class Dependency implements Serializable {

    /** The constant for comparison of values */
    public static final int NOT_EQUAL = 0;
    
    /** 
     * The constant for values comparison of values
     */
    public static final int EQUAL = 1;
    	
	/** Serializable */
	static final long serialVersionUID = -4225868423631127425L;
	
    /** The ArrayList of settings */
    private ArrayList settings;
    
    /** The ArrayList of values */
    private ArrayList values;

    /** The coditions.  EQUAL or NOT_EQUAL */
    private ArrayList conditions;

    /**
     * Constructor -- This constructor creates an instance of this Dependency
     * object 
     * 
     *  
     * @param settingRealName - <code>String</code> value that has a setting
     * that has a dependency on another setting
     * @param settingValue - <code>String</code>value of the setting.
     * @param condition - EQUAL or NOT_EQUAL
     *  
     */
    public Dependency(String settingRealName, String settingValue, 
            int condition) {
        // The three lists run in parallel: index i in settings, values and conditions together
        // describes one clause, so every add must touch all three lists.
        settings = new ArrayList();
        values = new ArrayList();
        conditions = new ArrayList();
        
        settings.add(settingRealName);
        values.add(settingValue);    
        conditions.add(new Integer(condition));
    }
    
    /**
     * This method allows adding more settings to the dependency
     * 
     * @param settingRealName - <code>String</code> real setting name
     * in the dependecy. 
     * @param settingValue - <code>String</code> value of the setting.
     * @param condition - EQUAL or NOT_EQUAL
     */
    public void and(String settingRealName, String settingValue, 
            int condition) {
        // Appends a further clause after the existing ones; condition is stored as given, without
        // checking that it is EQUAL or NOT_EQUAL.
        settings.add(settingRealName);
        values.add(settingValue);    
        conditions.add(new Integer(condition));
    }

    /**
     * This method returns the size of the Dependecy
     * 
     * @return integer    
     */
    public int getSize() {
        return settings.size();    
    }

    /**
     * This method return the setting name
     * 
     * @param index
     *            integer
     * @return String
     */
    public String getNameAt(int index) {
        // An index outside 0 to getSize()-1 throws IndexOutOfBoundsException from ArrayList.
        return (String) settings.get(index);
    }

    /**
     * This method returns the value of the setting
     * 
     * @param index
     *            integer
     * @return String
     */
    public String getValueAt(int index) {
        return (String) values.get(index);
    }

    /**
     * This method returns the condition of the elements
     * 
     * @param index
     *            integer
     * @return int
     */
    public int getConditionAt(int index) {
        Integer toReturn = (Integer) conditions.get(index);
        // -1 is returned for a null entry, a value distinct from both EQUAL and NOT_EQUAL.
        if (toReturn == null) {
            return -1;

        } else {
            return toReturn.intValue();    
        } 
    }
}
