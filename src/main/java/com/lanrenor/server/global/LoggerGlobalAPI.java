package com.lanrenor.server.global;

/**
 * This is used for controlling the name of the internal logger.  It only
 * exists to get around the use of interfaces in the .ecmascript guard.
 */
public class LoggerGlobalAPI extends GlobalAPIBase {
    
	/** The name of the logger instance to use */
    protected String loggerInstanceName = null;

    /*---------------------------------------------------
     * CONSTRUCTORS
     *---------------------------------------------------*/
    /**
     * Constructor.
     */
    public LoggerGlobalAPI(String theLoggerInstanceName) {
    	// Only stores the name. Global data access comes from GlobalAPIBase and does not depend on
    	// it.
    	loggerInstanceName = theLoggerInstanceName;
    }

}
