/*
 * Computes statistics over the most recent time slots of its AggregateData. processData files each
 * sample into a ring of SlotData, one slot per slotTime span since the start time.
 * processDataInLast then recomputes event count, sum and maximum over a chosen number of recent
 * slots, and the getters return the result of that last call.
 */
package com.lanrenor.server.management.stats;

public final class IntervalData {

	SlotData[] slotData = null;
	
	long eventCount = 0;
	long maxValue = 0;
	long maxValueTimeStamp = 0;	
	long totalValue = 0;
	
	private AggregateData metrics = null;
	
	public IntervalData(AggregateData metrics) {
		this.metrics = metrics;
		
		int size = metrics.slotCount;
		// One SlotData per slot, so metrics.slotCount must already be set.
		slotData = new SlotData[size];
		for(int i = 0; i < size; i++) {
			slotData[i] = new SlotData();
		}
	}
	
	public void processData(InstantData data) {
		long currentTimeStamp = data.getCurrentTimeStamp();
		
		long timeDiff = currentTimeStamp - metrics.startTimeStamp;
		
		if (timeDiff < 0) {
			timeDiff = 0;
		}

		// With start 0, slotTime 1000 and 5 slots, a timestamp of 7300 gives sample index 7 and
		// ring position 2; timestamps before the start count in sample 0.
		long currentSampleIndex = timeDiff / metrics.slotTime;
		long index = currentSampleIndex % metrics.slotCount;
		
		SlotData sampling = slotData[(int)index];
		sampling.processData(currentSampleIndex, data);
		metrics.slotIndex = currentSampleIndex;
	}
	
	/**
	 * offset is the number of most recent slots to sum, counting the slot that holds now.
	 */
	public void processDataInLast(long now, int offset) {
		long timeDiff = now - metrics.startTimeStamp;
		
		if (timeDiff < 0) {
			timeDiff = 0;
		}
		
		long currentSampleIndex = timeDiff / metrics.slotTime;
		
		int length = slotData.length;
		offset = Math.max(0, offset);
		offset = Math.min(offset, length);
		// Never sum more slots than have elapsed: at sample index 2 at most 3 slots are read,
		// which keeps currentSampleIndex - i non-negative.
		offset = Math.min(offset, (int)(currentSampleIndex + 1));

		// Totals are rebuilt from scratch on each call, so results from an earlier call never
		// carry over.
		reset();
		
		for (int i = 0; i < offset; i++) {
			long index = (currentSampleIndex - i) % metrics.slotCount;
			
			SlotData sampling = slotData[(int)index];
			// Skip slots still holding data from an earlier pass through the ring.
			boolean wanted = (sampling.slotIndex == (currentSampleIndex - i));
			
			if (wanted) {
				if (sampling.maxValue > maxValue) {
					maxValue = sampling.maxValue;
					maxValueTimeStamp = sampling.maxValueTimeStamp;
				}
				
				eventCount += sampling.eventCount;
				totalValue += sampling.totalValue;				
			}
		}
	}
	
	private void reset() {
		eventCount = 0;
		maxValue = 0;
		maxValueTimeStamp = 0;	
		totalValue = 0;	
	}
	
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
}
