/*
 * Deploys the sample application once into a temporary copy of the server home and adds a
 * recording logger to the application's logger map. It then checks that events raised through
 * EventFactory and ControllerData reach that logger and the management observers. Logger delivery
 * is checked by polling the recorder until a deadline. Observer notifications are checked right
 * after the raising call returns, so the tests expect them before that call returns. Setup runs in
 * order: directory structure, global configuration, gateway stub, application configuration, then
 * the logger. Teardown removes the logger and destroys the application. The sessions used are
 * in-memory proxies.
 */
package com.lanrenor.server.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.lanrenor.core.vfc.StubGatewayAdapter;
import com.lanrenor.server.TestServer;
import com.lanrenor.server.controller.DirectoryStructure;
import com.lanrenor.server.controller.GlobalConfigLoader;
import com.lanrenor.server.controller.LanrenorServerConfiguration;
import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.logger.events.ApplicationAdminEvent;
import com.lanrenor.server.logger.events.ApplicationEvent;
import com.lanrenor.server.logger.events.CustomEvent;
import com.lanrenor.server.logger.events.IEventIDs;
import com.lanrenor.server.management.ApplicationEventActivityManager;
import com.lanrenor.server.management.ApplicationEventAdminManager;
import com.lanrenor.server.management.event.ManagementApplicationAdminEvent;
import com.lanrenor.server.management.event.ManagementHttpResponseTimeEvent;
import com.lanrenor.server.session.ControllerData;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.http.HttpSession;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Events reach the application loggers that listen for them, through the
 * LoggerManager, with the sample application deployed in a copy of the
 * server home.
 */
public class EventFactoryLoggerTest {

	private static final String APP = "HelloWorld";

	/**
	 * This is the key under which the recorder sits in the logger map, and the key teardown
	 * removes.
	 */
	private static final String LOGGER_NAME = "EventFactoryTestRecorder";

	/**
	 * Upper bound for each wait. Checks repeat every 20 ms until then.
	 */
	private static final long WAIT_MILLIS = 10000L;

	/**
	 * As a class rule, the folder exists before the setup method runs and is deleted after the
	 * class teardown.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static LanrenorServerConfiguration config;

	private static RecordingLogger recorder;

	/**
	 * An application logger that keeps every event it is given.
	 */
	static class RecordingLogger extends ApplicationLoggerBase {

		/**
		 * The test thread iterates this list while log may still be appending. A copy-on-write
		 * list lets that iteration run without ConcurrentModificationException.
		 */
		final List<ApplicationEvent> logged = new CopyOnWriteArrayList<ApplicationEvent>();

		private final String[] eventIDs;

		RecordingLogger(String... eventIDs) {
			this.eventIDs = eventIDs;
		}

		@Override
		public void initialize(File configurationFile, LoggerApplicationAPI api) {
			// The inherited listen set receives exactly the IDs passed to the constructor, so the
			// recorder gets only admin and custom events.
			Collections.addAll(eventsToListenFor, eventIDs);
		}

		@Override
		public void log(ApplicationEvent event) {
			logged.add(event);
		}

		@Override
		public void destroy(LoggerApplicationAPI api) {
		}
	}

	@BeforeClass
	public static void deploySampleApplication() throws Exception {
		File home = tmp.newFolder("home");
		// Tests run against a copy, so the built home under target is left unchanged.
		TestServer.copy(new File("target/home").toPath(), home.toPath());

		DirectoryStructure.initialize(home.getAbsolutePath());
		GlobalConfigLoader.setGlobalConfiguration(DirectoryStructure.getInstance().getGlobalConfigFile());
		StubGatewayAdapter.load();
		LanrenorServerConfiguration.initialize(APP, 1);
		config = LanrenorServerConfiguration.get(APP);
		assertNotNull(config);

		// call events of one call reach this logger in the order they were raised
		recorder = new RecordingLogger(IEventIDs.APPLICATION_ADMINISTRATION_EVENT_ID, IEventIDs.CUSTOM_EVENT_ID);
		// The recorder is put into the logger map only after init has run.
		recorder.init(LOGGER_NAME, true, null, APP, new LoggerApplicationAPI(config, LOGGER_NAME));
		config.getLoggers().put(LOGGER_NAME, recorder);
	}

	@AfterClass
	public static void releaseSampleApplication() {
		// config stays null if setup failed before assignment. In that case there is no logger to
		// remove and no application to destroy.
		if (config != null) {
			config.getLoggers().remove(LOGGER_NAME);
			LanrenorServerConfiguration.destroy(APP);
		}
	}

	@Test
	public void adminActionReachesListeningApplicationLoggerAndAdminObservers() {
		final List<Object> notified = new CopyOnWriteArrayList<Object>();
		Observer observer = new Observer() {
			@Override
			public void update(Observable o, Object arg) {
				notified.add(arg);
			}
		};
		ApplicationEventAdminManager.getInstance().addObserver(observer);
		try {
			// Suspend and success are passed as the admin action and its result.
			EventFactory.handleAdmin(APP, ApplicationAdminEvent.APPLICATION_SUSPEND, ApplicationAdminEvent.SUCCESS);
		}
		finally {
			// The observer is removed in finally, so the shared manager does not go on notifying
			// it in later tests.
			ApplicationEventAdminManager.getInstance().deleteObserver(observer);
		}

		// Exactly one notification has arrived by the time handleAdmin returns.
		assertEquals(1, notified.size());
		ManagementApplicationAdminEvent management = (ManagementApplicationAdminEvent) notified.get(0);
		assertEquals(APP, management.getApplicationName());
		assertEquals(ApplicationAdminEvent.APPLICATION_SUSPEND, management.getActivityType());
		assertEquals(ApplicationAdminEvent.SUCCESS, management.getResult());

		// The logger copy of the same action may arrive later, so it is awaited.
		ApplicationAdminEvent logged = awaitAdminEvent(ApplicationAdminEvent.APPLICATION_SUSPEND);
		assertEquals(APP, logged.getApplicationName());
		assertEquals(ApplicationAdminEvent.SUCCESS, logged.getResult());
	}

	@Test
	public void cachedCustomEventWaitsInTheCallUntilTheLogEventsArePurged() throws Exception {
		HttpSession session = newSession("event-factory-test-session");
		ControllerData cd = new ControllerData(config.getSettings(), "5551234567", "1000", null, null, APP,
				null, "event-factory-test-call", null, null, session);
		// The session is set on the configuration and registered as active before the call logs
		// anything.
		config.setInSession(session);
		config.addActiveSession(session);

		// The third argument true holds this entry back in the call. The false on the next line
		// sends its entry at once.
		cd.addToLog("cached", "held back", true);
		cd.addToLog("marker", "sent at once", false);

		// the recorder gets the events of this call in the order they were queued
		CustomEvent marker = awaitCustomEvent("marker");
		// Events of a call arrive in queue order, so if the cached entry had been sent it would
		// already be present once the marker has arrived.
		assertFalse("the cached entry reached the logger before the purge", wasLogged("cached"));

		// The purge reports the one entry it released. A second purge finds nothing left and
		// returns 0.
		assertEquals(1, cd.purgeLogEvents());
		CustomEvent cached = awaitCustomEvent("cached");
		assertEquals("held back", cached.getValue());
		// The cached entry was added before the marker, so its timestamp must not be later than
		// the marker's.
		assertFalse("the cached entry must keep the time it was added",
				cached.getTimestamp().after(marker.getTimestamp()));
		assertEquals(0, cd.purgeLogEvents());
	}

	@Test
	public void httpResponseReachesActivityObserversUnderItsOwnID() {
		final List<Object> notified = new CopyOnWriteArrayList<Object>();
		Observer observer = (o, arg) -> notified.add(arg);
		ControllerData cd = new ControllerData(config.getSettings(), "5551234567", "1000", null, null, APP,
				null, "event-factory-response-call", null, null, newSession("event-factory-response-session"));
		ApplicationEventActivityManager.getInstance().addObserver(observer);
		try {
			// The elapsed value 7 passed here should come back unchanged from the management
			// event.
			EventFactory.handleHttpResponse(cd, "UTF-8", Locale.US, new StringBuffer("<vxml/>"), 7);
		}
		finally {
			ApplicationEventActivityManager.getInstance().deleteObserver(observer);
		}

		assertEquals(1, notified.size());
		ManagementHttpResponseTimeEvent response = (ManagementHttpResponseTimeEvent) notified.get(0);
		assertEquals(IEventIDs.HTTP_RESPONSE_EVENT_ID, response.getID());
		assertEquals(7, response.getElapsedTime());
	}

	/**
	 * Scans the recorder every 20 ms and returns the first admin event with the given activity
	 * type. The ID is checked before the cast, so the cast applies only to admin events.
	 */
	private static ApplicationAdminEvent awaitAdminEvent(int activityType) {
		long deadline = System.currentTimeMillis() + WAIT_MILLIS;
		while (System.currentTimeMillis() < deadline) {
			for (ApplicationEvent event : recorder.logged) {
				if (IEventIDs.APPLICATION_ADMINISTRATION_EVENT_ID.equals(event.getID())
						&& ((ApplicationAdminEvent) event).getActivityType() == activityType) {
					return (ApplicationAdminEvent) event;
				}
			}
			pause();
		}
		// fail throws, so the null return is never reached.
		fail("the logger did not receive the admin event " + activityType);
		return null;
	}

	/**
	 * Returns the first custom event in arrival order with the given name, or fails once
	 * WAIT_MILLIS has passed.
	 */
	private static CustomEvent awaitCustomEvent(String name) {
		long deadline = System.currentTimeMillis() + WAIT_MILLIS;
		while (System.currentTimeMillis() < deadline) {
			CustomEvent event = findCustomEvent(name);
			if (event != null) {
				return event;
			}
			pause();
		}
		fail("the logger did not receive the custom event " + name);
		return null;
	}

	/**
	 * Checks once without waiting, so it reflects only what has arrived so far.
	 */
	private static boolean wasLogged(String name) {
		return findCustomEvent(name) != null;
	}

	private static CustomEvent findCustomEvent(String name) {
		for (ApplicationEvent event : recorder.logged) {
			// The instanceof check is needed because the recorder also holds admin events.
			if (event instanceof CustomEvent && name.equals(((CustomEvent) event).getName())) {
				return (CustomEvent) event;
			}
		}
		return null;
	}

	private static void pause() {
		try {
			Thread.sleep(20L);
		}
		catch (InterruptedException e) {
			// Restores the interrupt status instead of throwing, and the caller's loop carries on
			// until its deadline.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * A session kept in memory, holding its attributes in a map.
	 */
	private static HttpSession newSession(final String id) {
		// Attributes live in this map for the life of the proxy and are not shared between
		// sessions.
		final Map<String, Object> attributes = new ConcurrentHashMap<String, Object>();
		return (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(),
				new Class<?>[] { HttpSession.class }, (proxy, method, args) -> {
					switch (method.getName()) {
						case "getId":
							return id;
						case "getAttribute":
							return attributes.get((String) args[0]);
						case "setAttribute":
							// Setting an attribute to null removes it, as HttpSession defines.
							if (args[1] == null) {
								attributes.remove((String) args[0]);
							}
							else {
								attributes.put((String) args[0], args[1]);
							}
							return null;
						case "removeAttribute":
							attributes.remove((String) args[0]);
							return null;
						case "getAttributeNames":
							return Collections.enumeration(attributes.keySet());
						case "hashCode":
							// Identity-based hashCode and equals keep each proxy distinct when it
							// is used as a key or stored in a collection.
							return Integer.valueOf(System.identityHashCode(proxy));
						case "equals":
							return Boolean.valueOf(proxy == args[0]);
						case "toString":
							return "session " + id;
						default:
							// Returning null for a primitive return type from an invocation
							// handler throws NullPointerException, so unhandled methods answer 0,
							// 0L or false instead.
							Class<?> type = method.getReturnType();
							if (type == long.class) {
								return Long.valueOf(0L);
							}
							if (type == int.class) {
								return Integer.valueOf(0);
							}
							if (type == boolean.class) {
								return Boolean.FALSE;
							}
							return null;
					}
				});
	}
}
