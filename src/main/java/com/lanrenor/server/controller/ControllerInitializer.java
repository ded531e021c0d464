package com.lanrenor.server.controller;

import com.lanrenor.core.voicebrowser.PluginManager;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.licensing.LicenseManager;
import com.lanrenor.server.licensing.LicenseRuntimeException;
import com.lanrenor.server.logger.LoggerManager;
import com.cisco.ccbu.infra.util.LogUtil;

/**
 * Performs one-time server startup. Failures are recorded in Controller.errorOnInit and
 * Controller.initErrorMsg rather than thrown, so callers must check those fields.
 */
class ControllerInitializer
{

    private static ControllerInitializer initializer;

    private ControllerInitializer(String lanrenorHome)
    {
        // first initialize directory structure because
        // it is needed in order to get the global configuration
        // information which is also needed by almost everything else.
        try
        {
            // LanrenorHome can be null (for web.xml) in order to allow
            // for using environment variables.
            DirectoryStructure.initialize(lanrenorHome);
        }
        catch (LanrenorException e)
        {
            // DirectoryStructure singleton did not properly initialize
            String initErrorMsg = (e.getMessage());

            System.out.println("\n*** " + initErrorMsg + " ***\n");
            Controller.errorOnInit = true;
            Controller.initErrorMsg = initErrorMsg;

            // Stops here because every later step needs the directory structure and the global
            // config path derived from it.
            return;
        }

        String globalConfigFile = DirectoryStructure.getInstance().getGlobalConfigFile();

        // now that the directory structure has been initialized, we can
        // begin initializing other components of the Cisco Unified CVP VXML Server.
        //

        try
        {
            // The global configuration loads first, because the license, admin and logger steps
            // below depend on it having been set.
            GlobalConfigLoader.setGlobalConfiguration(globalConfigFile);

			// initialize LicenseManager
            LicenseManager.getInstance();
	
            // initialize all global settings and static variables
            // must occur after GlobalConfigLoader has been initialized
            Admin.initializeGlobal();

            // make sure the LoggerManager is initialized
            LoggerManager.getInstance();

            // create version file if this is the Cisco Unified CVP VXML Server product
            if ("Cisco Unified CVP VXML Server".equals("Cisco Unified CVP VXML Server"))
            {
                VersionFile.createVersionFile();
            }

            // initialize plugin manager and check the browsers
            PluginManager.getInstance().checkBrowsers();

            // initialize the timeout manager
            int DEFAULT_TIMEOUT = 30;
            TimeoutManager.getInstance().init(DEFAULT_TIMEOUT);
        }
        catch (Throwable t)
        {
            String initErrorMsg = "An error occurred during initialization of Cisco Unified CVP VXML Server. The error was: ";
            // A license failure replaces the generic prefix with its own message and sets the flag
            // for showing the license page.
            if(t instanceof LicenseRuntimeException) {
                initErrorMsg = (t.getMessage());
                Controller.showLicensePage = true;

            }
            else {
                // For throwables other than LanrenorException, only the class name is appended,
                // not the message.
                if(t instanceof LanrenorException)
                    initErrorMsg += t.getMessage();
                else
                    initErrorMsg += t.getClass().getName() + ": ";
            }
            // log the error
            StartUpErrorLog.logStartUpError(t, initErrorMsg, false);

            System.out.println("\n*** " + initErrorMsg + " ***\n");
            System.out.println("\n*** " + LogUtil.stackTrace(t) + " ***\n");

            Controller.errorOnInit = true;
            Controller.initErrorMsg = initErrorMsg;

            return;
        }

        // if needed, do old application conversion
        if (GlobalConfigLoader.convertOldApps)
        {
            SettingsConverter.doConverting = true;

            new SettingsConverter().start();
        }

        try
        {
            // initialize the server configurations
            LanrenorServerConfiguration.initializeAll();
        }
        catch (Throwable t)
        {
            // Failures in server configuration are logged but not fatal. errorOnInit stays false
            // and startup continues.
            StartUpErrorLog.logStartUpError(t, t.getMessage(), false);
        }

        // initialize the IP to use
        if (GlobalConfigLoader.IPToUse == null)
        {
        	// Falls back to the IP taken from the license system only when the global
        	// configuration left it unset.
        	GlobalConfigLoader.IPToUse =
        		LicenseManager.getInstance().getLicenseIpFromSystem();
        }
    }
    
    public static void doInitialization(String lanrenorHome) { 
    	// The field is set even when the constructor recorded an error, so a failed startup is
    	// never retried in the same class loader.
    	if(initializer == null) { // already initialized? if not, do so.
    		initializer = new ControllerInitializer(lanrenorHome);
    	}
    }
}
