package com.lanrenor.server.controller;

import com.lanrenor.server.logger.EventFactory;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * The session timeout manager.
 * <p>
 * Sessions are registered by calling {@link #addStamp(String, int)} and
 * have their timeout updated by calling {@link #resetStamp(String, int)}.
 * <p>
 * This is mainly used by the controller to trigger server-side session 
 * timeouts.
 */
public class TimeoutManager extends Observable {
   /**
    * The error message logged when a serious error occurs
    * during the session timeout processing.
    */
   private static final String ERROR_DURING_SESSION_ENDING_PROCESS = 
      "An error occurred when processing sessions in preparation for " +
      "invalidation. This is not a severe error as it only delays the " +
      "process a short time. If this error appears repeatedly, then " +
      "this is an indication of a severe issue that could prevent " +
      "sessions from being invalidated, hence causing all memory to " +
      "be used up.";

   /**
    * The single instance of this class.
    */
   private static TimeoutManager theInstance = null;
   
   /**
    * The timer task that checks the time stamps
    */
   private TimerTask theTask = null;
   /**
    * These are the time stamps
    */
   private Map stamps = Collections.synchronizedMap(new HashMap());
   
   /**
    * Session ids waiting for removal. They are applied on the next timer run.
    */
   private Vector staleSessions = new Vector();
   
   /**
    * New and reset stamps are staged here. The timer merges them into stamps, so callers do not
    * write to the map the timer iterates.
    */
   private Map queuedStamps = Collections.synchronizedMap( new HashMap());
   
   /**
    * Zero-length array used only as the monitor guarding queuedStamps and staleSessions together.
    */
   private byte[] lock = new byte[0];

   /** Creates a new instance of TimeoutManager */
   private TimeoutManager() {
   }

   /**
    * Gets the singleton instance of this class.
    * 
    * @return the instance of this class
    */
   public static synchronized TimeoutManager getInstance() {
      if( theInstance == null )
         theInstance = new TimeoutManager();

      return theInstance;
   }

   /**
    * Starts the timer task on the first call; later calls do nothing
    * while the task is running.
    * 
    * @param loopIntervalSecs the time interval to check the time outs in seconds
    */
   public void init(int loopIntervalSecs) {
      // Later calls with another interval are ignored until destroy clears the task.
      if (theTask == null) {
         theTask = new TheTimer(loopIntervalSecs, stamps);
      }
   }

   /** Cancels the timer task. */
   public void destroy() {
      if (theTask != null) {
         theTask.cancel();
      }
      theTask = null;
   }
   
   /**
    * Adds a time stamp for the session
    * 
    * @param sessionId the session id
    * @param timeoutInSecs the timeout in seconds
    */
   public void addStamp(String sessionId, int timeoutInSecs) {
      synchronized (lock) {
         // Start time is now. A second call for the same id before the next run replaces the
         // queued stamp.
         queuedStamps.put(sessionId, new TimeObject(sessionId, Calendar.getInstance().getTime().getTime(), timeoutInSecs, false));
      }
   }
   
   
   /**
    * Resets a time stamp of a session
    * 
    * @param sessionId the session id
    * @param timeoutInSecs the timeout in seconds
    */
   public void resetStamp(String sessionId, int timeoutInSecs) {
      resetStamp(sessionId, timeoutInSecs, false);
   }
   
   /**
    * Resets a time stamp of a session
    * 
    * @param sessionId the session id
    * @param timeoutInSecs the timeout in seconds
    * @param invalidateWhenTriggered indicates whether the invalidation process will be called
    */
   public void resetStamp(String sessionId, int timeoutInSecs, boolean invalidateWhenTriggered) {
      synchronized (lock) {
         // A reset withdraws a pending removal, so a session reset after remove() stays tracked.
         if( staleSessions.contains( sessionId )) {
            staleSessions.remove( sessionId );
         }
         queuedStamps.put(sessionId, new TimeObject(sessionId, Calendar.getInstance().getTime().getTime(), timeoutInSecs,  invalidateWhenTriggered));
      }

   }
   
   /**
    * Marks the stamp of a session for removal on the next timer run.
    * 
    * @param sessionId the session id.
    */
   public void remove( String sessionId ) {
      synchronized ( lock ) {
         // The stamp is still checked, and can still time out, until the next timer run drops it.
         staleSessions.add( sessionId );
      }
   }

   /* (non-Javadoc)
    * @see java.util.Observable#notifyObservers(java.lang.Object)
    */
   public void notifyObservers(Object arg) {
      // Observable.notifyObservers does nothing unless the changed flag is set. It clears the flag
      // again after notifying.
      setChanged();
      super.notifyObservers(arg);
   }

   /** Inner class that does the timing out of the sessions and notify observer */
   class TheTimer extends TimerTask {
      Map stamps = null;

      public TheTimer(int loopIntervalSecs, Map stamps) {
         this.stamps = stamps;
         // The first run starts immediately, then repeats every loopIntervalSecs. For example, 30
         // gives 30000 ms. Each TheTimer starts its own Timer thread.
         new Timer().scheduleAtFixedRate(this, new Date(), loopIntervalSecs * 1000L);
      }

      /* run every x secs. Take the time stamp one by one 
       * and compares and notify the observer if needed.
       */
      public void run() {

          try {

             synchronized( lock ) {
                // Queued stamps are merged before removals are applied, so a session added and
                // removed within one interval ends up removed.
                stamps.putAll( queuedStamps );
                queuedStamps.clear();
             }
            
             synchronized( lock ) {
                int size = staleSessions.size();
                
                for( int i=0; i < size; i++ ) {
                   stamps.remove( ( String ) staleSessions.get( i ) );
                }
                
                staleSessions.removeAllElements();
             }   

             // Timed-out stamps are not removed here. They are reported on every run until
             // remove() is called for them.
             Iterator keyIter = stamps.keySet().iterator();
             while (keyIter.hasNext()) {
                TimeObject to = (TimeObject) stamps.get(keyIter.next());
   
                if (to.isTimedout()) {
                   notifyObservers(to);
                }
             }
          } catch (Throwable t) {
             // Catching everything keeps the task scheduled. An exception escaping run would end
             // the Timer thread.
             EventFactory.handleGlobalSystemError(ERROR_DURING_SESSION_ENDING_PROCESS, t);
          }
      }
   }

   /**
    * The time object that contains the session info for use
    * later when the controller does not have a hold of this object.
    */
   public class TimeObject {
      /**
       * the start time of the session
       */
      public long start;

      /**
       * the timeout time in milli secs
       */
      public long timeoutInMilliSecs;

      /**
       * a flag to indicate if the expiration of the session needs to callback the controller to clean up.
       */
      public boolean invalidateWhenTriggered = false;

      /**
       * the session id
       */
      public String sessionID;

      public TimeObject(String sessionID, long start, int timeoutInSecs, boolean invalidateWhenTriggered) {
         this.sessionID = sessionID;
         this.start = start;
         // Multiplies as long so large second values do not overflow int.
         this.timeoutInMilliSecs = timeoutInSecs * 1000L;
         this.invalidateWhenTriggered = invalidateWhenTriggered;
      }

      public boolean isTimedout() {
         // Strictly greater: a 60 s timeout fires only after more than 60000 ms have passed.
         return ((Calendar.getInstance().getTime().getTime() - start) > timeoutInMilliSecs);
      }
   }
}
