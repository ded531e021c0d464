package com.lanrenor.server.management.application;

import com.lanrenor.server.management.LanrenorManagementBeanInterface;

/**
 * Provides the configuration settings of an application.  This class just delegates
 * operations from the <code>MBean</code> that the user invokes from the console to the
 * <code>ApplicationConfigObject</code>.
 * @see ApplicationConfigObject
 */
public abstract class AbstractApplicationConfig implements LanrenorManagementBeanInterface {

    private ApplicationConfigObject amo = null;
    private String appName = null;

    /**
     * Must be called before any getter or setter; both fields start as null, so an earlier call
     * throws NullPointerException.
     */
    public void init(String appName, ApplicationConfigObject amo) {
    	this.appName = appName;
        this.amo = amo;
    }

    protected String getDefaultAudioPath() {
        return amo.getDefaultAudioPath(appName);
    }

    protected void setDefaultAudioPath(String path) {
    	amo.setDefaultAudioPath(appName, path);
    }

    protected String getSuspendedAudioFile() {
        return amo.getSuspendedAudioFile(appName);
    }

    protected void setSuspendedAudioFile(String file) {
        amo.setSuspendedAudioFile(appName, file);
    }

    protected int getSessionTimeout() {
        return amo.getSessionTimeout(appName);
    }

    protected void setSessionTimeout(int timeout) {
        amo.setSessionTimeout(appName, timeout);
    }

    /**
     * There is no matching setter; the value shown is the application's configured voice browser
     * setting.
     */
    protected String getGatewayAdapter() {
        return amo.getGatewayAdapter(appName);
    }
}
