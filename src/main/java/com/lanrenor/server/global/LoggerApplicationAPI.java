package com.lanrenor.server.global;

import com.lanrenor.server.controller.LanrenorServerConfiguration;

/**
 * This is used for controlling the name of the lifecycle logger.  It only
 * exists to get around the use of interfaces in the .ecmascript guard
 * @visible
 */
public class LoggerApplicationAPI extends ApplicationAPIBase {
    
	/** The name of the logger instance to use */
    protected String loggerInstanceName = null;

    /*---------------------------------------------------
     * CONSTRUCTORS
     *---------------------------------------------------*/
    /**
     * Constructor.
     */
    public LoggerApplicationAPI(String applicationName, String theLoggerInstanceName) {
    	// The logger instance name is only stored here; application data access still follows the
    	// name-based lookup.
    	super(applicationName);
    	loggerInstanceName = theLoggerInstanceName;
    }

	/**
	 * Configuration-based variant; data calls go to the given configuration instead of a lookup by
	 * name.
	 */
	public LoggerApplicationAPI(LanrenorServerConfiguration serverConfig,
			String theLoggerInstanceName) {
		super(serverConfig);
		loggerInstanceName = theLoggerInstanceName;
	}

}
