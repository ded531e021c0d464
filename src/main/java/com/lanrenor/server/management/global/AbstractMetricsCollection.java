/*
 * Exposes call and logger metrics to a management bean by passing each query to the object that
 * MetricsCollectionObject.getInstance() returns. The window argument goes through unchanged, and
 * the results come back as that object gives them. As an Observer, the bean also hands every event
 * it receives to that object's own metrics observer.
 */
package com.lanrenor.server.management.global;

import java.util.Observable;

/**
 * This is the abstract class which exposes the call and logger metrics
 * collected by the MetricsCollectionObject.
 * 
 */
public abstract class AbstractMetricsCollection extends AbstractMetricsObserver {

	/**
	 * Fetched once when the bean is built, so every query and update on this bean reaches the same
	 * metrics object.
	 */
	private MetricsCollectionObject metrics = MetricsCollectionObject.getInstance();
	
	// call attributes
	
	protected String maxConcurrentCallsInLast(int min) {
		return metrics.maxConcurrentCallsInLast(min);
	}
	
	protected String avgConcurrentCallsInLast(int min) {
		return metrics.avgConcurrentCallsInLast(min);
	}
	
	protected String maxReqRespTimeInLast(int min) {
		return metrics.maxReqRespTimeInLast(min);
	}
	
	protected String avgReqRespTimeInLast(int min) {
		return metrics.avgReqRespTimeInLast(min);
	}
	
	protected String timeoutCallsInLast(int min) {
		return metrics.timeoutCallsInLast(min);
	}
	
	protected String failedCallsInLast(int min) {
		return metrics.failedCallsInLast(min);
	}
	
	protected String maxLoggerEventQueueSizeInLast(int min) {
        return metrics.maxLoggerEventQueueSizeInLast(min);
	}
	
	protected String maxLoggerThreadCountInLast(int min) {
        return metrics.maxLoggerThreadCountInLast(min);
	}
	
	protected long timeoutCallsSinceStart() {
		return metrics.timeoutCallsSinceStart();
	}
	
	protected long failedCallsSinceStart() {
		return metrics.failedCallsSinceStart();
	}
	
	protected long totalCallsSinceStart() {
		return metrics.totalCallsSinceStart();
	}
	
	// call ratios
	protected String callTransferRateSinceStart() {
		return metrics.callTransferRateSinceStart();
	}
	
	protected String callAbandonRateSinceStart() {
		return metrics.callAbandonRateSinceStart();
	}

	protected String callCompleteRateSinceStart() {
		return metrics.callCompleteRateSinceStart();
	}
	
	// call duration
	protected String avgCallDurationSinceStart() {
		return metrics.avgCallDurationSinceStart();
	}
	
    @Override
    public void update(Observable observable, Object event) {
        // No event is handled here; the metrics object's observer alone decides what each event
        // changes.
        metrics.getMetricsObserver().update(observable, event);
    }
}
