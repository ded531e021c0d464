package com.lanrenor.server.management.global;

import com.lanrenor.server.controller.GlobalConfigLoader;
import com.lanrenor.server.logger.LoggerManager;

/**
 * This class represents the gateway or encapsulating object that
 * wraps the GlobalConfigLoader object which holds the 
 * Lanrenor Server's Global Configuration parameters, and the logger
 * thread pool settings.
 * 
 */
public class GlobalConfigObject {
    
    /** 
     * The current instance of the GlobalConfigObject 
     */
    private static GlobalConfigObject instance = null;
    
    /**
     * Singleton accessor method that retrieves the current instance of 
     * the GlobalConfigObject. If one has yet to have been created, it is
     * lazily instantiated upon first request by the calling class.
     * 
     * @return the GlobalConfigObject instance 
     */
    public static synchronized GlobalConfigObject getInstance() {
        // Synchronized lazy creation; the class holds no state of its own, as every value lives in
        // GlobalConfigLoader or the logger pool.
        if (instance == null) {
            instance = new GlobalConfigObject();
        }
        return instance;
    }
    
    /**
     * Gets the delay before Lanrenor Session Objects are invalidated.
     * 
     * @return the delay time
     */
    public int getSessionInvalidationDelay() {
        return GlobalConfigLoader.sessionInvalidationDelay;
    }
    
    /**
     * SessionInvalidationDelay Set command: Sets 
     * the delay before Lanrenor Session Objects are invalidated
     * 
     * @param delay the new delay for storing the session
     * objects in memory before they are removed.
     */
    public void setSessionInvalidationDelay(int delay) {
        // Writes the static field directly, with no range check, so the new delay applies to
        // whatever reads it afterwards.
        GlobalConfigLoader.sessionInvalidationDelay = delay;
    }
    
    /**
     * LoggerMaximumThreadPoolSize Get command: Gets 
     * the logger thread pool's maximum size.
     *
     * @return the maximum number of logger threads that can run 
     * in the ThreadPool.
     */
    public int getLoggerMaximumThreadPoolSize() {
        // Reads the pool owned by the LoggerManager singleton on each call; nothing is cached
        // here.
        return LoggerManager.getInstance().getThreadPool().getMaximumPoolSize();
    }
    
    /**
     * LoggerMaximumThreadPoolSize Set command: Sets 
     * the logger thread pool's maximum size.
     *
     * @param max the new maximum size
     */
    public void setLoggerMaximumThreadPoolSize(int max) {
        // Minimum and maximum are set through separate calls; nothing here orders them against
        // each other.
        LoggerManager.getInstance().getThreadPool().setMaximumPoolSize(max);
    }
    
    /**
     * LoggerMinimumThreadPoolSize Get command: Gets 
     * the logger thread pool's minimum size.
     * 
     * @return the minimum number of logger threads in the ThreadPool
     */
    public int getLoggerMinimumThreadPoolSize(){
        return LoggerManager.getInstance().getThreadPool().getMinimumPoolSize();
    }
    
    /**
     * LoggerMinimumThreadPoolSize Set command: Sets 
     * the logger thread pool's minimum size.
     *
     * @param min the new minimum size
     */
    public void setLoggerMinimumThreadPoolSize(int min){
        LoggerManager.getInstance().getThreadPool().setMinimumPoolSize(min);
    }
    
    /**
     * LoggerThreadKeepAliveTime Get command: Gets 
     * the logger thread pool's keep-alive time.
     * 
     * @return the keep-alive time in seconds
     */
    public long getLoggerThreadKeepAliveTime(){
        // The pool holds the keep-alive in milliseconds; integer division drops the remainder, so
        // 90,500 ms reads as 90 seconds.
        return LoggerManager.getInstance().getThreadPool().getKeepAliveTime()/1000;
    }
    
    /**
     * LoggerThreadKeepAliveTime Set command: Sets 
     * the logger thread pool's keep-alive time.
     *
     * @param interval the keep-alive time in seconds
     */
    public void setLoggerThreadKeepAliveTime(long interval){
        // Converts seconds to milliseconds for the pool: 60 becomes 60,000.
        LoggerManager.getInstance().getThreadPool().setKeepAliveTime(interval*1000);
    }

    /**
     * LoggerEventQueueSize Get command: Gets the logger thread pool's
     * event queue size (the number of events waiting to be logged).
     *
     * @return the current number of logger events waiting to be logged
     */
    public int getLoggerEventQueueSize()
    {
        // A live count read from the pool each call, not a configured limit.
        return LoggerManager.getInstance().getThreadPool().getQueueSize();
    }
}
