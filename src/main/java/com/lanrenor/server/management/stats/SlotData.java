package com.lanrenor.server.management.stats;

/**
 * A small class to encapsulate a slot of data inside an interval. This
 * helps avoid multiple arrays inside metrics that need to all be the same size.
 */
public final class SlotData {

	/**
	 * Starts at 0, so window 0 uses a fresh slot without a reset.
	 */
	long slotIndex = 0;
	
	long eventCount = 0;
	long maxValue = 0;
	long maxValueTimeStamp = 0;	
	long totalValue = 0;	
	
	/**
	 * A slot is shared by every window that maps to its ring position; a different sampleIndex
	 * means a newer window, so the old totals are dropped.
	 */
	public void processData(long sampleIndex, InstantData data) {
		if (this.slotIndex != sampleIndex) {
			reset();
			slotIndex = sampleIndex;
		}

		this.eventCount++;
		processSumData(data);
		processMaxData(data);		
	}

	private void processSumData(InstantData data) {
		this.totalValue = this.totalValue + data.getCurrentValue();
	}
	
	private void processMaxData(InstantData data) {
		if (data.getCurrentValue() > maxValue) {
			this.maxValue = data.getCurrentValue();
			this.maxValueTimeStamp = data.getCurrentTimeStamp();
		}
	}
	
	float getAverageValue() {
		float avgValue = 0.0F;
		
		if (this.eventCount > 0) {
			avgValue = (1.0F * totalValue) / eventCount;
		}		
		
		return avgValue;
	}
	
	void reset() {
		this.eventCount = 0;
		this.maxValue = 0;
		this.maxValueTimeStamp = 0;	
		this.totalValue = 0;
	}
}
