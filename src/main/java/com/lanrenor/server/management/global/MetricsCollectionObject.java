/*
 * Turns the metric histories kept by the MetricsObserver singleton into readable answers for
 * management queries. Each windowed query checks that the window is 1 to 60 minutes, converts it
 * to a count of 10-second samples, asks the chosen IntervalData to process that many samples back
 * from now, and then formats its maximum, average or total as a sentence. The since-start queries
 * read running totals straight from an AggregateData, returning raw counts or percentages. The
 * class holds no metric state of its own and is used through one lazily created instance.
 */
package com.lanrenor.server.management.global;

import com.lanrenor.server.management.stats.AggregateData;
import com.lanrenor.server.management.stats.IntervalData;

import java.util.Date;

/**
 * <p/>
 * MetricsCollectionObject collects a certain piece of information from
 * the performance data collector.
 */

public final class MetricsCollectionObject {
	
	/**
	 * Created on the first call to getInstance and reused after that.
	 */
	private static MetricsCollectionObject instance = null;
	
	private MetricsObserver metricsObserver;
	
	/**
	 * Milliseconds per sample. It must stay equal to MetricsObserver.SAMPLING_TIME, which the
	 * observer's AggregateData objects are built with, or the sample offsets below would cover the
	 * wrong span of time.
	 */
	private static final int SAMPLING_TIME = 10 * 1000;
	
	/**
	 * Returned as the answer text, not thrown, when a query window is zero or negative.
	 */
	public static final String QUERY_TIME_LESS_THAN_ZERO = "The query time should be set larger than zero.";

	public static final String QUERY_TIME_MORE_THAN_SIXTY = 
		"The query time should be limited to less than 60 minutes.";

	/**
	 * The private constructor
	 */
	private MetricsCollectionObject() {
		super();
		// Binds to the observer singleton whose update() fills every aggregate that the queries
		// here read.
		metricsObserver = MetricsObserver.getInstance();
	}
	
	/**
	 * Get the instance of MetricsCollectionObject
	 * 
	 * @return
	 */
	public static synchronized MetricsCollectionObject getInstance() {
		// Because the method is synchronized, two threads cannot both see null and build separate
		// instances.
		if (instance == null) {
			instance = new MetricsCollectionObject();
		}
		return instance;
	}
	
	/**
	 * Get the maximum concurrent calls in last minutes
	 * 
	 * @param min
	 * @return
	 */
	public String maxConcurrentCallsInLast(int min) {
		// Accepted windows are 1 to 60 minutes inclusive. Sixty minutes equals the INTERVAL_TIME
		// the observer's aggregates are built with.
		if (min <= 0) {
			return QUERY_TIME_LESS_THAN_ZERO;
		} else if (min > 60) {
			return QUERY_TIME_MORE_THAN_SIXTY;
		}
		// This is the window in samples. For example, min = 5 gives 5 × 60 × 1000 / 10000 = 30
		// samples, and min = 60 gives 360. The int cannot overflow because min is at most 60.
		int offset = min * 60 * 1000 / SAMPLING_TIME;
		// Concurrent calls come from the call aggregate, which the observer feeds with the number
		// of license ports in use at each call start and call end.
		AggregateData metricsData = metricsObserver.getCallAggregateData();
		IntervalData intervalData = metricsData.getIntervalData();
		long now = System.currentTimeMillis();
		// This must run before the getters below, because they report on the samples this call
		// selected relative to now.
		intervalData.processDataInLast(now, offset);
		long maxCalls = intervalData.getMaximumValue();
		long maxCallsTimeStamp = intervalData.getMaximumValueTimeStamp();
		String result = "The maximum number of concurrent calls is " + maxCalls
			+ " for the last " + min + " minutes. ";
		// With a maximum of zero there is no peak worth dating, so the timestamp is omitted.
		if (maxCalls == 0) {
			return result;
		}
		
		// Date.toString renders the peak time in the JVM's default time zone.
		return result + "It occurred at: " + new Date(maxCallsTimeStamp) + '.';
	}
	
	/**
	 * Get the average concurrent calls in last minutes
	 * 
	 * @param min
	 * @return
	 */
	public String avgConcurrentCallsInLast(int min) {
		if (min <= 0) {
			return QUERY_TIME_LESS_THAN_ZERO;
		} else if (min > 60) {
			return QUERY_TIME_MORE_THAN_SIXTY;
		}
		// Uses the same window and sampling steps as the maximum query, but reports only the
		// average and no timestamp. A zero average therefore still yields the full sentence.
		int offset = min * 60 * 1000 / SAMPLING_TIME;
		AggregateData metricsData = metricsObserver.getCallAggregateData();
		IntervalData intervalData = metricsData.getIntervalData();
		long now = System.currentTimeMillis();
		intervalData.processDataInLast(now, offset);
		float avgCalls = intervalData.getAverageValue();
		String result = "The average number of concurrent calls is " + avgCalls
			+ " for the last " + min + " minutes. ";
		
		return result;
	}
	
	/**
	 * Get the maximum request and response time in last minutes
	 * 
	 * @param min
	 * @return
	 */
	public String maxReqRespTimeInLast(int min) {
		if (min <= 0) {
			return QUERY_TIME_LESS_THAN_ZERO;
		} else if (min > 60) {
			return QUERY_TIME_MORE_THAN_SIXTY;
		}
		int offset = min * 60 * 1000 / SAMPLING_TIME;
		// The values are the elapsed times the observer records from each HTTP response-time
		// event, which is why the result is labelled in milliseconds.
		AggregateData metricsData = metricsObserver.getHttpResponseAggregateData();
		IntervalData intervalData = metricsData.getIntervalData();
		long now = System.currentTimeMillis();
		intervalData.processDataInLast(now, offset);
		long maxValue = intervalData.getMaximumValue();
		long maxValueTimeStamp = intervalData.getMaximumValueTimeStamp();
		String result = "The maximum request and response time is " + maxValue
			 + " ms for the last " + min + " minutes. ";
		if (maxValue == 0) {
			return result;
		}
		
		return result + "It occurred at: " + new Date(maxValueTimeStamp) + '.';
	}
	
	/**
	 * Get the average request and response time in last minutes
	 * 
	 * @param min
	 * @return
	 */
	public String avgReqRespTimeInLast(int min) {
		if (min <= 0) {
			return QUERY_TIME_LESS_THAN_ZERO;
		} else if (min > 60) {
			return QUERY_TIME_MORE_THAN_SIXTY;
		}
		int offset = min * 60 * 1000 / SAMPLING_TIME;
		AggregateData metricsData = metricsObserver.getHttpResponseAggregateData();
		IntervalData intervalData = metricsData.getIntervalData();
		long now = System.currentTimeMillis();
		intervalData.processDataInLast(now, offset);
		float avgValue = intervalData.getAverageValue();
		String result = "The average request and response time is " + avgValue
			+ " ms for the last " + min + " minutes. ";
		
		return result;
	}

	/**
	 * Get the total number of timeout calls in last minutes
	 * 
	 * @param min
	 * @return
	 */
	public String timeoutCallsInLast(int min) {
		if (min <= 0) {
			return QUERY_TIME_LESS_THAN_ZERO;
		} else if (min > 60) {
			return QUERY_TIME_MORE_THAN_SIXTY;
		}
		int offset = min * 60 * 1000 / SAMPLING_TIME;
		AggregateData metricsData = metricsObserver.getCallTimeoutAggregateData();
		IntervalData intervalData = metricsData.getIntervalData();
		long now = System.currentTimeMillis();
		intervalData.processDataInLast(now, offset);
		// This is a sum, not a maximum. The observer records each timed-out call end as a value of
		// 1, so the total over the window counts timeouts. For example, three timeouts in a
		// 10-minute window (60 samples) give 3.
		long sum = intervalData.getTotalValue();
		if (sum == 0) {
			// Unlike the non-empty answer, this message does not mention the window length.
			return "There have been no timeout calls.";
		}
		
		return "The timeout calls is " + sum + " for the last " + min + " minutes. ";
	}

	/**
	 * Get the total number of fail calls in last minutes
	 * 
	 * @param min
	 * @return
	 */
	public String failedCallsInLast(int min) {
		if (min <= 0) {
			return QUERY_TIME_LESS_THAN_ZERO;
		} else if (min > 60) {
			return QUERY_TIME_MORE_THAN_SIXTY;
		}
		int offset = min * 60 * 1000 / SAMPLING_TIME;
		AggregateData metricsData = metricsObserver.getCallErrorAggregateData();
		IntervalData intervalData = metricsData.getIntervalData();
		long now = System.currentTimeMillis();
		intervalData.processDataInLast(now, offset);
		// Counts the same way as timeoutCallsInLast, but is fed by end events whose result is
		// "error".
		long sum = intervalData.getTotalValue();
		if (sum == 0) {
			return "There have been no failed calls.";
		}
		
		return "The failed calls is " + sum + " for the last " + min + " minutes. ";
	}
	
	/**
	 * Get the maximum logger event queue size in last minutes
	 * 
	 * @param min
	 * @return
	 */
	public String maxLoggerEventQueueSizeInLast(int min) {
		if (min <= 0) {
			return QUERY_TIME_LESS_THAN_ZERO;
		} else if (min > 60) {
			return QUERY_TIME_MORE_THAN_SIXTY;
		}
		int offset = min * 60 * 1000 / SAMPLING_TIME;
		// Fed by "logger queue size marker" notifications to the observer rather than by call
		// events, so the peak is only as fine-grained as those markers arrive.
		AggregateData metricsData = metricsObserver.getLoggerQueueSizeAggregateData();
		IntervalData intervalData = metricsData.getIntervalData();
		long now = System.currentTimeMillis();
		intervalData.processDataInLast(now, offset);
		long maxValue = intervalData.getMaximumValue();
		long maxValueTimeStamp = intervalData.getMaximumValueTimeStamp();
		String result = "The maximum logger event queue size is " + maxValue
			 + " for the last " + min + " minutes. ";
		if (maxValue == 0) {
			return result;
		}
		
		return result + "It occurred at: " + new Date(maxValueTimeStamp) + '.';
	}
	
	/**
	 * Get the maximum logger thread count in last minutes
	 * 
	 * @param min
	 * @return
	 */
	public String maxLoggerThreadCountInLast(int min) {
		if (min <= 0) {
			return QUERY_TIME_LESS_THAN_ZERO;
		} else if (min > 60) {
			return QUERY_TIME_MORE_THAN_SIXTY;
		}
		int offset = min * 60 * 1000 / SAMPLING_TIME;
		// The thread pool aggregate holds the logger thread pool size, sampled on each "logger
		// thread count marker" notification.
		AggregateData metricsData = metricsObserver.getThreadPoolSizeAggregateData();
		IntervalData intervalData = metricsData.getIntervalData();
		long now = System.currentTimeMillis();
		intervalData.processDataInLast(now, offset);
		long maxValue = intervalData.getMaximumValue();
		long maxValueTimeStamp = intervalData.getMaximumValueTimeStamp();
		String result = "The maximum logger thread pool size is " + maxValue
			 + " for the last " + min + " minutes. ";
		if (maxValue == 0) {
			return result;
		}
		
		return result + "It occurred at: " + new Date(maxValueTimeStamp) + '.';
	}	

	/**
	 * Totals since startup read the AggregateData directly, with no window and no sample
	 * processing.
	 */
	public long timeoutCallsSinceStart() {
		AggregateData metricsData = metricsObserver.getCallTimeoutAggregateData();
		long sum = metricsData.getTotalValue();
		
		return sum;
	}

	public long failedCallsSinceStart() {
		AggregateData metricsData = metricsObserver.getCallErrorAggregateData();
		long sum = metricsData.getTotalValue();
		
		return sum;
	}	
	
	public long totalCallsSinceStart() {
		// Every call end event adds 1 here, whatever its result or how the call ended, so this
		// counts finished calls.
		AggregateData metricsData = metricsObserver.getCallCountAggregateData();
		long sum = metricsData.getTotalValue();
		
		return sum;
	}
	
	public String callTransferRateSinceStart() {
		AggregateData metricsData = metricsObserver.getCallCountAggregateData();
		long callCount = metricsData.getTotalValue();		
		metricsData = metricsObserver.getCallTransferAggregateData();
		long callTransferCount = metricsData.getTotalValue();
		// Float division by a zero count does not throw in Java. The quotient is simply never
		// shown, because the zero check below returns first. For example, 5 transfers out of 40
		// calls give 100 × 5 / 40 = 12.5%.
		float rate = 100.0F * callTransferCount / callCount;
		if (callCount == 0) {
			return "There have been no calls since start.";
		}
		
		return "The call transfer rate since start is " + rate + '%';
	}
	
	public String callAbandonRateSinceStart() {
		AggregateData metricsData = metricsObserver.getCallCountAggregateData();
		long callCount = metricsData.getTotalValue();	
		metricsData = metricsObserver.getCallHangupAggregateData();
		long callHangupCount = metricsData.getTotalValue();
		// The numerator counts only calls whose ending was "hangup"; transfers and other endings
		// are left out.
		float rate = 100.0F * callHangupCount / callCount;
		if (callCount == 0) {
			return "There have been no calls since start.";
		}
		
		return "The call abandon rate since start is " + rate + '%';
	}
	
	public String callCompleteRateSinceStart() {
		AggregateData metricsData = metricsObserver.getCallCountAggregateData();
		long callCount = metricsData.getTotalValue();
		metricsData = metricsObserver.getCallNormalAggregateData();
		long callNormalCount = metricsData.getTotalValue();
		// The numerator counts only calls whose result was "normal"; timeouts and errors are left
		// out.
		float rate = 100.0F * callNormalCount / callCount;
		if (callCount == 0) {
			return "There have been no calls since start.";
		}
		
		return "The call complete rate since start is " + rate + '%';
	}
	
	public String avgCallDurationSinceStart() {
		AggregateData metricsData = metricsObserver.getCallDurationAggregateData();
		// The duration total serves as the emptiness test. It stays zero until a call end with a
		// nonzero duration has been recorded.
		long total = metricsData.getTotalValue();
		float avgDuration = metricsData.getAverageValue();
		if (total == 0) {
			return "There have been no calls since start.";
		}
		
		return "The average call duration since start is " + avgDuration + " ms.";
	}
	
	/**
	 * Get the metrics observer
	 * 
	 * @return
	 */
	public MetricsObserver getMetricsObserver() {
		// Exposes the same observer singleton this object reads from.
		return metricsObserver;
	}
}
