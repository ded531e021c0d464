package com.lanrenor.server.logger;

import com.lanrenor.server.controller.DirectoryStructure;
import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.logger.events.ApplicationEvent;
import com.lanrenor.server.logger.events.EventException;
import com.lanrenor.server.logger.events.IEventIDs;
import com.lanrenor.server.logger.events.LoggerEvent;

import java.io.File;
import java.util.Calendar;

/**
 * This class represents a logger for an application.  If you are implementing an
 * application logger class you will want to extend this class.  A logger could be
 * used to log each application individually, or one logger could be used to log
 * multiple applications.
 *
 */
public abstract class ApplicationLoggerBase extends LoggerBase implements IEventIDs {

    /**
     * Name of the application that this logger is logging information for.
     */
    protected String appName = null;


    /**
     * Flag indicating whether this logger's Event Calls are to occur
     * in the order in which they are received, or whether they can occur
     * in whatever order they like. The actual
     * enforcement is achieved by blocking events of a given
     * session if an event for that same session is being executed.
     * Disabled by default (the runtime flag is set when the init()
     * is called with true in the second parameter).
     */
    private boolean enforceCallEventOrder = false;
    
    /**
     * Flag to indicate whether the server error console logging is enabled.
     */
    private boolean consoleLoggingEnabled = false;

    /**
     * Initializes the logger passing through the configuration
     * file that is used by the logger.  The fourth parameter is the name of
     * the application that this logger is logging.
	 * <p/>
     * It also allows to specify whether the logger requires "event-call-order-enforcement".
     *
     * @param loggerInstanceName Name the logger should use
     * @param doEnforceCallEventOrder True if calls are to occur in the order they are received.
     * @param configurationFile File object for the configuration file that is
     *                          used by the logger.  null should be passed in if no
     *                          configuration file is used by the logger.
     * @param applicationName Name of the application that this logger is configured
     *                        for.
     * @param api Handle to the APIs that allow the logger to send events to
     *            the error logs for the server
     * @throws EventException Indicates that an error occurred trying to run the
     *                        logger
     */
    public void init( String loggerInstanceName, boolean doEnforceCallEventOrder, File configurationFile,
                      String applicationName, LoggerApplicationAPI api ) throws EventException {

        // Type and instance name are stored before initialize() runs, so getLogFileDirectory(),
        // which reads instanceName, already works inside a subclass's initialize().
        super.init(APPLICATION_LOGGER, loggerInstanceName);

        // Set before initialize() so the subclass can already use getApplicationName() and
        // getLogFileDirectory(), which also depends on appName.
        this.appName = applicationName;
        // Also set before initialize(), so the subclass sees the final ordering flag while it
        // prepares itself.
        this.enforceCallEventOrder = doEnforceCallEventOrder;
        // An EventException from the subclass leaves init() at this point, with type, names and
        // ordering flag already assigned.
        initialize( configurationFile, api );
    }
    
    /**
     * This method is used for accessing the value of the flag 
     * consoleLoggingEnabled.
     * @return true if the server error console logging is enabled
     */
    public boolean isConsoleLoggingEnabled() {
        return consoleLoggingEnabled;
    }
    
    /**
     * This method is used for setting the console logging enabled flag.
     * @param consoleLoggingEnabled true to enable the server error console logging
     */
    public void setConsoleLoggingEnabled(boolean consoleLoggingEnabled) {
        this.consoleLoggingEnabled = consoleLoggingEnabled;
    }

	
    /**
     * Called each time a call to this logger is made with
     * an application logging event.  All the information you would need
     * to log is passed through in the event information.  The mechanism
     * used to log the information is left up to the logger and would
     * be setup in the initialize() method.
     *
     * @param event Event that contains all the information needed to create
     *              a log message.
     * @throws EventException Allows methods calling this method to know the
     *                        event could not be logged
     */
    public abstract void log( ApplicationEvent event ) throws EventException;


    /**
     * initialize() will allow the logger to initialize any configuration settings
     * and to do any extra preparation work that is needed.
	 *
     * @param configurationFile The configuration file that is used by
     *                          the logger.
     * @param api Handle to the APIs that allow the logger to send events to
     *            the error logs for the server
     * @exception EventException Allows methods calling this method to know that
     *                           initialization did not succeed.
     */
    public abstract void initialize( File configurationFile, LoggerApplicationAPI api )
            throws EventException;


    /**
     * Called when the application is shutting down.  destroy() should shutdown
     * any resources that the logger is using.
     *
     * @param api Handle to the APIs that allow the logger to send events to
     *            the error logs for the server
     */
    public abstract void destroy( LoggerApplicationAPI api );


    /**
     * This method is called internally to log all events that occur.  The
     * event that is passed in is an application event, so the method should
     * use ApplicationEvent to log everything.
     *
     * @param event the event to log
     * @throws EventException Indicates that an error occurred trying to run the
     *                        logger
     */
    protected void runLogger( LoggerEvent event ) throws EventException
    {
        // Any event that is not an ApplicationEvent fails here with a ClassCastException, which
        // the caller reports as a logger error. If log() throws, doPostLogActivity() is not called
        // for that event.
        doPreLogActivity( (ApplicationEvent)event );
        log((ApplicationEvent)event);
        doPostLogActivity( (ApplicationEvent)event );
    }


    /**
     * This method is used so that any activity the logger needs to
     * complete before a logging event can be marked as finished,
     * can be done. This method is called in runLogger() before it
     * actually performs the log.
	 *
     * @param event the event about to be logged
     */
    protected void doPreLogActivity( ApplicationEvent event ) {
    }


    /**
     * This method can be used to do some extra work every time an event
     * is logged.  One reason may be to keep track of the number of events
     * the logger has logged and archive off the log if there are a certain
     * number of events logged.  This method is called from runLogger()
     * after doPreLogActivity() and log() have been called.
	 * 
     * @param event the event recently logged
     */
    protected void doPostLogActivity( ApplicationEvent event ) {
    }


    /**
     * Gets the name of the application that this logger is logging for.
	 * 
     * @return Name of the application that this logger is logging for
     */
    public String getApplicationName() {
        return appName;
    }


    /**
     * Gets the path to the directory where the logger should write any
     * log files.
	 * 
     * @return Path to the log directory 
     */
    public String getLogFileDirectory() {
        // Both the application name and the instance name pick the directory, so two instances
        // logging the same application get separate directories.
        return
        DirectoryStructure.getInstance()
                .getApplicationLoggerFileDirectory( appName, instanceName );
    }


    /**
     * Builds the path of a log file from the log directory of this logger,
     * the given log name, the date of the given timestamp (yyyy-MM-dd) and
     * the given suffix, ending in ".txt".
     * <p/>
     * If a file would grow too big, the logging can be split into multiple
     * files by passing a simple counting number as a suffix, e.g. "-1".
     *
     * @param configFileName Name of the log file from the configuration
     *                       file for this logger
     * @param dateTime       Date/time of the log file
     * @param suffix         sub-grouping suffix of the file,
     *                       may be 0 or more characters.
     * @return Path of the log file
     * @see com.lanrenor.server.controller.DirectoryStructure#getApplicationLoggerFileDirectory
     */
    public String getLogFilePath( String configFileName, Calendar dateTime, String suffix ) {
        // Calendar.MONTH counts from 0, hence the +1. January with day 7 prints as "01-07", and
        // the year is not padded. The directory, name, date and suffix are joined with nothing
        // between them, so the directory string must end in a separator for the file to land
        // inside it. With suffix "-1" the name ends in "-1.txt". A null suffix is printed by %s as
        // "null".
        return String.format( "%s%s%d-%02d-%02d%s.txt",
                getLogFileDirectory(), configFileName,
                dateTime.get(Calendar.YEAR), dateTime.get(Calendar.MONTH)+1,
                dateTime.get(Calendar.DATE), suffix);
    }

    /**
     * Builds the path of a log file from the log directory of this logger,
     * the given log name and the date of the given timestamp (yyyy-MM-dd),
     * ending in ".txt".
     *
     * @param configFileName Name of the log file from the configuration
     *                       file for this logger
     * @param dateTime       Date/time of the log file
     * @return Path of the log file
     * @see com.lanrenor.server.controller.DirectoryStructure#getApplicationLoggerFileDirectory
     */
    public String getLogFilePath( String configFileName, Calendar dateTime ) {
        // The empty suffix adds nothing, so the name ends directly in the date followed by ".txt".
        return getLogFilePath( configFileName, dateTime, "" );
    }


    /**
     * This method tells the Logger Manager as to whether
     * the Event Calls are to be done in the order in which they are
     * received, or if they can be executed in any order.
     *
     * @return true if the call event order is enforced
     */
    public boolean enforceCallEventOrder ( ) { return enforceCallEventOrder; }
}
