/*
 * Keeps running statistics for one metric since startTimeStamp: a count of samples, their sum, and
 * the largest value with its timestamp. Every sample also goes to an IntervalData, which files it
 * into a ring of time slots so the recent window can be summed on demand.
 */
package com.lanrenor.server.management.stats;

/**
 * A class that contains aggregate data for the last X minutes and since the start
 * of the server. The data is updated based on event counts.
 */
public final class AggregateData {

	int intervalTime = 0;
	int slotTime = 0;
	int slotCount = 0;
	
	long startTimeStamp = 0;
	long currentTimeStamp = 0;
	long currentValue = 0;
	long slotIndex = 0;
	
	long eventCount = 0;
	long maxValue = 0;
	long maxValueTimeStamp = 0;	
	long totalValue = 0;
	
	private IntervalData intervalData = null;
	
	public AggregateData(long startTimeStamp, int intervalTime, int slotTime) {
		this.startTimeStamp = startTimeStamp;
		this.currentTimeStamp = startTimeStamp;
		
		this.intervalTime = intervalTime;
		this.slotTime = slotTime;
		// Integer division, so 300000 / 60000 gives 5 slots; a zero slotTime throws
		// ArithmeticException, and a slotCount of 0 makes IntervalData's modulo throw.
		this.slotCount = intervalTime / slotTime;
		
		// Built last because IntervalData sizes its slot array from this object's slotCount.
		this.intervalData = new IntervalData(this);
	}
	
	public void processData(InstantData data) {
		// Counts every sample and is the divisor in getAverageValue.
		eventCount++;
		
		processDataInLast(data);
		processDataSinceStart(data);
	}
	
	private void processDataInLast(InstantData data) {
		this.intervalData.processData(data);
	}
	
	private void processDataSinceStart(InstantData data) {
		currentTimeStamp = data.getCurrentTimeStamp();
		currentValue = data.getCurrentValue();

		processSumData(data);
		processMaxData(data);
	}
	
	private void processSumData(InstantData data) {
		totalValue = totalValue + data.getCurrentValue();
	}
	
	/**
	 * maxValue starts at 0, so zero or negative values never become the maximum; ties keep the
	 * earlier timestamp.
	 */
	private void processMaxData(InstantData data) {
		if (data.getCurrentValue() > maxValue) {
			maxValue = data.getCurrentValue();
			maxValueTimeStamp = data.getCurrentTimeStamp();
		}
	}
	
	/**
	 * For example, a total of 10 over 4 events gives 2.5; with no events the result is 0.
	 */
	public float getAverageValue() {
		float avgValue = 0.0F;
		
		if (eventCount > 0) {
			avgValue = (1.0F * totalValue) / eventCount;
		}
		
		return avgValue;
	}
	
	public long getMaximumValueTimeStamp() {
		return maxValueTimeStamp;
	}
	
	public long getMaximumValue() {
		return maxValue;
	}
	
	public long getTotalValue() {
		return totalValue;
	}
	
	public IntervalData getIntervalData() {
		return this.intervalData;
	}
}
