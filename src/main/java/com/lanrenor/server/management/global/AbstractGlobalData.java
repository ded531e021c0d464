package com.lanrenor.server.management.global;

import com.lanrenor.server.management.LanrenorManagementBeanInterface;

/**
 * This is the abstract class which handles the 'get' and 'set' 
 * methods for the Global Data stored within an Lanrenor Server.
 * 
 */
public abstract class AbstractGlobalData implements LanrenorManagementBeanInterface {
    
    /**
     * Reference to the GlobalDataObject that is acting as the gateway to 
     * the Global Data for the Lanrenor Server.
     */
    private GlobalDataObject gdo = null;

    /**
     * Sets the object to which this class will delegate.
     * 
     * @param gdo the GlobalDataObject reference to use for delegating the 
     * work-load.
     */
    public void setGlobalData(GlobalDataObject gdo) {
        // Must be set before use; every method below dereferences gdo and throws
        // NullPointerException while it is null.
        this.gdo = gdo;
    }

    /**
     * AllDataNames Get command: Retrieves the names of all 
     * data keys stored in the Global Data.
     * 
     * @return the list of all data key members as a String array.
     */
    protected String[] getAllDataNames() {
        return gdo.getAllDataNames();
    }
    
    /**
     * AllDataNames Remove command: Removes all data from Global Data.
     * This will effectively flush the Global Data store.
     */
    protected void removeAllData() {
        // Clears every key in Global Data at once, so all readers of Global Data are affected.
        gdo.removeAllData();
    }

    /**
     * DataValue Get command: Retrieves the value for a 
     * stored data member 
     *
     * @param name the data member.
     * 
     * @return the value stored in Global Data under the given name
     */
    protected String getData(String name) {
        // The delegate casts the stored value to String, so a non-String value throws
        // ClassCastException.
        return gdo.getData(name);
    }

    /**
     * DataValue Set command: Sets the value for a 
     * stored data member
     *
     * @param name the data member.
     * @param value the data value.
     */
    protected void setData(String name, String value) {
        // Only String values can be stored through this path.
        gdo.setData(name, value);
    }

    /**
     * DataValue Remove command: Removes or flushes the value 
     * from Global Data for the data member 
     *
     * @param name the data member.
     * 
     */
    protected void removeData(String name) {
        gdo.removeData(name);
    }
}
