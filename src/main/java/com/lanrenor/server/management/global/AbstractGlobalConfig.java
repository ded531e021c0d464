package com.lanrenor.server.management.global;

import com.lanrenor.server.management.LanrenorManagementBeanInterface;

/**
 * This is the abstract class which handles the 'get' and 'set' 
 * methods for the Global Configuration parameters for an Lanrenor installation.
 * 
 */
public abstract class AbstractGlobalConfig implements LanrenorManagementBeanInterface {
    
    /**
     * Reference variable to the gateway object. The AbstractGlobalConfig 
     * class will delegate all work to this GlobalConfigObject reference.
     */
    private GlobalConfigObject config = null;

    /**
     * Sets the object to which this class will delegate.
     * 
     * @param config the GlobalConfigObject reference to use for delegating the 
     * work-load.
     */
    public void setGlobalConfig(GlobalConfigObject config) {
        // Must be set before any getter or setter; all of them dereference config and throw
        // NullPointerException while it is null.
        this.config = config;
    }

    /**
     * SessionInvalidationDelay Get command: Retrieves 
     * the delay before Lanrenor Session Objects are invalidated.
     * 
     * @return the delay time
     */
    protected int getSessionInvalidationDelay() {
        // Reads the static value held by GlobalConfigLoader, so every bean shares one setting.
        return config.getSessionInvalidationDelay();
    }

    /**
     * SessionInvalidationDelay Set command: Sets 
     * the delay before Lanrenor Session Objects are invalidated
     *
     * @param delay the new delay
     */
    protected void setSessionInvalidationDelay(int delay) {
        // Takes effect at once for all readers of GlobalConfigLoader; the value is not
        // range-checked here.
        config.setSessionInvalidationDelay(delay);
    }
    
    /**
     * LoggerMaximumThreadPoolSize Get command: Gets 
     * the logger thread pool's maximum size.
     *
     * @return the maximum number of logger threads that can run 
     * in the ThreadPool.
     */
    protected int getLoggerMaximumThreadPoolSize() {
        return config.getLoggerMaximumThreadPoolSize();
    }
    
    /**
     * LoggerMinimumThreadPoolSize Set command: Sets 
     * the logger thread pool's minimum size.
     *
     * @param limit the new minimum size
     */
    protected void setLoggerMinimumThreadPoolSize(int limit) {
        // Minimum and maximum are set independently; nothing here keeps the minimum at or below
        // the maximum.
        config.setLoggerMinimumThreadPoolSize(limit);
    }
    
    /**
     * LoggerMinimumThreadPoolSize Get command: Gets 
     * the logger thread pool's minimum size.
     *
     * @return the minimum number of logger threads in the ThreadPool.
     */
    protected int getLoggerMinimumThreadPoolSize() {
        return config.getLoggerMinimumThreadPoolSize();
    }
    
    /**
     * LoggerMaximumThreadPoolSize Set command: Sets 
     * the logger thread pool's maximum size.
     * 
     * @param limit the new maximum size
     */
    protected void setLoggerMaximumThreadPoolSize(int limit) {
        config.setLoggerMaximumThreadPoolSize(limit);
    }
    
    /**
     * LoggerThreadKeepAliveTime Get command: Gets 
     * the logger thread pool's keep-alive time.
     *
     * @return the number of seconds that a 'spare' thread will be allowed to 
     * stay in memory before it is destroyed
     */
    protected long getLoggerThreadKeepAliveTime() {
        // In seconds; the delegate divides the pool's millisecond value by 1000, dropping any
        // remainder.
        return config.getLoggerThreadKeepAliveTime();
    }
    
    /**
     * LoggerThreadKeepAliveTime Set command: Sets 
     * the logger thread pool's keep-alive time.
     * 
     * @param interval the keep-alive time in seconds
     */
    protected void setLoggerThreadKeepAliveTime(long interval) {
        // In seconds; the delegate multiplies by 1000 before passing it to the pool.
        config.setLoggerThreadKeepAliveTime(interval);
    }
    
    /**
     * LoggerEventQueueSize Get command: Gets the logger thread pool's
     * event queue size (the number of events waiting to be logged).
     *
     * @return the current number of logger events waiting to be logged
     */
    protected int getLoggerEventQueueSize() {
        // A live reading that changes as events are queued and logged, not a configured limit.
        return config.getLoggerEventQueueSize();
    }
}
