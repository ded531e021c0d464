package com.lanrenor.server.xml;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders event entries by their event name.
 */
public class EventEntryComparator implements Comparator<FlowRoot.EventEntry>, Serializable {

    private static final long serialVersionUID = 1L;

	/**
     * @param obj1 The first EventEntry object to compare.
     * 
     * @param obj2 The second EventEntry object to compare.
     * 
     * @return 1, -1 or 0, depending on the comparison of the event names of obj1 and obj2.
     */
	@Override
	public int compare(FlowRoot.EventEntry obj1, FlowRoot.EventEntry obj2) {
		// Case-sensitive lexicographic order, clamped to -1, 0 or 1. For example "java.io*" sorts
		// before "java.lang.Exception" because 'i' < 'l'. A null eventName throws
		// NullPointerException.
		int result = obj1.eventName.compareTo(obj2.eventName);

		if (result > 0) {
			return 1;
		}

		if (result < 0) {
			return -1;
		}

		return 0;

	}
}
