/*
 * Checks that element data handed to the event factory reaches debugger observers only while debug
 * mode is on. An observer on the debug event observable collects each ElementDataDebugEvent it is
 * given. The observer is registered before each test and removed after it. Debug mode is switched
 * off again, so later tests start outside it.
 */
package com.lanrenor.server.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrenor.server.debugger.event.ElementDataDebugEvent;
import com.lanrenor.server.debugger.util.DebugEventObservable;
import com.lanrenor.server.debugger.util.Observable;
import com.lanrenor.server.debugger.util.Observer;
import com.lanrenor.server.session.ControllerData;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The debugger receives the debug events of a call only in debug mode.
 */
public class EventFactoryDebugTest {

	/**
	 * A copy-on-write list, so events can be added and read from different threads.
	 */
	private final List<ElementDataDebugEvent> received = new CopyOnWriteArrayList<ElementDataDebugEvent>();

	private final Observer<ElementDataDebugEvent> observer = new Observer<ElementDataDebugEvent>() {
		@Override
		public void update(Observable<? super ElementDataDebugEvent> subject, ElementDataDebugEvent event) {
			received.add(event);
		}

		@Override
		public String getID() {
			return ElementDataDebugEvent.class.getName();
		}
	};

	@Before
	public void registerObserver() {
		DebugEventObservable.getInstance().addObserver(observer);
	}

	@After
	public void unregisterObserver() {
		DebugEventObservable.getInstance().removeObserver(observer);
		EventFactory.setDebugMode(false);
	}

	@Test
	public void inDebugModeElementDataReachesTheDebugger() {
		EventFactory.setDebugMode(true);

		// One data item: name exitState, value toSub, type code 0. The event must carry the three
		// lists unchanged.
		EventFactory.handleElementData(new ControllerData(), "Route",
				Arrays.asList("exitState"), Arrays.asList("toSub"), Arrays.asList(Integer.valueOf(0)));

		assertEquals(1, received.size());
		ElementDataDebugEvent event = received.get(0);
		assertEquals("Route", event.getCurrentElement());
		assertEquals(Arrays.asList("exitState"), event.getDataNames());
		assertEquals(Arrays.asList("toSub"), event.getDataValues());
		assertEquals(Arrays.asList(Integer.valueOf(0)), event.getDataTypes());
	}

	@Test
	public void outsideDebugModeElementDataDoesNotReachTheDebugger() {
		EventFactory.setDebugMode(false);

		EventFactory.handleElementData(new ControllerData(), "Route",
				Arrays.asList("exitState"), Arrays.asList("toSub"), Arrays.asList(Integer.valueOf(0)));

		assertTrue(received.isEmpty());
	}
}
