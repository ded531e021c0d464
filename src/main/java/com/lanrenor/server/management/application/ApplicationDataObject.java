/*
 * Lazily created singleton giving access to an application's named data items. The application is
 * looked up by name through LanrenorServerConfiguration on each call, and the class holds no state
 * of its own.
 */
package com.lanrenor.server.management.application;

public final class ApplicationDataObject {

    private static ApplicationDataObject instance = null;

    
    /**
     * Creates the single object 
     */
    private ApplicationDataObject() {
    }


    /**
     * Synchronized so that concurrent first calls share one instance.
     */
    public static synchronized ApplicationDataObject getInstance() {
        if (instance == null) {
            instance = new ApplicationDataObject();
        }

        return instance;
    }
    
    
    
    public String[] getAllDataNames(String appName) {
        return com.lanrenor.server.controller.LanrenorServerConfiguration.get(appName).getApplicationDataNames();
    }
    
    public void removeAllData(String appName) {
        com.lanrenor.server.controller.LanrenorServerConfiguration.get(appName).removeAllApplicationData();
    }
    
    public String getData(String appName, String name) {
        // The stored value is cast to String, so a value of another type under this name causes a
        // ClassCastException.
        return (String) com.lanrenor.server.controller.LanrenorServerConfiguration.get(appName).getApplicationData(name);
    }
    
    public void setData(String appName, String name, String value) {
        com.lanrenor.server.controller.LanrenorServerConfiguration.get(appName).setApplicationData(name, value);
    }
    
    public void removeData(String appName, String name) {
        com.lanrenor.server.controller.LanrenorServerConfiguration.get(appName).removeApplicationData(name);
    }
    
    
}
