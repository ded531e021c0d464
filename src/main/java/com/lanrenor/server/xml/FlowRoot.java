package com.lanrenor.server.xml;

import com.lanrenor.server.controller.ThrowableException;
import com.lanrenor.server.voiceElement.VxmlEventException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds a flow's exit states, grouped by event type, and picks the exit state to run for a raised
 * event.
 */
public class FlowRoot {
	public final static String VXML_EVENT = "VXML Event";							//$NON-NLS-1$
	public final static String JAVA_EVENT = "Java Exception";						//$NON-NLS-1$
	public final static String CUSTOM_EVENT = "Custom Exception";					//$NON-NLS-1$
	public final static String LOCAL_HOTLINK = "Local Hotlink";					//$NON-NLS-1$

	/**
	 * Return codes of compareEvents: negative makes the entry the new best match, 0 means equal,
	 * positive keeps the current best.
	 */
	private static int bestMatchStringFound = -1;
	private static int noNewBestMatch = 1;
	private static int equalStrings = 0;

	// A map where the key is the name of the <exit_state> XML element and
	// value is a handler class
	Map<String, EventHandler> vxmlHandlers = new HashMap<String, EventHandler>();
	Map<String, EventHandler> javaHandlers = new HashMap<String, EventHandler>();
	Map<String, EventHandler> localHotLinkHandlers = new HashMap<String, EventHandler>();
	Map<String, EventHandler> customHandlers = new HashMap<String, EventHandler>();

	/**
	 * @param name The name of event handler.
	 * 
	 * @param handler The handler event.
	 */
	public void addVxmlHandler(String name, EventHandler handler) {
		vxmlHandlers.put(name, handler);
	}

	/**
	 * @param name The name of java event handler.
	 * 
	 * @param handler The handler event.
	 */
	public void addJavaHandler(String name, EventHandler handler) {
		javaHandlers.put(name, handler);
	}

	public void addLocalHotLinkHandler(String name, EventHandler handler) {
		localHotLinkHandlers.put(name, handler);
	}

	/**
	 * @param name The name of custom event handler.
	 * 
	 * @param handler The handler event.
	 */
	public void addCustomHandler(String name, EventHandler handler) {
		customHandlers.put(name, handler);
	}

	/**
	 * Reads an exit state node and registers its handler by type.
	 * 
	 * @param item the exit state node
	 */
	public void addExitStateToFlowRoot(Node item) {
		Node label;
		String labelValue = null;
		String typeValue = null;
		String eventListValue = null;
		String nextElemValue = null;

		// A missing attribute leaves its value null. A missing type makes addEvent throw
		// NullPointerException. A missing name registers the handler under a null key.
		label = item.getAttributes().getNamedItem("name");
		if (label != null) {
			labelValue = label.getNodeValue();
		}

		label = item.getAttributes().getNamedItem("type");
		if (label != null) {
			typeValue = label.getNodeValue();
		}

		label = item.getAttributes().getNamedItem("eventlist");
		if (label != null) {
			eventListValue = label.getNodeValue();
		}

		NodeList childs = item.getChildNodes();
		// If there are several next_element children, the last one wins. One with no child node
		// gives "".
		for (int j = 0; j < childs.getLength(); j++) {
			Node nxtNode = childs.item(j);
			String nxtNodeLbl = nxtNode.getNodeName();

			if (nxtNodeLbl.equals("next_element")) {
				Node nxtValueNode = nxtNode.getFirstChild();
				nextElemValue = nxtValueNode != null ? nxtValueNode.getNodeValue() : "";
			}
		}
		
		// An empty next_element becomes null, so "no start element" is always null.
		if("".equals(nextElemValue)) {
			nextElemValue = null;
		}
		
		this.addEvent(labelValue, new EventHandler(typeValue, this
				.getEventList(eventListValue), nextElemValue));
	}

	/**
	 * Any type other than the four constants is dropped silently. Reusing a name within one type
	 * replaces the earlier handler.
	 */
	private void addEvent(String stateName, EventHandler eventHandlerObj) {
		if (eventHandlerObj.getType().equals(VXML_EVENT)) {
			this.addVxmlHandler(stateName, eventHandlerObj);
		} else if (eventHandlerObj.getType().equals(JAVA_EVENT)) {
			this.addJavaHandler(stateName, eventHandlerObj);
		} else if (eventHandlerObj.getType().equals(CUSTOM_EVENT)) {
			this.addCustomHandler(stateName, eventHandlerObj);
		} else if (eventHandlerObj.getType().equals(LOCAL_HOTLINK)) {
			this.addLocalHotLinkHandler(stateName, eventHandlerObj);
		}
	}

	/**
	 * @param eventString comma separated event names
	 * 
	 * @return the list of event names
	 */
	private List<String> getEventList(String eventString) {
		List<String> rVal = new ArrayList<String>();
		if (eventString != null && !eventString.isEmpty()) {
			// Splits on commas without trimming: "a, b" yields " b", which never equals "b". Null
			// or "" gives an empty list.
			String[] events = eventString.split(",");
			for (int indx = 0; indx < events.length; indx++) {
				rVal.add(events[indx]);
			}
		}
		return rVal;
	}

	private Map<String, EventHandler> getVxmlEventHandlers() {
		return vxmlHandlers;
	}

	private Map<String, EventHandler> getJavaEventHandlers() {
		return javaHandlers;
	}

	private Map<String, EventHandler> getCustomEventHandlers() {
		return customHandlers;
	}

	/**
	 * @param eventType the event type
	 * 
	 * @param exception the exception raised
	 * 
	 * @return whether any handler of the event type matches the exception
	 * @throws Exception
	 */
	public boolean hasEventHandler(String eventType, Throwable exception)
			throws Exception {
		Map<String, EventHandler> handlers = null;

		// Local Hotlink handlers are not searched, so that type always returns false here.
		if (eventType.equals(VXML_EVENT)) {
			handlers = this.getVxmlEventHandlers();
		} else if (eventType.equals(JAVA_EVENT)) {
			handlers = this.getJavaEventHandlers();
		} else if (eventType.equals(CUSTOM_EVENT)) {
			handlers = this.getCustomEventHandlers();
		}

		if (handlers == null) {
			return false;
		}

		Iterator<Map.Entry<String, EventHandler>> it = handlers.entrySet()
				.iterator();
		while (it.hasNext()) {
			Map.Entry<String, EventHandler> entry = it.next();
			EventHandler handler = entry.getValue();
			String[] events = handler.getEvents();

			for (int indx = 0; indx < events.length; indx++) {

				String event = events[indx];
				if (checkForMatchingEvents(event, eventType, exception)) {
					return true;
				}

			}
		}

		return false;

	}

	/**
	 * @param eventName the configured event name
	 * 
	 * @param eventType the event type
	 * 
	 * @param exception the exception raised
	 * 
	 * @return whether the event name matches the exception
	 * @throws Exception
	 */
	private boolean checkForMatchingEvents(String eventName, String eventType,
			Throwable exception) throws Exception {
		boolean hasMatch = false;
		String expEventName = "";

		// The name to match depends on the exception: the VXML event name (only under the VXML
		// type), then the ThrowableException code, else the class name.
		if (exception instanceof VxmlEventException
				&& eventType.equals(VXML_EVENT)) {
			VxmlEventException vxmlEx = (VxmlEventException) exception;
			expEventName = vxmlEx.getEventName();
		} else if (exception instanceof ThrowableException) {
			ThrowableException tEx = (ThrowableException) exception;
			expEventName = tEx.getCode();
		} else {
			expEventName = exception.getClass().getName();
		}

		hasMatch = checkForMatch(eventName, expEventName);

		// For Java events, a configured superclass also matches: "java.io.IOException" catches
		// java.io.FileNotFoundException.
		if (!hasMatch && eventType.equals(JAVA_EVENT)) {
			hasMatch = matchReflection(eventName, exception);
		}
		// ".", "*" and "*.*" match any event. A bare "*" already matches in checkForMatch, because
		// every name starts with "".
		if (!hasMatch && (eventName.equals(".") || eventName.equals("*") || eventName.equals("*.*"))) {
			hasMatch = true;
		}

		return hasMatch;
	}

	/**
	 * @param eventName the configured event name
	 * 
	 * @param expEventName the event name of the exception
	 * 
	 * @return whether the names match
	 */
	private boolean checkForMatch(String eventName, String expEventName) {
		boolean hasMatch = false;
		String subStr2 = expEventName;

		// eventName can be like java.lang.IO*
		if (eventName.endsWith("*")) {
			String subStr1 = eventName.substring(0, eventName.length() - 1);
			if (subStr2.endsWith("*")) {
				subStr2 = subStr2.substring(0, subStr2.length() - 1);
				if (subStr2.equals(subStr1) || subStr2.startsWith(subStr1)) {
					hasMatch = true;
				}
			} else if (subStr2.equals(subStr1) || subStr2.startsWith(subStr1)) {
				hasMatch = true;
			}
		} else {
			// eventName does not contain *
			hasMatch = checkForSameEvent(eventName, expEventName);
		}

		return hasMatch;
	}

	/**
	 * @param eventName the configured event name
	 * 
	 * @param expEventName the event name of the exception
	 * 
	 * @return whether the names are the same
	 */
	private boolean checkForSameEvent(String eventName, String expEventName) {
		boolean hasMatch = false;
		String subStr2 = expEventName;
		String subStr1 = eventName;

		// Exact comparison; a trailing * on the raised name is ignored.
		if (expEventName.endsWith("*")) {
			subStr2 = expEventName.substring(0, expEventName.length() - 1);
			if (subStr2.equals(subStr1)) {
				hasMatch = true;
			}
		} else if (subStr2.equals(subStr1)) {
			hasMatch = true;
		}

		return hasMatch;
	}

	/**
	 * @param eventName the configured event name
	 * 
	 * @param exception the exception raised
	 * 
	 * @return whether the exception class is assignable to the named class
	 */
	private boolean matchReflection(String eventName, Throwable exception) {
		String eventName1 = exception.getClass().getName();
		boolean hasMatch = false;

		// Class.forName cannot resolve wildcard names. A name it cannot find simply does not
		// match.
		if (eventName.endsWith("*")) {
			// none of the reflective ways work on wildcards
			return hasMatch;
		}

		if (eventName1.endsWith("*")) {
			// none of the reflective ways work on wildcards
			return hasMatch;
		}

		try {
			Class<?> baseClass = Class.forName(eventName);
			Class<?> derivedClass = Class.forName(eventName1);
			if (baseClass.isAssignableFrom(derivedClass)) {
				hasMatch = true;
			}
		} catch (ClassNotFoundException cnfe) {
			// exception thrown means class is not found
		}

		return hasMatch;
	}

	/**
	 * @param eventType the event type
	 * 
	 * @param exception the exception raised
	 * 
	 * @return the first element of the matching exit state
	 * @throws Exception
	 */
	public String getExceptionStartElement(String eventType, Throwable exception)
			throws Exception {
		String exitName = "";
		boolean check = false;
		Map<String, EventHandler> handlers = null;

		// Throws for any type other than VXML, Java or Custom, including Local Hotlink.
		handlers = this.findHandler(eventType, exception);
		Iterator<Map.Entry<String, EventHandler>> it = handlers.entrySet()
				.iterator();

		List<EventEntry> matchingHandlers = new ArrayList<EventEntry>();

		while (it.hasNext()) {
			Map.Entry<String, EventHandler> entry = it.next();
			String exitState = entry.getKey();
			EventHandler handler = entry.getValue();
			String[] events = handler.getEvents();

			for (int indx = 0; indx < events.length; indx++) {

				String event = events[indx];

				if (checkForMatchingEvents(event, eventType, exception)) {
					matchingHandlers.add(new EventEntry(event, exitState));
				}
			}
		}

		// for a java exception, a perfect match on the exception class wins
		// over the longest match
		if (eventType.equals(JAVA_EVENT)) {

			Iterator<EventEntry> itCheck = matchingHandlers.iterator();

			while (itCheck.hasNext()) {
				EventEntry entry = itCheck.next();
				
				if(entry.eventName.equals(exception.getClass().getName())) {
					exitName = entry.exitState;
					check = true;
				}		
			
			}

		}

		if (!check) {
			exitName = getBestMatchingHandler(matchingHandlers);
		}

		// no exit state has a matching rule
		if (exitName.isEmpty()) {
			throw new ExitStateNotFoundException("Exit state not found for event type: " + eventType
					+ " and Event Name : " + exception.getClass().getName());

		}

		EventHandler eventHandler = handlers.get(exitName);
		if (eventHandler == null) {
			throw new ExitStateNotFoundException("Event Handler not found for event type: " + eventType
					+ " and Event Name : " + exception.getClass().getName());
		}
		//get the element and return;
		exitName = eventHandler.getFirstElement();

		return exitName;
	}

	/**
	 * @param eventType the event type
	 * 
	 * @param exception the exception raised
	 * 
	 * @return the handler map of the event type
	 * @throws ExitStateNotFoundException
	 */
	public Map<String, EventHandler> findHandler(String eventType,
			Throwable exception) throws ExitStateNotFoundException {

		Map<String, EventHandler> handlers = null;

		if (eventType.equals(VXML_EVENT)) {
			handlers = this.getVxmlEventHandlers();
		} else if (eventType.equals(JAVA_EVENT)) {
			handlers = this.getJavaEventHandlers();
		} else if (eventType.equals(CUSTOM_EVENT)) {
			handlers = this.getCustomEventHandlers();
		}
		if (handlers == null) {
			throw new ExitStateNotFoundException(
					"Event Handler Map not found for event type: " + eventType
							+ " and Event Name : "
							+ exception.getClass().getName());

		}
		return handlers;

	}

	/**
	 * @param matchingHandlers the matching event entries
	 * 
	 * @return the exit state of the best match, or an empty string
	 */
	public String getBestMatchingHandler(List<EventEntry> matchingHandlers) {

		String exitStateName = "";
		EventEntry bestMatch = null;

		if (matchingHandlers.size() == 0) {
			return exitStateName;
		}

		List<EventEntry> entryList = new ArrayList<EventEntry>();
		entryList.addAll(matchingHandlers);

		Iterator<EventEntry> it = entryList.iterator();

		while (it.hasNext()) {

			EventEntry entry = it.next();

			// skip a java.lang.Exception entry when more entries follow
			if (entry.eventName.equals("java.lang.Exception")
					&& (matchingHandlers.size() > 1 && it.hasNext())) {
				entry = it.next();
			}

			if (bestMatch == null) {
				bestMatch = entry;
			} else if (compareEvents(bestMatch.eventName, entry.eventName) < 0) {
				bestMatch = entry;
			}
		}

		if (bestMatch != null) {
			exitStateName = bestMatch.exitState;
		}

		return exitStateName;
	}

	/**
	 * @param bestMatch the current best matching event name
	 * 
	 * @param entryString the event name to compare
	 * 
	 * @return a negative value if entryString is a better match
	 */
	private int compareEvents(String bestMatch, String entryString) {
		String firstString = "";
		String secondString = entryString;

		// A catch-all best match ("*", ".", "*.*") loses to any entry that follows, even another
		// catch-all.
		if (bestMatch.startsWith("*") || bestMatch.startsWith(".")) {
			return bestMatchStringFound;
		}

		// The longer prefix wins. Best "java.*" vs entry "java.io*": "java.io" starts with
		// "java.", so -1 and the entry wins. The reverse order gives 1.
		if (bestMatch.endsWith("*")) {
			firstString = bestMatch.substring(0, bestMatch.length() - 1);
			if (entryString.endsWith("*")) {
				secondString = entryString.substring(0,
						entryString.length() - 1);
			}

			if (secondString.equals(firstString)) {
				// strings are equal
				return equalStrings;

			} else if (secondString.startsWith(firstString)) {
				// best match found
				return bestMatchStringFound;

			} else if (firstString.startsWith(secondString)) {
				// not a better match
				return noNewBestMatch;
			}
		}

		// an exact class name beats an exact name of one of its ancestors
		if (!bestMatch.endsWith("*") && !entryString.endsWith("*")
				&& !bestMatch.equals(entryString)) {
			try {
				if (Class.forName(bestMatch).isAssignableFrom(
						Class.forName(entryString))) {
					return bestMatchStringFound;
				}
			} catch (ClassNotFoundException cnfe) {
				// exception thrown means class is not found
			}
		}

		return noNewBestMatch;
	}

	/**
	 * One matching configured event name paired with the exit state that declared it.
	 */
	static class EventEntry {
		String exitState;
		String eventName;

		/**
		 * @param event the event name
		 * 
		 * @param exName the exit state name
		 */
		public EventEntry(String event, String exName) {
			eventName = event;
			exitState = exName;
		}

	}
}
