package com.lanrenor.server.logger;

import com.lanrenor.server.logger.events.EventException;
import com.lanrenor.server.logger.events.LoggerEvent;

import java.util.HashSet;

/**
 * This class represents the base class that all loggers must extend.  The
 * abstract methods for initialization, logging and destruction are all
 * overridden in the subclasses.  If you are trying to create a global or
 * application logger you should be trying to extend what ever is in the
 * subclasses.
 *
 */
public abstract class LoggerBase {

	/**
	 * Defines this logger as the global logger type
	 */
	protected static final int GLOBAL_LOGGER = 0;


	/**
	 * Defines this logger as the application logger type
	 */
	protected static final int APPLICATION_LOGGER = 1;


	/**
	 * Contains the number of milliseconds in a day of time.  This
	 * is handy when working with the time.
	 */
	public static final long DAY_MILLISEC = (long)(24 * 60 * 60 * 1000);


	/**
	 * States this logger as a GLOBAL or APPLICATION logger type.
	 */
	protected int loggerType;


	/**
	 * Identification for this logger instance
	 */
	protected String instanceName = null;


	/**
	 * Set of Strings that contains the set of event id's this
	 * logger is listening for
	 */
	protected HashSet<String> eventsToListenFor = new HashSet<String>();


	/**
	 * Initialization for the top level logger class.  This method
	 * is only called through the extending class
	 *
	 * @param thisLoggerType Type of logger.  Valid values for logger types
	 *                       are: APPLICATION_LOGGER and GLOBAL_LOGGER
	 * @param loggerInstanceName Name the logger should use
	 * @throws EventException Indicates that the initialization failed
	 */
	public void init( int thisLoggerType, String loggerInstanceName ) throws
    EventException {
		// The type is not checked. LoggerManager treats every value other than APPLICATION_LOGGER
		// like a global logger, which always gets per-session ordering.
		loggerType = thisLoggerType;
		instanceName = loggerInstanceName;
	}

	/**
	 * Initialization that also takes the call event order flag.  The flag
	 * is ignored here; subclasses may extend this if their logger needs
	 * to be initialized differently.
	 *
	 * @param thisLoggerType the type of the logger being provided
	 * @param loggerInstanceName  Name the logger should use
	 * @param doEnforceCallEventOrder whether call event order is enforced (ignored here)
	 * @throws EventException Indicates that the initialization failed
	 */
	public void init( int thisLoggerType, String loggerInstanceName,
					  boolean doEnforceCallEventOrder ) throws
	EventException {
		// The ordering flag is dropped here; ApplicationLoggerBase keeps its own flag through its
		// own init().
		init(thisLoggerType, loggerInstanceName);
	}

	/**
	 * This method is called by the LoggerManager class on a pool thread
	 * to perform the real logging of the event.
	 *
	 * @param event the event to log
	 * @throws EventException Indicates that an error occurred trying to run the
	 *                        logger
	 */
	protected abstract void runLogger( LoggerEvent event ) throws EventException;


	/**
	 * This method should provide the path to the directory in which the
	 * logger is supposed to put any log files. It is the responsibility
	 * of the logger developer to create the directory if it is not there.
	 * This could be checked for and the directory created as part of the
	 * init() method or somewhere else if desired.
	 *
	 * @return Path name of the directory we are supposed to place log
	 *         files in
	 */
	public abstract String getLogFileDirectory();


	/**
	 * Gets the type of this logger.
	 *
	 * @return APPLICATION_LOGGER for an application logger, GLOBAL_LOGGER for a global logger
	 */
	public int getLoggerType() {
		return  loggerType;
	}

	/**
	 * Returns the set of events this logger listens for.
	 *
	 * @return set of event IDs the logger listens for
	 */
	public HashSet<String> getEventsListeningFor() {
		// This is the field itself, so a caller that adds or removes IDs changes what this logger
		// listens for.
		return  eventsToListenFor;
	}


	/**
	 * This method is used by inheriting classes when they need to know the
	 * instance identifier of the specific logger.
	 *
	 * @return The name of this logger
	 */
	public String getLoggerInstanceName() {
		// Stays null until init() has been called.
		return instanceName;
	}
}
