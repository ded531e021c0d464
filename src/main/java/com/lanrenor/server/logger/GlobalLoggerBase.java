package com.lanrenor.server.logger;

import com.lanrenor.server.controller.DirectoryStructure;
import com.lanrenor.server.global.LoggerGlobalAPI;
import com.lanrenor.server.logger.events.EventException;
import com.lanrenor.server.logger.events.GlobalEvent;
import com.lanrenor.server.logger.events.IEventIDs;
import com.lanrenor.server.logger.events.LoggerEvent;

import java.io.File;

/**
 * This class represents the global logger class that all global loggers must
 * extend.  The global logger is used to log the server's global events, like
 * when the server is starting up, when the server stops, etc.
 *
 */
public abstract class GlobalLoggerBase extends LoggerBase implements IEventIDs {

	/**
	 * Initialization for the global logger type.
	 *
	 * @param loggerInstanceName Name the logger should use
	 * @param configurationFile File object for the configuration file that is
	 *                          used by the logger.  null should be passed in if no
	 *                          configuration file is used by the logger.
	 * @param api Handle to the APIs that are made available to the logger by the
	 *            server
	 * @throws EventException Indicates that an error occurred trying to run the
	 *                        logger
	 */
	public void init( String loggerInstanceName, File configurationFile,
					  LoggerGlobalAPI api ) throws EventException {

		// Type and instance name must be stored first, because getLogFileDirectory() reads
		// instanceName and a subclass may call it from initialize().
		super.init(GLOBAL_LOGGER, loggerInstanceName);

		// An EventException from the subclass leaves init() here, after type and name were
		// assigned.
		initialize( configurationFile, api );
	}


	/**
	 * Initialize the logger passing through the configuration
	 * file that is used by the logger.  If no configuration file is needed,
	 * then null should be set for the configuration file.
	 *
	 * @param configurationFile The configuration file that is used by
	 *                          the logger
	 * @param api Handle to the APIs that are made available to the logger by the
	 *            controller
	 * @exception EventException Allows methods calling this method to know that
     *                           initialization did not succeed.
	 */
	public abstract void initialize( File configurationFile, LoggerGlobalAPI api )
			throws EventException;


    /**
     * Called when the logger is shutting down. destroy() should clean up
     * any resources that the logger is using.
     *
     * @param api Handle to the APIs that allow the logger to send events to
     *            the error logs for the server
     */
    public abstract void destroy( LoggerGlobalAPI api );


	/**
	 * This method is called to actually perform the logging.
	 *
	 * @param event the event to log
	 * @throws EventException Indicates that an error occurred trying to run the
	 *                        logger
	 */
	public abstract void log( GlobalEvent event ) throws EventException;


	/**
	 * This method is called internally to log all events that occur.  The
	 * event that is passed in is a global event, so the method should
	 * use GlobalEvent to log everything.
	 *
	 * @param event the event to log
	 * @throws EventException Indicates that an error occurred trying to run the
	 *                        logger
	 */
	protected void runLogger( LoggerEvent event ) throws EventException
	{
		// An event that is not a GlobalEvent fails here with a ClassCastException, which the
		// caller reports as a logger error. If log() throws, doPostLogActivity() is skipped for
		// that event.
		doPreLogActivity( (GlobalEvent)event );
		log( (GlobalEvent)event );
		doPostLogActivity( (GlobalEvent)event );
	}


	/**
	 * This method is used so that any activity the logger needs to
	 * complete before a logging event can be marked as finished,
	 * can be done. This method is called in runLogger() before it
	 * actually performs the log.
	 *
	 * @param event the event being logged
	 */
	protected void doPreLogActivity( GlobalEvent event ) {
    }


	/**
	 * This method can be used to do some extra work every time an event
	 * is logged.  One reason may be to keep track of the number of events
	 * the logger has logged and archive off the log if there are a certain
	 * number of events logged.  This method is called from runLogger()
	 * after log() has been called.
	 * 
	 * @param event the event just logged
	 */
	protected void doPostLogActivity( GlobalEvent event ) {
    }


	/**
	 * Gets the name of the directory where we are supposed to place
	 * any log files.
	 *
	 * @return Path name of the directory we are supposed to place log
	 *         files in
	 */
	public String getLogFileDirectory() {
		// Only the instance name picks the directory, so each global logger instance has its own
		// directory, independent of any application.
		return DirectoryStructure.getInstance()
            .getGlobalLoggerLogsDirectory(instanceName);
	}
}
