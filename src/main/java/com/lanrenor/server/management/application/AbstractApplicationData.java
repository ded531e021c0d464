package com.lanrenor.server.management.application;

import com.lanrenor.server.management.LanrenorManagementBeanInterface;

/**
 * Provides operations that may be done to an application's data cache.  
 * This class just delegates operations from the <code>MBean</code> that the user invokes from the console
 * to the <code>ApplicationDataObject</code>.
 * @see ApplicationDataObject
 *
 */
public abstract class AbstractApplicationData implements LanrenorManagementBeanInterface {

    private ApplicationDataObject ado = null;
    private String appName = null;

    /**
     * Must run before any data operation; both fields start as null, so an earlier call throws
     * NullPointerException.
     */
    public void init(String appName, ApplicationDataObject ado) {
    	this.appName = appName;
        this.ado = ado;
    }

/**
 * Handles the getAllDataNames() method call.
 *
 * @return A string array of all the data names.
 */
    protected String[] getAllDataNames() {
        return ado.getAllDataNames(appName);
    }

/**
 * Handles the removeAllData() method call.
 */
    protected void removeAllData() {
        // Clears every data item of the application named in init, not a single item.
        ado.removeAllData(appName);
    }

/**
 * Handles the getData(String) method call.
 *
 * @param name The name of the data item.
 * @return The data item.
 */
    protected String getData(String name) {
        return ado.getData(appName, name);
    }

/**
 * Handles setData(String, String) method call.
 *
 * @param name The name of the data item.
 * @param value The data to save.
 */
    protected void setData(String name, String value) {
        // Values are stored as strings only through this path.
        ado.setData(appName, name, value);
    }

/**
 * Handles removeData(String) method call.
 *
 * @param name The name of the data.
 */
    protected void removeData(String name) {
        ado.removeData(appName, name);
    }
}
