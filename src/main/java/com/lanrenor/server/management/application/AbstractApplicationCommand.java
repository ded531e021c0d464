/*
 * Base for management beans that run administrative commands against one application. init stores
 * the application name and the shared ApplicationCommandObject. Each protected method forwards to
 * the matching method of that object with the stored name and returns the command's console output
 * or the admin history lines. init must run before any command, because the object field starts as
 * null and a command would then throw a NullPointerException.
 */
package com.lanrenor.server.management.application;

import com.lanrenor.server.management.LanrenorManagementBeanInterface;

import java.io.IOException;
import java.util.Vector;

/**
 * Provides the general operations (command methods) that may be done to an Lanrenor application.
 *
 */
public abstract class AbstractApplicationCommand implements LanrenorManagementBeanInterface {

    private ApplicationCommandObject aco = null;
    private String appName = null;

    public void init(String appName, ApplicationCommandObject aco) {
    	this.appName = appName;
        this.aco = aco;
    }

/**
 * Delegates each command to the <code>ApplicationCommandObject</code> for this application.
 */
    protected String release() throws IOException {
        return aco.releaseApplication(appName);
    }

    protected String resume() throws IOException {
        return aco.resumeApplication(appName);
    }

    protected String update() throws IOException {
        // The command object runs the update with its nocountdown option, as it also does for
        // suspend.
        return aco.updateApplication(appName);
    }

    protected String suspend() throws IOException {
        return aco.suspendApplication(appName);
    }

    protected Vector retrieveAdminHistoryToday() throws IOException {
        return aco.retrieveAdminHistoryToday(appName);
    }

    protected Vector retrieveAdminHistoryAll() throws IOException {
        return aco.retrieveAdminHistoryAll(appName);
    }

    protected String status() throws IOException {
        return aco.getStatus(appName);
    }

}
