/*
 * Lazily created singleton that reads and writes an application's settings. On every call, each
 * method looks up the application by name through
 * LanrenorServerConfiguration.get(appName).getSettings() and keeps no copy, so values reflect the
 * current settings object at that moment.
 */
package com.lanrenor.server.management.application;

public final class ApplicationConfigObject {

    private static ApplicationConfigObject instance = null;

    
    /**
     * Creates the single object 
     */
    private ApplicationConfigObject() {
    }


    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized ApplicationConfigObject getInstance() {
        if (instance == null) {
            instance = new ApplicationConfigObject();
        }

        return instance;
    }
    
    
    public String getDefaultAudioPath(String appName) {
        return com.lanrenor.server.controller.LanrenorServerConfiguration.get(appName).getSettings().getDefaultAudioPath();
    }
    
    
    public void setDefaultAudioPath(String appName, String path) {
        com.lanrenor.server.controller.LanrenorServerConfiguration.get(appName).getSettings().setDefaultAudioPath(path);
    }

    
    public String getSuspendedAudioFile(String appName) {
        return com.lanrenor.server.controller.LanrenorServerConfiguration.get(appName).getSettings().getSuspendedAudioFile();
    }
    

    public void setSuspendedAudioFile(String appName, String file) {
        com.lanrenor.server.controller.LanrenorServerConfiguration.get(appName).getSettings().setSuspendedAudioFile(file);       
    }

 
    public int getSessionTimeout(String appName) {
        return com.lanrenor.server.controller.LanrenorServerConfiguration.get(appName).getSettings().getSessionTimeout();
    }
    
    
    /**
     * The timeout is passed through as given, with no range check at this level.
     */
    public void setSessionTimeout(String appName, int timeout) {
        com.lanrenor.server.controller.LanrenorServerConfiguration.get(appName).getSettings().setSessionTimeout(timeout);
    }
    
    
    /**
     * The gateway adapter is reported from the settings' voice browser value, and this class has
     * no matching setter for it.
     */
    public String getGatewayAdapter(String appName) {
        return com.lanrenor.server.controller.LanrenorServerConfiguration.get(appName).getSettings().getVoiceBrowser();
    }
    
}
