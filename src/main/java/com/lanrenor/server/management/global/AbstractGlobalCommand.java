package com.lanrenor.server.management.global;

import com.lanrenor.server.management.LanrenorManagementBeanInterface;

import java.io.IOException;
import java.util.Vector;

/**
 * This is the abstract class which handles the 'invoke' 
 * actions for the Global Admin commands.
 * 
 */
public abstract class AbstractGlobalCommand implements LanrenorManagementBeanInterface {
    
    /////////////////////////////////////////////////////////////////////////////
    // Private member fields
    /////////////////////////////////////////////////////////////////////////////
    private GlobalCommandObject cmo = null;

    /**
     * Sets the object to which the commands will delegate.
     * 
     * @param cmo the GlobalCommandObject reference to use for delegating the 
     * work-load.
     */
    public void setGlobalCommand(GlobalCommandObject cmo) {
        // Must be called before any command below; every command dereferences cmo and throws
        // NullPointerException while it is unset.
        this.cmo = cmo;
    }
    
    /**
     * GetStatus command.
     * 
     * @return the full status report as a String.
     */
    protected String getStatus() throws IOException {
        // Each command runs one admin command through the delegate; its IOException propagates to
        // the caller unchanged.
        return cmo.getStatus();
    }

    /**
     * DeployAllNewApps command.
     * 
     * @return the results of the deploy all action.
     */
    protected String deployAllNewApps() throws IOException {
        return cmo.deployAllNewApps();
    }
    
    /**
     * ListAllNewApps command.
     * 
     * @return a String representation of the application names for all new
     * VoiceXML Applications that are available to be deployed via the
     * deployAllNewApps() command.
     */
    protected String listAllNewApps() throws IOException {
        return cmo.listAllNewApps();
    }

    /**
     * DeployNewApp command.
     * 
     * @param appName the name of the application.
     * 
     * @return the results of the deploy new application action.
     */
    protected String deployNewApp(String appName) throws IOException {
        // appName is appended to the command text after a single space without any check.
        return cmo.deployNewApp(appName);
    }
    
    /**
     * FlushAllOldApps command.
     * 
     * @return the results of the flush action.
     */
    protected String flushAllOldApps() throws IOException {
        // Returns a fixed message instead of empty output when nothing was flushed.
        return cmo.flushAllOldApps();
    }

    /**
     * SuspendCallServices command.
     * 
     * @return the results of the suspend services action.
     */
    protected String suspendCallServices() throws IOException {
        // Runs with the nocountdown option, as does updateAllApps.
        return cmo.suspendCallServices();
    }
    
    /**
     * ResumeCallServices command.
     * 
     * @return the results of the resume services action.
     */
    protected String resumeCallServices() throws IOException {
        return cmo.resumeCallServices();
    }

    /**
     * UpdateAllApps command.
     * 
     * @return the results of the update all action.
     */
    protected String updateAllApps() throws IOException {
        return cmo.updateAllApps();
    }

    /**
     * UpdateCommonClasses command.
     * 
     * @return the results of the update Common Classes action.
     */
    protected String updateCommonClasses() throws IOException {
        return cmo.updateCommonClasses();
    }

    /**
     * RetrieveAdminHistoryToday command.
     * 
     * @return the history of all global administration activities for today.
     */
    protected Vector retrieveAdminHistoryToday()  throws IOException {
        // Status messages, not log lines, are returned when no admin logger or log file exists.
        return cmo.retrieveAdminHistoryToday();
    }

    /**
     * RetrieveAdminHistoryAll command.
     * 
     * @return the history of all global administration activities.
     */
    protected Vector retrieveAdminHistoryAll()  throws IOException {
        // Lines from all admin history files are merged in directory listing order.
        return cmo.retrieveAdminHistoryAll();
    }

    /**
     * concurrentCallersStatus command.
     * 
     * @return the number of concurrent callers.
     */
    protected int concurrentCallersStatus()  throws IOException {
        // The delegate parses the command output as an integer, so non-numeric output surfaces as
        // NumberFormatException, not IOException.
        return cmo.getConcurrentCallersStatus();
    }
    
    /**
     * licensePortsStatus command.
     * 
     * @return the licensePortsStatus.
     */
    protected int licensePortsStatus()  throws IOException {
        return cmo.getLicensePortsStatus();
    }
    
    /**
     * availablePortsStatus command.
     * 
     * @return the availablePortsStatus.
     */
    protected int availablePortsStatus()  throws IOException {
        return cmo.getAvailablePortsStatus();
    }
    
    /**
     * appsStatus command.
     * 
     * @return the appsStatus.
     */
    public String appsStatus()  throws IOException {
        // Public, unlike the other commands here, which are protected.
        return cmo.getAppsStatus();
    }
}
