/*
 * Holds one exit state's handler type, its event names and its first element; FlowRoot builds
 * these from exit state nodes and matches the names against raised exceptions.
 */
package com.lanrenor.server.xml;

import java.util.ArrayList;
import java.util.List;

public class EventHandler {

	String type;
	List<String> events;
	String firstElement;

	public EventHandler(String type, List<String> events, String firstElement) {
		this.type = type;
		// Copies the given list, so later changes by the caller leave this handler unchanged.
		this.events = new ArrayList<String>();
		this.events.addAll(events);
		this.firstElement = firstElement;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFirstElement() {
		return firstElement;
	}

	public void setFirstElement(String firstElement) {
		this.firstElement = firstElement;
	}

	public String[] getEvents() {
		// Returns a new array, so callers cannot alter the stored list.
		return events.toArray(new String[events.size()]);
	}
}
