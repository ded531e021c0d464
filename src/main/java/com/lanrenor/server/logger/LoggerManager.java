package com.lanrenor.server.logger;

import com.lanrenor.server.controller.LanrenorServerConfiguration;
import com.lanrenor.server.controller.GlobalConfigLoader;
import com.lanrenor.server.logger.events.ActivityEvent;
import com.lanrenor.server.logger.events.ApplicationEvent;
import com.lanrenor.server.logger.events.LoggerEvent;
import com.lanrenor.server.session.ControllerData;
import com.lanrenor.server.util.ThreadPool;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Set;

/**
 * This class manages the logging queue and related functioning. This includes the
 * removal of events from the queue and launching of the logger objects that
 * perform the actual logging, when appropriate. If an event with call data is
 * queued to a global logger or to an application logger that enforces
 * call->event order, then it is not released to the logger if there is at
 * least one other event from the same call being processed in the logger.
 *
 */
public final class LoggerManager extends Observable implements Runnable
{
    // given a message as well
    private static final String ERROR_WITH_LOGGER =
            "An error was encountered while attempting to log an event with " +
                    "the ID \"";

    // given an exception which occurred when trying to log a previous error
    // from executing a logger
    private static final String ERROR_WITH_LOGGER_ERROR =
            "An error occurred while trying to log a different error " +
                    "encountered while attempting to log an event. A listing " +
                    "of the original error follows this one in the " +
                    "error log.";

    // given a message
    private static final String ERROR_WITH_GLOBAL_LOGGER_ERROR =
            "An error occurred while trying to log a different error " +
                    "encountered while attempting to log an event. A listing " +
                    "of the original error follows this one. The error was: ";


    /**
     * Marker string used when notifying the observers that the logger queue
     * size changed
     */
    public static final String LOGGER_QUEUE_SIZE_MARKER =
            "logger queue size marker";

    /**
     * Marker string used when notifying the observers that the logger thread
     * count has changed
     */
    public static final String LOGGER_THREAD_COUNT_MARKER =
            "logger thread count marker";


    /**
     * One queued pairing of an event and the logger that receives it. data is set only for
     * ActivityEvents added through the first addToList(), and only such entries can be held back
     * for ordering. serverConfig is null when no pending count was incremented for the entry.
     */
    private static class Content {
        // Event which contains the data to be logged
        public LoggerEvent event = null;

        // Logger which should receive the event
        public LoggerBase logger = null;

        // Indicates whether the event is an ActivityEvent
        public boolean activityEvent;

        // Data for the call (if the event is an activityEvent)
        public ControllerData data = null;

        // Configuration for the appropriate application (if the event
        // is an ActivityEvent or an ApplicationEvent)
        public LanrenorServerConfiguration serverConfig = null;

        public Content( LoggerEvent theEvent, LoggerBase theLogger,
                        boolean isEventActivity,
                        LanrenorServerConfiguration theServerConfig, ControllerData theControllerData  )
        {
            event = theEvent;
            logger = theLogger;
            activityEvent = isEventActivity;
            serverConfig = theServerConfig;
            data = theControllerData;
        }
    }


    /**
     * Runs one entry on a pool thread. Every Throwable from the logger is caught, so clearing the
     * session flag and decrementing the pending count below always follow the logger call.
     */
    private static class LoggerRunner implements Runnable {
        public Content entry = null;

        public LoggerRunner( Content theEntry ) { entry = theEntry; }
        public void run() {
            try {entry.logger.runLogger( entry.event );}
            catch ( Throwable t ) {
                String message =
                        ERROR_WITH_LOGGER + entry.event.getID() + "\". The " +
                        "error was: " + t.getClass().getName() + ": " + t.getMessage();

                // Activity event errors are reported through the call's own logger API. All other
                // errors go to the global error log.
                if ( entry.event instanceof ActivityEvent ) {
                    try {
                        EventFactory.handleLoggerErrorEvent(
                                ( (ActivityEvent) ( entry.event ) ).getLoggerAPI(),
                                message, t );
                    }
                    catch ( Throwable t2 ) {
                        // If reporting through the call's API itself fails, the global log gets
                        // the secondary failure first and then the original error.
                        try {
                            EventFactory.handleGlobalLoggerErrorEvent(
                                    ERROR_WITH_LOGGER_ERROR,
                                    t2 );
                            EventFactory.handleGlobalLoggerErrorEvent(
                                    message, t );
                        }
                        catch ( Throwable t3 ) {
                            // Last resort when the global log fails too: all three messages go to
                            // standard error.
                            System.err.println(
                                    ERROR_WITH_GLOBAL_LOGGER_ERROR +
                                    t3.getMessage() );
                            System.err.println( "The error was: " +
                                                t2.getMessage() );
                            System.err.println( message );
                            System.err.println( t.getMessage() );
                        }
                    }
                }
                else {
                    try {
                        EventFactory.handleGlobalLoggerErrorEvent( message, t );
                    }
                    catch ( Throwable t2 ) {
                        System.err.println(
                                ERROR_WITH_GLOBAL_LOGGER_ERROR +
                                t2.getMessage() );
                    }
                }
            }

            // Without this the logger's working flag for this session would stay set, and
            // handleFirstQueuedEvent() would hold back every later ordered event of the session
            // for this logger.
            if ( entry.activityEvent )
            {
                entry.data.unsetLoggerWorkingFlag( entry.logger.getLoggerInstanceName() );
            }

            // Subtract one from the pending logger event count of the
            // application configuration, if there is one.
            if (entry.serverConfig != null) {
                // Matches the single increment made in addToList(), so each entry with a
                // configuration is counted down exactly once.
                entry.serverConfig.decrementLoggerEvents();
            }
        }
    };


    // singleton instance of the LoggerManager class
    private static LoggerManager mInstance = null;

    /**
     * Guarded by synchronizing on the list itself. The dispatcher thread also waits on this list.
     */
    private final List<Content> queue = new LinkedList<Content>();


    private ThreadPool threadPool;


    /**
     * Creates a single instance of the manager and only allows one
     * instance to be created.
     * @return the LoggerManager to use
     */
    public static synchronized LoggerManager getInstance() {
        if (mInstance != null) {
            return mInstance;
        }

        mInstance = new LoggerManager();
        return mInstance;
    }


    /**
     * Creates a new instance of a logger manager, starts
     * the thread that hands the queued events to the
     * ThreadPool and creates the ThreadPool.
     */
    private LoggerManager() {
        //Start logger notification thread
        Thread th = new Thread(this, "Cisco Unified CVP VXML Server: Logger Manager");
        // As a daemon the dispatcher does not keep the JVM alive on shutdown.
        th.setDaemon(true);
        th.start();
        // Create the thread pool for the loggers
        threadPool = new ThreadPool( GlobalConfigLoader.minThreadPoolSize,
                                     GlobalConfigLoader.maxThreadPoolSize );
        // The configured value is multiplied by 1000, e.g. 30 becomes 30000.
        threadPool.setKeepAliveTime(
                1000L * GlobalConfigLoader.keepAliveTime );
        notifyObservers(LOGGER_THREAD_COUNT_MARKER);
    }


    /**
     * Handles a request. This method runs in a loop that waits for
     * requests to be added to the queue. While the queue is not empty,
     * the first event capable of being executed is removed and executed
     * with a thread from the ThreadPool.
     */
    public void run() {
        // The loop never exits. An interrupt is swallowed and the loop starts again.
        while(true) {
            try{
                // The lock is held while dispatching, so addToList() waits until a pass over the
                // queue ends.
                synchronized( queue) {
                    // See if there's anything in the queue, and if not, wait
                    if( queue.size()== 0)
                        queue.wait();

                    // Retrieve the first one, see if we can run it, walk til
                    // we find one, or til we run out.
                    handleFirstQueuedEvent();
                }
            } catch(InterruptedException ie ) {};
        }
    }


    /**
     * Finds the first element in the list that is suitable for execution,
     * and passes it along. Returns whether it was able to find one.
     *
     * @return true if an event was processed
     * @throws InterruptedException declared for callers waiting on the queue
     */
    public boolean handleFirstQueuedEvent() throws InterruptedException {

        // The caller must hold the queue lock, because this method walks the list and removes from
        // it.
        Content entry = null;
        // Once an ordered entry of a session is found blocked, later entries of that session are
        // skipped in this pass even for other loggers, so none of them overtakes the blocked one.
        Set<String> blockedSessions = new HashSet<String>( 0 );
        String sessionID = null;
        String loggerInstanceName = null;
        if (queue.size() == 0) {
            return false;
        }

        Iterator<Content> it = queue.iterator();

        Runnable task = null;
        while ( it.hasNext() )
        {
            entry = it.next();
            
            boolean isApplicationLogger = 
                entry.logger.getLoggerType() == LoggerBase.APPLICATION_LOGGER;
            
            // Ordering applies only to entries with call data whose logger is global or is an
            // application logger with enforcement on. All other entries are dispatched at once.
            if ( entry.data != null &&
                 ( !isApplicationLogger  ||
                   ( (ApplicationLoggerBase)(entry.logger) ).enforceCallEventOrder() ) ) {
                loggerInstanceName = entry.logger.getLoggerInstanceName();
                sessionID = entry.data.getSessionId();

                if ( blockedSessions.contains( sessionID ) )
                    continue;

                // The check and the set both happen under the queue lock, so two entries for the
                // same session and logger cannot both be dispatched.
                if ( !entry.data.isLoggerWorkingForThisSession( loggerInstanceName ) ) {
                    entry.data.setLoggerWorkingFlag( entry.logger.getLoggerInstanceName() );
                    task = new LoggerRunner( entry );
                    threadPool.execute( task );
                    notifyObservers( LOGGER_THREAD_COUNT_MARKER );
                    // Content does not override equals(), so this removes this exact entry.
                    // Returning right away means the iterator is not used after the list was
                    // changed.
                    queue.remove( entry );
                    return true;
                }
                else
                    blockedSessions.add( sessionID );
            }
            else {
                task = new LoggerRunner( entry );
                threadPool.execute( task );
                notifyObservers( LOGGER_THREAD_COUNT_MARKER );
                queue.remove( entry );
                return true;
            }
        }
        // Reached when every remaining entry is blocked by a running event of its session.
        return false;
    }


    /**
     * Puts in the pair to be processed later.
     * @param event the logger event to add
     * @param logger the corresponding logger to operate on the event
     */
    public void addToList(LoggerEvent event, LoggerBase logger) {

        boolean activityEvent = false;
        ActivityEvent ac = null;
        ControllerData contData = null;

        LanrenorServerConfiguration serverConfig = null;

        // increment the pending logger event count of the application
        if ( event instanceof ActivityEvent ) {
            ac = (ActivityEvent)event;
            activityEvent = true;

            // The call data is looked up from the event's logger API and later used for ordering
            // and for clearing the working flag.
            contData = ControllerData.get( ac.getLoggerAPI() );
            serverConfig = LanrenorServerConfiguration.get(contData);

            // Counted before queueing, so the pending count covers the entry until LoggerRunner
            // decrements it. Events that are neither activity nor application events are not
            // counted.
            serverConfig.incrementLoggerEvents();
        }
        else if ( event instanceof ApplicationEvent ) {
            ApplicationEvent apEvent = (ApplicationEvent)event;
            serverConfig = LanrenorServerConfiguration.get( apEvent.getApplicationName() );
            serverConfig.incrementLoggerEvents();
        }

        synchronized( queue) {
            queue.add(new Content( event, logger, activityEvent,
                    serverConfig, contData ));
            // Wakes the dispatcher if it is waiting on an empty queue.
            queue.notifyAll();
            // Observers run on the calling thread while the queue lock is held.
            notifyObservers(LOGGER_QUEUE_SIZE_MARKER);
        }
    }

   /**
    * Special Add where the activity event is handled elsewhere.
    * 
    * @param event the logger event to add
    * @param logger the corresponding logger to operate on the event
    * @param serverConfig the configuration whose pending logger event count is incremented
    */
    
    public void addToList(LoggerEvent event, LoggerBase logger, 
            LanrenorServerConfiguration serverConfig) {
        // serverConfig must not be null here. The entry has no call data and is not marked as an
        // activity event, so it is never held back and clears no working flag.
        serverConfig.incrementLoggerEvents();
        
        synchronized(queue) {
            queue.add(new Content(event, logger, false, serverConfig, null));
            queue.notifyAll();
            notifyObservers(LOGGER_QUEUE_SIZE_MARKER);
        }
    }

    /**
     * @return size of the queue
     */
    public int getQueueSize() {
        return queue.size();
    }

    /**
     * Handle observers notification which is using method
     * setChanged.
     *
     * @param arg data passed with the update method
     */
    public void notifyObservers( Object arg ) {
        // Observable.notifyObservers() does nothing unless the changed flag is set, and it clears
        // the flag again after each call, so it must be set every time.
        setChanged();
        super.notifyObservers( arg );
    }


    /**
     * Retrieves the thread pool used for the loggers.
     * @return the ThreadPool of the loggers
     */
    public ThreadPool getThreadPool() {
        return threadPool;
    }

}
