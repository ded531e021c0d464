package com.lanrenor.server.controller;

import com.lanrenor.core.serviceability.SvcMgrUtil;
import com.lanrenor.server.proxy.EndCallInterface;
import com.lanrenor.server.session.ControllerData;
import com.cisco.ccbu.infra.util.LogUtil;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Handle asynchronous invocation of the end of call class
 * (EndCallInterface) for a timed-out session.
 * The handling ensures it doesn't take down the session
 * timeout timer thread.
 */
public class TimeoutOnCallEndRunner {
   /** The core number of threads to maintain when idle. */
   final static int POOL_CORE_SIZE = 1;
   /** The maximum number of threads allowed in the thread pool. */
   final static int POOL_MAX_SIZE = 5;
   /** The number of seconds a thread can remain idle before being removed from the thread pool. */
   final static long POOL_KEEP_ALIVE = 10L;

   /** The prefix to Controller worker thread names. */
   private static final String THREAD_NAME_PREFIX = "VXMLServer: ";
   
   /**
    * The single instance of this class.
    */
   private static TimeoutOnCallEndRunner theInstance = new TimeoutOnCallEndRunner();
   
   
   /**
    * Null before init and after destroy.
    */
   private ThreadPoolExecutor _executor = null;

   private volatile boolean _stopRequested = false;
   

   public static TimeoutOnCallEndRunner getInstance() {
      return theInstance;
   }

   /** Creates a new instance of TimeoutOnCallEndRunner */
   private TimeoutOnCallEndRunner() {
   }

   /**
    * Creates the thread pool executor if it does not exist yet.
    * @return true if the executor was created, false if it already existed.
    */
   synchronized boolean init() {
      if (_executor == null) {
         // Resets the stop flag so destroy works again after a re-init.
         _stopRequested = false;
         // Core and maximum size are both POOL_MAX_SIZE (5). With an unbounded queue, tasks beyond
         // five wait in the queue rather than being rejected.
         this._executor = new ThreadPoolExecutor(POOL_MAX_SIZE, POOL_MAX_SIZE, POOL_KEEP_ALIVE, TimeUnit.SECONDS, 
                                                 new LinkedBlockingQueue<Runnable>());
         // Idle threads, core ones included, end after 10 s, so the pool holds no threads when
         // nothing is running.
         this._executor.allowCoreThreadTimeOut(true);
         return true;
      }
      return false;
   }

   /** Shuts down the thread pool executor. */
   synchronized boolean destroy() {
      // A second destroy returns false and does nothing until init clears the flag.
      if (_stopRequested) {
         return false;
      }
      _stopRequested = true;
      if (_executor != null) {
         try {
            _executor.shutdown();
            // Waits up to 5 s for running tasks. Tasks still running afterwards continue, but the
            // pool reference is dropped below.
            _executor.awaitTermination(5, TimeUnit.SECONDS);
         } catch (InterruptedException ie) {
            // Best-effort shutdown.
         }
      }
      // Cleared even if termination timed out, so the next init builds a fresh pool.
      _executor = null;
      return true;
   }
   
   /**
    * Run on the worker thread executor the Controller.runOnEndCall method.
    * <p>
    * @param endInterface The end call interface
    * @param contData the controller data
    */
   public void runAsyncOnEndCallTask(EndCallInterface endInterface, ControllerData contData) {
      if (endInterface == null || contData == null) {
         throw new IllegalArgumentException("Arguments cannot be null");
      }
      final String METHOD_NAME = "runOnEndCallTask";
      if (SvcMgrUtil.getSvcMgr().willTrace(2L)) {
         SvcMgrUtil.getSvcMgr().trace(
               "METHOD_ENTRY", 
               Thread.currentThread().getName() + " started", this, METHOD_NAME);
      }
      String callGuid = contData.getCallGuid();
      // The placeholder is used only in the trace text.
      if (callGuid == null) {
         callGuid = "<unknown>";
      }
      try {
         // Before init or after destroy this throws, and the exception is caught below. The task
         // then never runs, and the caller is not told.
         _executor.execute(new OnEndCallTaskRunner(endInterface, contData));
      } catch (Exception e) {
         // Use secondary tracing with this for diagnostics.
         if (SvcMgrUtil.getSvcMgr().willTrace(64L)) {
            SvcMgrUtil.getSvcMgr().trace("HANDLED_EXCEPTION", callGuid, 
                                         String.format("Exception from running end of call class on timed-out session: %s%n%s", 
                                                       e, LogUtil.stackTrace(e)),
                                         this, METHOD_NAME);
         }
      }
      if (SvcMgrUtil.getSvcMgr().willTrace(2L)) {
         SvcMgrUtil.getSvcMgr().trace(
               "METHOD_EXIT", 
               Thread.currentThread().getName() + " terminated", 
               this, "run");
      }
   }

   /**
    * Get the underlying thread pool executor created by this singleton.
    * <p>
    * @return the underlying thread pool executor, null if not previously initialized.
    */
   synchronized ThreadPoolExecutor getThreadPoolExecutor() {
      return this._executor;
   }
   
   /**
    * Holds the interface and controller data until run executes on a pool thread.
    */
   static class OnEndCallTaskRunner implements Runnable {
      private static final String RUN_METHOD_NAME = "run"; 

      private final EndCallInterface _endInterface;
      private final ControllerData _contData;
      
      OnEndCallTaskRunner(EndCallInterface endInterface, ControllerData contData) {
         this._endInterface = endInterface;
         this._contData = contData;
      }
      
      public void run() {
         String threadName = Thread.currentThread().getName();
         // The prefix check keeps a reused pool thread from being renamed again for every task.
         // The new name stays on the thread afterwards.
         if (!threadName.contains(THREAD_NAME_PREFIX)) {
            Thread.currentThread().setName(THREAD_NAME_PREFIX + "Time-out EndCallRunner " + threadName);
         }
         if (SvcMgrUtil.getSvcMgr().willTrace(2L)) {
            SvcMgrUtil.getSvcMgr().trace(
                  "METHOD_ENTRY", 
                  Thread.currentThread().getName() + " started for callGuid: " + this._contData.getCallGuid(), 
                  this, RUN_METHOD_NAME);
         }
         // Catching Throwable keeps the pool thread alive. Failures are visible only when that
         // trace level is enabled.
         try {
            Controller.runOnEndCall(this._endInterface, this._contData);
         } catch (Throwable t) {
            // Use secondary tracing with this for diagnostics.
            if (SvcMgrUtil.getSvcMgr().willTrace(64L)) {
               SvcMgrUtil.getSvcMgr().trace("HANDLED_EXCEPTION", this._contData.getCallGuid(), 
                                            String.format("Exception from running end of call class on timed-out session: %s%n%s", 
                                                          t, LogUtil.stackTrace(t)),
                                            this, RUN_METHOD_NAME);
            }
         }
         if (SvcMgrUtil.getSvcMgr().willTrace(2L)) {
            SvcMgrUtil.getSvcMgr().trace(
                  "METHOD_EXIT", 
                  Thread.currentThread().getName() + " terminated  for callGuid: " + this._contData.getCallGuid(), 
                  this, RUN_METHOD_NAME);
         }
      }
   }
}
