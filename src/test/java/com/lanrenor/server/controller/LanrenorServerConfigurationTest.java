/*
 * Exercises LanrenorServerConfiguration directly, without the web server: each test gets a fresh
 * temporary home made from the sample home plus the LscTest application, and DirectoryStructure is
 * pointed at it before any deploy. initialize deploys or reloads the application and returns true
 * when it loaded with errors; get(APP) gives the active revision, while get(session) and
 * getBySessionId give the revision a session is bound to. newSession builds a proxy HttpSession
 * that fires binding events, so invalidating it takes the call off its revision's instance count.
 * RecordingAction records element initializations, and every test ends with destroy so no revision
 * outlives it.
 */
package com.lanrenor.server.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.TestServer;
import com.lanrenor.server.session.ActionElementData;
import com.lanrenor.server.voiceElement.ActionElementBase;
import com.lanrenor.server.xml.CallFlow;
import com.lanrenor.server.xml.LanrenorErrorHandler;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Deploys, updates and releases the test application (src/test/resources/.../LscTest)
 * in a copy of the sample server home.
 */
public class LanrenorServerConfigurationTest {

	/**
	 * The folder name under applications and the name the application is deployed under.
	 */
	private static final String APP = "LscTest";

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private File home;

	/**
	 * An action element that records each initialization: "subflow@application".
	 */
	public static class RecordingAction extends ActionElementBase {

		/**
		 * Static and shared by every instance; createHome clears it, and the synchronized list
		 * keeps additions made from any thread.
		 */
		static final List<String> inits = Collections.synchronizedList(new ArrayList<String>());

		@Override
		public void init(CallFlow callFlow, DirectoryStructure dstruct,
				String appName, LanrenorErrorHandler handler, String defaultLanguage) throws LanrenorException {
			// The entry is added before the base init, so it is kept even if that init throws. The
			// main flow has an empty subflow name, which gives "@LscTest"; Sub gives
			// "Sub@LscTest".
			inits.add(callFlow.getSubflowName() + "@" + appName);
			super.init(callFlow, dstruct, appName, handler, defaultLanguage);
		}

		/**
		 * Does nothing; only the initialization matters to these tests.
		 */
		@Override
		public void doAction(String name, ActionElementData actionData) {
		}
	}

	@Before
	public void createHome() throws Exception {
		home = temp.newFolder("home");
		// The sample home is copied first, then the test application into applications/LscTest,
		// and only then is DirectoryStructure pointed at this home.
		TestServer.copy(Paths.get("src/main/home"), home.toPath());
		TestServer.copy(Paths.get("src/test/resources/com/lanrenor/server/controller/LscTest"),
				home.toPath().resolve("applications").resolve(APP));
		DirectoryStructure.initialize(home.getPath());
		// Cleared so each test sees only the initializations of its own deploys.
		RecordingAction.inits.clear();
	}

	@After
	public void release() {
		// Runs after every test, including failed ones, so the static registry starts empty for
		// the next.
		LanrenorServerConfiguration.destroy(APP);
	}

	/**
	 * Overwrites a file given relative to the application folder, e.g.
	 * "data/application/callflow.xml".
	 */
	private void write(String relativePath, String content) throws IOException {
		Files.write(new File(home, "applications/" + APP + "/" + relativePath).toPath(),
				content.getBytes(StandardCharsets.UTF_8));
	}

	/*
	 * A session that notifies its binding listeners, as a servlet container does.
	 */
	private static HttpSession newSession(final String id) {
		final Map<String, Object> attributes = new HashMap<String, Object>();
		// The one-element array lets the handler refer to the proxy still being built; it is the
		// event source and the target of removeAttribute during invalidate.
		final HttpSession[] self = new HttpSession[1];
		self[0] = (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(),
				new Class<?>[] { HttpSession.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getId":
						return id;
					case "getAttribute":
						return attributes.get(args[0]);
					case "setAttribute": {
						Object old = attributes.put((String) args[0], args[1]);
						// A new value is told it is bound, and the replaced value that it is
						// unbound; setting the same object again fires neither event.
						if (args[1] != old && args[1] instanceof HttpSessionBindingListener)
							((HttpSessionBindingListener) args[1]).valueBound(
									new HttpSessionBindingEvent(self[0], (String) args[0], args[1]));
						if (old != args[1] && old instanceof HttpSessionBindingListener)
							((HttpSessionBindingListener) old).valueUnbound(
									new HttpSessionBindingEvent(self[0], (String) args[0], old));
						return null;
					}
					case "removeAttribute": {
						Object old = attributes.remove(args[0]);
						// Fires valueUnbound only when a value was stored under the name.
						if (old instanceof HttpSessionBindingListener)
							((HttpSessionBindingListener) old).valueUnbound(
									new HttpSessionBindingEvent(self[0], (String) args[0], old));
						return null;
					}
					case "invalidate":
						// Iterates over a copy of the names because removeAttribute changes the
						// map; invalidate reaches each listener through the same unbinding path.
						for (String name : new ArrayList<String>(attributes.keySet()))
							self[0].removeAttribute(name);
						return null;
					// Identity hashCode and equals let the proxy serve as a map key; any other
					// method returns null.
					case "hashCode":
						return System.identityHashCode(proxy);
					case "equals":
						return proxy == args[0];
					default:
						return null;
					}
				});
		return self[0];
	}

	@Test
	public void deployLoadsTheCallFlowsAndInitializesEachElementClassOncePerFlow() throws Exception {
		// false: the application loaded without errors.
		assertFalse(LanrenorServerConfiguration.initialize(APP, 1));

		LanrenorServerConfiguration config = LanrenorServerConfiguration.get(APP);
		assertNotNull(config);
		assertTrue(config.getActive());
		// Both null and "" select the main flow, as the check on CallSub shows.
		assertEquals("Start", config.getCallFlow(null).getFirstElement());
		assertEquals("SubStart", config.getCallFlow("Sub").getFirstElement());
		assertEquals("com.lanrenor.server.voiceElement.SubflowCallElement",
				config.getCallFlow("").getElementClass("CallSub"));

		// Start and Finish share one instance in the main flow; Work has its own in Sub
		List<String> inits = new ArrayList<String>(RecordingAction.inits);
		// A copy is sorted so the shared list is left as it is; flows may initialize in any order.
		Collections.sort(inits);
		assertEquals("[@LscTest, Sub@LscTest]", inits.toString());
		assertTrue(LanrenorServerConfiguration.getAllAppHandles().contains(config));
	}

	@Test
	public void updateKeepsOpenSessionsOnTheOldRevisionAndSendsNewOnesToTheNewOne() throws Exception {
		LanrenorServerConfiguration.initialize(APP, 1);
		LanrenorServerConfiguration first = LanrenorServerConfiguration.get(APP);
		HttpSession oldCall = newSession("old-call");
		// After binding and registering the session as a real call would, the first revision
		// counts one instance.
		first.setInSession(oldCall);
		first.addActiveSession(oldCall);

		// Reloading while a call is open builds a new revision object; the old one goes inactive
		// but stays reachable from its session.
		assertFalse(LanrenorServerConfiguration.initialize(APP, 0));
		LanrenorServerConfiguration second = LanrenorServerConfiguration.get(APP);
		assertNotSame(first, second);
		assertFalse(first.getActive());
		assertTrue(second.getActive());
		assertSame(first, LanrenorServerConfiguration.get(oldCall));
		assertSame(first, LanrenorServerConfiguration.getBySessionId("old-call"));
		assertEquals(1, first.getInstanceCounter().getInstanceCount());

		HttpSession newCall = newSession("new-call");
		LanrenorServerConfiguration.get(APP).setInSession(newCall);
		LanrenorServerConfiguration.get(APP).addActiveSession(newCall);
		assertSame(second, LanrenorServerConfiguration.get(newCall));
		// Counts callers across every revision: one on the old, one on the new.
		assertEquals(2, LanrenorServerConfiguration.getActiveCallerCountForAllRevisions(APP));

		// Invalidation unbinds the configuration from the session, which takes the call off the
		// first revision: count 0, and its id no longer resolves.
		oldCall.invalidate();
		assertEquals(0, first.getInstanceCounter().getInstanceCount());
		assertNull(LanrenorServerConfiguration.getBySessionId("old-call"));
		assertEquals(1, LanrenorServerConfiguration.getActiveCallerCountForAllRevisions(APP));
		assertSame(second, LanrenorServerConfiguration.get(newCall));
		// Ends the second call too, so no session is left bound after the test.
		newCall.invalidate();
	}

	@Test
	public void releaseRemovesTheApplicationWhileItsLastSessionKeepsItsRevision() throws Exception {
		LanrenorServerConfiguration.initialize(APP, 1);
		LanrenorServerConfiguration config = LanrenorServerConfiguration.get(APP);
		HttpSession call = newSession("last-call");
		config.setInSession(call);
		config.addActiveSession(call);

		// Destroyed with a call still open: the name lookup and handle list drop the application,
		// but the session keeps its revision and is still counted.
		LanrenorServerConfiguration.destroy(APP);
		assertNull(LanrenorServerConfiguration.get(APP));
		assertFalse(LanrenorServerConfiguration.getAllAppHandles().contains(config));
		assertFalse(config.getActive());
		assertSame(config, LanrenorServerConfiguration.get(call));
		assertEquals(1, LanrenorServerConfiguration.getActiveCallerCountForAllRevisions(APP));

		call.invalidate();
		assertNull(LanrenorServerConfiguration.getBySessionId("last-call"));
		assertEquals(0, LanrenorServerConfiguration.getActiveCallerCountForAllRevisions(APP));
	}

	@Test
	public void aCallFlowNamingAMissingClassFailsTheDeployWithTheReason() throws Exception {
		// A call flow whose only element names a class that is not on the classpath.
		write("data/application/callflow.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE call_flow SYSTEM \"../../../../dtds/Callflow.dtd\">\n"
				+ "<call_flow first_element=\"Start\">\n"
				+ "\t<element_def name=\"Start\">\n"
				+ "\t\t<action class=\"com.lanrenor.test.NoSuchAction\"/>\n"
				+ "\t</element_def>\n"
				+ "</call_flow>\n");
		try {
			LanrenorServerConfiguration.initialize(APP, 1);
			fail("the deploy should have failed");
		} catch (LanrenorException e) {
			// The reason must quote both the class name and the element that uses it.
			assertTrue(e.getMessage(), e.getMessage().contains("'com.lanrenor.test.NoSuchAction'"));
			assertTrue(e.getMessage(), e.getMessage().contains("'Start'"));
			assertTrue(e.getMessage(), e.getMessage().contains("could not be found"));
		}
		// A failed first deploy registers nothing.
		assertNull(LanrenorServerConfiguration.get(APP));
	}

	@Test
	public void aFailedUpdateLeavesTheLoadedRevisionInUse() throws Exception {
		LanrenorServerConfiguration.initialize(APP, 1);
		LanrenorServerConfiguration loaded = LanrenorServerConfiguration.get(APP);
		// A call flow with no DOCTYPE, which the reload refuses.
		write("data/application/callflow.xml", "<call_flow first_element=\"Start\"/>");

		try {
			LanrenorServerConfiguration.initialize(APP, 0);
			fail("a call flow without its DTD should be refused");
		} catch (LanrenorException e) {
			// expected
		}
		// The revision loaded before stays the same object and stays active.
		assertSame(loaded, LanrenorServerConfiguration.get(APP));
		assertTrue(loaded.getActive());
	}

	@Test
	public void aLoggerThatCannotStartLoadsTheApplicationWithErrors() throws Exception {
		String settings = new String(Files.readAllBytes(
				new File(home, "applications/" + APP + "/data/application/settings.xml").toPath()),
				StandardCharsets.UTF_8);
		// Adds a logger whose class does not exist, before the first deploy.
		write("data/application/settings.xml", settings.replace("</application>",
				"\t<loggers>\n\t\t<logger_instance name=\"Missing\" class=\"com.lanrenor.test.NoSuchLogger\"/>\n"
						+ "\t</loggers>\n</application>"));

		// true: loaded with errors; the application is still registered, with no logger.
		assertTrue(LanrenorServerConfiguration.initialize(APP, 1));
		LanrenorServerConfiguration config = LanrenorServerConfiguration.get(APP);
		assertNotNull(config);
		assertTrue(config.getLoggers().isEmpty());
	}
}
