/*
 * Exposes call and logger metrics over JMX, each method forwarding to the same-named inherited
 * method of AbstractMetricsCollection and returning its result unchanged. The methods fall into
 * two groups: the InLast methods take a number of minutes and pass it on, while the SinceStart
 * methods take no argument. None is named as a getter, so JMX lists every one as an operation
 * rather than an attribute.
 */
package com.lanrenor.server.management.beans;

import com.lanrenor.server.management.global.AbstractMetricsCollection;

/**
 * The standard MBean giving the call and logger metrics. As an observer of the
 * call, response time and logger events it hands them to the
 * <code>MetricsObserver</code>, whose figures the
 * <code>MetricsCollectionObject</code> reports.
 */
public class MetricsCollection extends AbstractMetricsCollection implements MetricsCollectionMBean {

	/**
	 * min is not checked here before it is passed to the superclass.
	 */
	public String maxConcurrentCallsInLast(int min) {
		return super.maxConcurrentCallsInLast(min);
	}

	public String avgConcurrentCallsInLast(int min) {
		return super.avgConcurrentCallsInLast(min);
	}

	public String maxReqRespTimeInLast(int min) {
		return super.maxReqRespTimeInLast(min);
	}

	public String avgReqRespTimeInLast(int min) {
		return super.avgReqRespTimeInLast(min);
	}

	public String timeoutCallsInLast(int min) {
		return super.timeoutCallsInLast(min);
	}

	public String failedCallsInLast(int min) {
		return super.failedCallsInLast(min);
	}

	public String maxLoggerEventQueueSizeInLast(int min) {
		return super.maxLoggerEventQueueSizeInLast(min);
	}

	public String maxLoggerThreadCountInLast(int min) {
		return super.maxLoggerThreadCountInLast(min);
	}

	/**
	 * These three counts are returned as long, while the rate and duration methods below return
	 * String.
	 */
	public long timeoutCallsSinceStart() {
		return super.timeoutCallsSinceStart();
	}

	public long failedCallsSinceStart() {
		return super.failedCallsSinceStart();
	}

	public long totalCallsSinceStart() {
		return super.totalCallsSinceStart();
	}

	public String callTransferRateSinceStart() {
		return super.callTransferRateSinceStart();
	}

	public String callAbandonRateSinceStart() {
		return super.callAbandonRateSinceStart();
	}

	public String callCompleteRateSinceStart() {
		return super.callCompleteRateSinceStart();
	}

	public String avgCallDurationSinceStart() {
		return super.avgCallDurationSinceStart();
	}
}
