/*
 * Records management events into per-metric histories that MetricsCollectionObject queries.
 * update() receives Observable notifications and picks the metric by event type or by marker
 * string. It writes the time and value into a reusable InstantData and hands that sample to the
 * matching AggregateData. Call start and end events sample the number of license ports in use as
 * the concurrent-call figure. Call ends also add 1 to the count, ending and result metrics and
 * record the call's duration. HTTP events record elapsed time, and the two marker strings sample
 * the logger queue size and thread pool size when they arrive. One eagerly created instance
 * exists, and its getters hand out the live aggregates.
 */
package com.lanrenor.server.management.global;

import com.lanrenor.server.licensing.LicenseManager;
import com.lanrenor.server.logger.LoggerManager;
import com.lanrenor.server.management.event.ManagementCallEndEvent;
import com.lanrenor.server.management.event.ManagementCallStartEvent;
import com.lanrenor.server.management.event.ManagementHttpResponseTimeEvent;
import com.lanrenor.server.management.stats.AggregateData;
import com.lanrenor.server.management.stats.InstantData;

import java.util.Observable;

/**
 * <p/>
 * MetricsObserver signs up for a certain event, collects the relative 
 * data from the event and records them.
 */

public final class MetricsObserver extends AbstractMetricsObserver {
	
	/**
	 * Static initializers run in textual order, so this "= 0" runs before the instance field below
	 * builds the singleton and stores the real time. If instance were declared above this line,
	 * the time would be reset to 0 afterwards.
	 */
	private static long serverStartupTime = 0;
	
	/**
	 * The unit time is 10 seconds
	 */
	public static final int SAMPLING_TIME = 10 * 1000;
	
	/**
	 * The interval time is 1 hour
	 */
	public static final int INTERVAL_TIME = 60 * 60 * 1000;
	
	/**
	 * Each metric pairs an InstantData with an AggregateData. The InstantData is a scratch sample,
	 * overwritten before every processData call, while the AggregateData keeps the history. Each
	 * scratch object is only touched inside the lock that update() takes for its metric.
	 */
	private final InstantData callInstantData;
	private final AggregateData callMetricsData;
	
	private final InstantData callDurationInstantData;
	private final AggregateData callDurationMetricsData;
	
	private final InstantData callCountInstantData;
	private final AggregateData callCountMetricsData;
	
	private final InstantData callHangupInstantData;
	private final AggregateData callHangupMetricsData;
	
	private final InstantData callTransferInstantData;
	private final AggregateData callTransferMetricsData;
	
	private final InstantData callTimeoutInstantData;
	private final AggregateData callTimeoutMetricsData;
	
	private final InstantData callErrorInstantData;
	private final AggregateData callErrorMetricsData;
	
	private final InstantData callNormalInstantData;
	private final AggregateData callNormalMetricsData;
	
	private final InstantData httpResponseInstantData;
	private final AggregateData httpResponseMetricsData;
	
	private final InstantData loggerQueueSizeInstantData;
	private final AggregateData loggerQueueSizeMetricsData;
	
	private final InstantData threadPoolSizeInstantData;
	private final AggregateData threadPoolSizeMetricsData;
	
	/**
	 * Created during class initialization, so the JVM guarantees a single instance without any
	 * locking in getInstance.
	 */
	private static final MetricsObserver instance = new MetricsObserver();

	/**
	 * The private constructor
	 */
	private MetricsObserver() {
		// Every aggregate below gets this same start time, a 1-hour interval and 10-second
		// sampling, which is 3600000 / 10000 = 360 samples per interval.
		serverStartupTime = System.currentTimeMillis();
		
		callInstantData = new InstantData();
		callMetricsData = new AggregateData(
			serverStartupTime, INTERVAL_TIME, SAMPLING_TIME);
		
		callDurationInstantData = new InstantData();
		callDurationMetricsData = new AggregateData(
			serverStartupTime, INTERVAL_TIME, SAMPLING_TIME);
		
		callCountInstantData = new InstantData();
		callCountMetricsData = new AggregateData(
			serverStartupTime, INTERVAL_TIME, SAMPLING_TIME);
		
		callHangupInstantData = new InstantData();
		callHangupMetricsData = new AggregateData(
			serverStartupTime, INTERVAL_TIME, SAMPLING_TIME);
		
		callTransferInstantData = new InstantData();
		callTransferMetricsData = new AggregateData(
			serverStartupTime, INTERVAL_TIME, SAMPLING_TIME);
		
		callTimeoutInstantData = new InstantData();
		callTimeoutMetricsData = new AggregateData(
			serverStartupTime, INTERVAL_TIME, SAMPLING_TIME);
		
		callErrorInstantData = new InstantData();
		callErrorMetricsData = new AggregateData(
			serverStartupTime, INTERVAL_TIME, SAMPLING_TIME);
		
		callNormalInstantData = new InstantData();
		callNormalMetricsData = new AggregateData(
			serverStartupTime, INTERVAL_TIME, SAMPLING_TIME);
		
		httpResponseInstantData = new InstantData();
		httpResponseMetricsData = new AggregateData(
			serverStartupTime, INTERVAL_TIME, SAMPLING_TIME);
		
		loggerQueueSizeInstantData = new InstantData();
		loggerQueueSizeMetricsData = new AggregateData(
			serverStartupTime, INTERVAL_TIME, SAMPLING_TIME);
		
		threadPoolSizeInstantData = new InstantData();
		threadPoolSizeMetricsData = new AggregateData(
			serverStartupTime, INTERVAL_TIME, SAMPLING_TIME);
	}
	
	/**
	 * Get an instance of the Metrics Observer
	 * 
	 * @return
	 */
	public static final MetricsObserver getInstance() {
		return instance;
	}

	/**
	 * Specify how to react to the notification that some event occurs
	 * 
	 * @param o
	 * @param arg
	 */
	@Override
	public void update(Observable o, Object arg) {
		
		// Null notifications are dropped. Checking for null first also means the arg.equals calls
		// in the marker branches never run on null.
		if (arg == null) {
			return;
		}
		// Any argument that matches none of the branches below is ignored.
		if (arg instanceof ManagementCallStartEvent) {
			
			ManagementCallStartEvent event = (ManagementCallStartEvent) arg;
			
			// Call start and call end share this one lock, so the shared call scratch objects and
			// all call aggregates are never updated by two events at once.
			synchronized (callMetricsData) {
				
				// The event's own timestamp is used, so samples are timed by when the event
				// happened rather than when the notification is handled.
				long currentTimeStamp = event.getTimestamp().getTimeInMillis();
				
				// Concurrent calls are measured as the license ports in use at the moment this
				// event is handled.
				int portCount = LicenseManager.getInstance().getPortsInUse();
				
				callInstantData.setCurrentTimeStamp(currentTimeStamp);
				callInstantData.setCurrentValue(portCount);
				callMetricsData.processData(callInstantData);
				
			}
			
		} else if (arg instanceof ManagementCallEndEvent) {
			
			ManagementCallEndEvent callEnd = (ManagementCallEndEvent) arg;
			
			synchronized (callMetricsData) {
				
				long currentTimeStamp = callEnd.getTimestamp().getTimeInMillis();
				String howEnd = callEnd.getHowEnd();
				String result = callEnd.getResult();
				// How a call ended and its result are independent. One end event can add to one
				// ending metric (transfer or hangup) and to one result metric (timeout, error or
				// normal). Constant-first equals means a null or unknown value simply matches
				// nothing.
				if ("call_transfer".equals(howEnd)) {
					callTransferInstantData.setCurrentTimeStamp(currentTimeStamp);
					callTransferInstantData.setCurrentValue(1L);
					callTransferMetricsData.processData(callTransferInstantData);
				} else if ("hangup".equals(howEnd)) {
					callHangupInstantData.setCurrentTimeStamp(currentTimeStamp);
					callHangupInstantData.setCurrentValue(1L);
					callHangupMetricsData.processData(callHangupInstantData);
				}
				
				if ("timeout".equals(result)) {
					callTimeoutInstantData.setCurrentTimeStamp(currentTimeStamp);
					callTimeoutInstantData.setCurrentValue(1L);
					callTimeoutMetricsData.processData(callTimeoutInstantData);
				} else if ("error".equals(result)) {
					callErrorInstantData.setCurrentTimeStamp(currentTimeStamp);
					callErrorInstantData.setCurrentValue(1L);
					callErrorMetricsData.processData(callErrorInstantData);
				} else if ("normal".equals(result)) {
					callNormalInstantData.setCurrentTimeStamp(currentTimeStamp);
					callNormalInstantData.setCurrentValue(1L);
					callNormalMetricsData.processData(callNormalInstantData);
				}
				
				// Added for every end event, so it serves as the denominator
				// MetricsCollectionObject uses for the transfer, abandon and complete rates.
				callCountInstantData.setCurrentTimeStamp(currentTimeStamp);
				callCountInstantData.setCurrentValue(1L);
				callCountMetricsData.processData(callCountInstantData);
				
				callDurationInstantData.setCurrentTimeStamp(currentTimeStamp);
				// The duration is stored as the event reports it; MetricsCollectionObject labels
				// its average in milliseconds.
				callDurationInstantData.setCurrentValue(callEnd.getCallDuration());
				callDurationMetricsData.processData(callDurationInstantData);
				
				// Sampled again at call end so the concurrency history gets a point at each call
				// end as well as at each start.
				int portCount = LicenseManager.getInstance().getPortsInUse();
				
				callInstantData.setCurrentTimeStamp(currentTimeStamp);
				callInstantData.setCurrentValue(portCount);
				callMetricsData.processData(callInstantData);
			}
			
		} else if (arg instanceof ManagementHttpResponseTimeEvent) {
			
			ManagementHttpResponseTimeEvent event = (ManagementHttpResponseTimeEvent) arg;
			
			// HTTP timing has its own lock, so it never waits on call-event processing.
			synchronized (httpResponseMetricsData) {
				
				long currentTimeStamp = event.getTimestamp().getTimeInMillis();
				
				// The elapsed time becomes the sample value, which MetricsCollectionObject reports
				// in milliseconds.
				long elapsedTime = ((ManagementHttpResponseTimeEvent) arg).getElapsedTime();
				
				httpResponseInstantData.setCurrentTimeStamp(currentTimeStamp);
				httpResponseInstantData.setCurrentValue(elapsedTime);
				httpResponseMetricsData.processData(httpResponseInstantData);
			}	
			
		} else if (arg.equals("logger queue size marker")) {
			
			synchronized (loggerQueueSizeMetricsData) {
				
				long currentTimeStamp = System.currentTimeMillis();
				
				int queueSize = LoggerManager.getInstance().getQueueSize();
				
				loggerQueueSizeInstantData.setCurrentTimeStamp(currentTimeStamp);
				loggerQueueSizeInstantData.setCurrentValue(queueSize);
				loggerQueueSizeMetricsData.processData(loggerQueueSizeInstantData);
			}
			
		} else if (arg.equals("logger thread count marker")) {
			
			synchronized (threadPoolSizeMetricsData) {
				
				long currentTimeStamp = System.currentTimeMillis();
				
				// Reads the logger thread pool's current pool size through LoggerManager at
				// notification time.
				int poolSize = LoggerManager.getInstance().getThreadPool().getPoolSize();
				
				threadPoolSizeInstantData.setCurrentTimeStamp(currentTimeStamp);
				threadPoolSizeInstantData.setCurrentValue(poolSize);
				threadPoolSizeMetricsData.processData(threadPoolSizeInstantData);
			}
		}
		
	}
	
	/**
	 * Get call count metrics data
	 * 
	 * @return
	 */
	public AggregateData getCallCountAggregateData() {
		// Each getter returns the live aggregate that update() keeps writing to, not a copy.
		return callCountMetricsData;
	}
	
	/**
	 * Get call duration metrics data
	 * 
	 * @return
	 */
	public AggregateData getCallDurationAggregateData() {
		return callDurationMetricsData;
	}
	
	/**
	 * Get call error metrics data
	 * 
	 * @return
	 */
	public AggregateData getCallErrorAggregateData() {
		return callErrorMetricsData;
	}
	
	/**
	 * Get call hangup metrics data
	 * 
	 * @return
	 */
	public AggregateData getCallHangupAggregateData() {
		return callHangupMetricsData;
	}	
	
	/**
	 * Get call metrics data
	 * 
	 * @return
	 */
	public AggregateData getCallAggregateData() {
		return callMetricsData;
	}
	
	/**
	 * Get call normal metrics data
	 * 
	 * @return
	 */
	public AggregateData getCallNormalAggregateData() {
		return callNormalMetricsData;
	}	
	
	/**
	 * Get call timeout metrics data
	 * 
	 * @return
	 */
	public AggregateData getCallTimeoutAggregateData() {
		return callTimeoutMetricsData;
	}
	
	/**
	 * Get call transfer metrics data
	 * 
	 * @return
	 */
	public AggregateData getCallTransferAggregateData() {
		return callTransferMetricsData;
	}	
	
	/**
	 * Get HttpResponse metrics data
	 * 
	 * @return
	 */
	public AggregateData getHttpResponseAggregateData() {
		return httpResponseMetricsData;
	}
	
	/**
	 * Get LoggerQueueSize metrics data
	 * 
	 * @return
	 */
	public AggregateData getLoggerQueueSizeAggregateData() {
		return loggerQueueSizeMetricsData;
	}
	
	/**
	 * Get ThreadPoolSize metrics data
	 * 
	 * @return
	 */
	public AggregateData getThreadPoolSizeAggregateData() {
		return threadPoolSizeMetricsData;
	}
	
}
