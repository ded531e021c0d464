package com.lanrenor.server.management.global;

import com.lanrenor.server.controller.LanrenorServerConfiguration;

/**
 * This class represents the gateway or encapsulating object for the
 * Lanrenor Server's Global Data. The LanrenorServerConfiguration
 * has static methods defined specifically for retrieving, setting,
 * and removing Global Data, so this class will delegate all of its 
 * work to those methods
 * 
 */
public final class GlobalDataObject {
    
    /** The current instance of the GlobalDataObject */
    private static GlobalDataObject instance = null;
    
    /**
     * Private default constructor.
     */
    private GlobalDataObject() {
    }
    
    /**
     * Singleton method to retrieve the GlobalDataObject instance.
     */
    public static synchronized GlobalDataObject getInstance() {
        // Synchronized lazy creation; the instance carries no state, since Global Data lives in
        // LanrenorServerConfiguration.
        if (instance == null) {
            instance = new GlobalDataObject();
        }
        return instance;
    }

    /**
     * AllDataNames Get command: Retrieves the names of all 
     * data keys stored in the Global Data.
     * 
     * @return the list of all data key members as a String array.
     */
    public String[] getAllDataNames() {
        return LanrenorServerConfiguration.getGlobalDataNames();
    }
    
    /**
     * AllDataNames Remove command: Removes all data from Global Data.
     * This will effectively flush the Global Data store.
     */
    public void removeAllData() {
        // Affects every reader of Global Data across the server, not just management callers.
        LanrenorServerConfiguration.removeAllGlobalData();
    }

    /**
     * DataValue Get command: Retrieves the value for a 
     * stored data member 
     *
     * @param name the data member.
     * 
     * @return the value stored in Global Data under the given name
     */
    public String getData(String name) {
        // The cast requires a String value: any other stored type throws ClassCastException, while
        // null passes the cast as null.
        return (String)LanrenorServerConfiguration.getGlobalData(name);
    }

    /**
     * DataValue Set command: Sets the value for a 
     * stored data member
     *
     * @param name the data member.
     * @param value the data value.
     */
    public void setData(String name, String value) {
        // Only String values reach Global Data through this object, which keeps the cast in
        // getData valid for keys set here.
        LanrenorServerConfiguration.setGlobalData(name, value);
    }

    /**
     * DataValue Remove command: Removes or flushes the value 
     * from Global Data for the data member 
     *
     * @param name the data member.
     */
    public void removeData(String name) {
        LanrenorServerConfiguration.removeGlobalData(name);
    }
}
