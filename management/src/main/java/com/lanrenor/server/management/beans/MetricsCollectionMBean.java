package com.lanrenor.server.management.beans;

/**
 * Management interface of the call and logger metrics, registered as
 * <code>scope=Global,group=Metrics</code>. The queries over the last minutes
 * take a number of minutes from 1 to 60.
 */
public interface MetricsCollectionMBean {

	public String maxConcurrentCallsInLast(int min);

	public String avgConcurrentCallsInLast(int min);

	public String maxReqRespTimeInLast(int min);

	public String avgReqRespTimeInLast(int min);

	public String timeoutCallsInLast(int min);

	public String failedCallsInLast(int min);

	public String maxLoggerEventQueueSizeInLast(int min);

	public String maxLoggerThreadCountInLast(int min);

	public long timeoutCallsSinceStart();

	public long failedCallsSinceStart();

	public long totalCallsSinceStart();

	public String callTransferRateSinceStart();

	public String callAbandonRateSinceStart();

	public String callCompleteRateSinceStart();

	public String avgCallDurationSinceStart();
}
