/*
 * A mutable sample holding a timestamp and a value; AggregateData, IntervalData and SlotData read
 * both of them each time they process a sample.
 */
package com.lanrenor.server.management.stats;

/**
 * A class that contains instant data.
 */
public final class InstantData {

	private long currentTimeStamp = 0;
	private long currentValue = 0;
	
	public void setCurrentTimeStamp(long currentTimeStamp) {
		this.currentTimeStamp = currentTimeStamp;
	}
	
	public void setCurrentValue(long currentValue) {
		this.currentValue = currentValue;
	}
	
	public long getCurrentTimeStamp() {
		return this.currentTimeStamp;
	}
	
	public long getCurrentValue() {
		return this.currentValue;
	}
}
