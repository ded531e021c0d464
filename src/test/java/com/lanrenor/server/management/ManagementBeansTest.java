/*
 * Reaches the server's management beans through the platform MBean server of the running test
 * server. Object names are built from a fixed domain plus key properties. The tests read global
 * metrics, status and application settings after a call over HTTP. They set and remove global
 * data, change a configuration attribute, and suspend and resume HelloWorld while waiting for its
 * admin history. They also deploy a copy of HelloWorld under another name, release it and check
 * that its beans are gone. Each change is undone in a finally block, because the server is shared.
 */
package com.lanrenor.server.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanrenor.server.TestServer;
import com.lanrenor.server.controller.GlobalConfigLoader;

import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The management beans of the server home's management folder, as a JMX client
 * reaches them in the platform MBean server of the started server.
 */
public class ManagementBeansTest {

	private static final String DOMAIN = "Cisco Unified CVP VXML Server Application Management API";

	private static TestServer server;
	private static MBeanServer mbeans;

	@BeforeClass
	public static void start() throws Exception {
		server = TestServer.get();
		mbeans = ManagementFactory.getPlatformMBeanServer();
	}

	private static ObjectName name(String keys) throws Exception {
		return new ObjectName(DOMAIN + ":" + keys);
	}

	/**
	 * Builds the JMX signature from the argument classes, mapping Integer to "int" so operations
	 * that take a primitive int match. For example, passing 5 gives the signature {"int"}, while a
	 * String gives "java.lang.String". Arguments must not be null, since each argument's class is
	 * read.
	 */
	private static Object invoke(String keys, String operation, Object... args) throws Exception {
		String[] signature = new String[args.length];
		for (int i = 0; i < args.length; i++)
			signature[i] = args[i] instanceof Integer ? "int" : args[i].getClass().getName();
		return mbeans.invoke(name(keys), operation, args, signature);
	}

	/**
	 * For example, ("HelloWorld", "Command") gives
	 * scope=VoiceApplication,name=HelloWorld,group=Command. A group of "*" turns the name into a
	 * pattern for queryNames.
	 */
	private static String app(String appName, String group) {
		return "scope=VoiceApplication,name=" + appName + ",group=" + group;
	}

	/**
	 * Runs a full call of the sample application in three requests. The last page must show the
	 * subflow's greeting.
	 */
	private static void call() throws Exception {
		TestServer.Client browser = server.newClient();
		browser.post("/Server", "application", "HelloWorld", "callid", "jmx-call");
		browser.post("/Server", "caller_name", "Bob", "lanrenor_vxmlLog", "");
		String page = browser.post("/Server", "lanrenor_vxmlLog", "");
		assertTrue(page, page.contains("Hello Bob, from Sub"));
	}

	@Test
	public void metricsAndStatusAfterACall() throws Exception {
		// Read before the call, so the check expects exactly one more call whatever earlier tests
		// ran.
		long callsBefore = (Long) invoke("scope=Global,group=Metrics", "totalCallsSinceStart");

		call();

		assertEquals(callsBefore + 1, invoke("scope=Global,group=Metrics", "totalCallsSinceStart"));
		String concurrent = (String) invoke("scope=Global,group=Metrics", "maxConcurrentCallsInLast", 5);
		assertTrue(concurrent, concurrent.contains("It occurred at"));
		String responseTime = (String) invoke("scope=Global,group=Metrics", "avgReqRespTimeInLast", 5);
		assertTrue(responseTime, responseTime.startsWith("The average request and response time is"));
		// A query window of zero is answered with a message instead of an exception.
		assertEquals("The query time should be set larger than zero.",
				invoke("scope=Global,group=Metrics", "maxReqRespTimeInLast", 0));

		String status = (String) mbeans.getAttribute(name("scope=Global,group=Command"), "Status");
		// (?s) lets .* cross line breaks, so the match works even when the status text spans
		// several lines.
		assertTrue(status, status.matches("(?s).*HelloWorld +Running.*"));
		assertEquals("vxml21_stub", mbeans.getAttribute(name(app("HelloWorld", "Settings")), "GatewayAdapter"));
	}

	@Test
	public void globalDataAndConfigurationReachTheServer() throws Exception {
		invoke("scope=Global,group=Data", "setData", "jmxKey", "jmxValue");
		try {
			assertEquals("jmxValue", invoke("scope=Global,group=Data", "getData", "jmxKey"));
			String[] names = (String[]) mbeans.getAttribute(name("scope=Global,group=Data"), "AllDataNames");
			assertTrue(Arrays.asList(names).contains("jmxKey"));
		} finally {
			// Removed in finally so the key does not stay in the shared global data when an
			// assertion fails.
			invoke("scope=Global,group=Data", "removeData", "jmxKey");
		}
		assertNull(invoke("scope=Global,group=Data", "getData", "jmxKey"));

		ObjectName config = name("scope=Global,group=Configuration");
		// The new value must reach the static field of the global configuration, and the old value
		// is put back in finally.
		int delay = (Integer) mbeans.getAttribute(config, "SessionInvalidationDelay");
		mbeans.setAttribute(config, new Attribute("SessionInvalidationDelay", delay + 5));
		try {
			assertEquals(delay + 5, GlobalConfigLoader.sessionInvalidationDelay);
		} finally {
			mbeans.setAttribute(config, new Attribute("SessionInvalidationDelay", delay));
		}
	}

	@Test
	public void suspendAndResumeAnApplication() throws Exception {
		String command = app("HelloWorld", "Command");
		invoke(command, "suspend");
		try {
			assertTrue(((String) invoke(command, "status")).contains("has been suspended"));
			// While the application is suspended, starting a call returns a page that plays the
			// suspended prompt.
			String page = server.newClient().post("/Server", "application", "HelloWorld");
			assertTrue(page, page.contains("application_suspended.wav"));
		} finally {
			invoke(command, "resume");
		}
		assertTrue(((String) invoke(command, "status")).contains("is running"));
		call();

		// the administration logger writes the history on the logger pool
		long deadline = System.currentTimeMillis() + 10000;
		String history = "";
		// Polls every 200 ms for up to 10 seconds until the resume entry appears. The commas
		// around resume match it as a field of its own.
		while (!history.contains(",resume,") && System.currentTimeMillis() < deadline) {
			Thread.sleep(200);
			history = ((Vector<?>) invoke(command, "retrieveAdminHistoryToday")).toString();
		}
		assertTrue(history, history.contains(",suspend,success") && history.contains(",resume,success"));
	}

	@Test
	public void releasedApplicationLosesItsBeans() throws Exception {
		// The copy gets a new name so that its beans, registered under that name, can be checked
		// apart from HelloWorld's.
		Path apps = server.getHome().toPath().resolve("applications");
		Path jmxApp = apps.resolve("JmxApp");
		copy(apps.resolve("HelloWorld"), jmxApp);
		try {
			String deployed = (String) invoke("scope=Global,group=Command", "deployNewApp", "JmxApp");
			assertTrue(deployed, deployed.contains("'JmxApp' has been loaded"));
			for (String group : new String[] { "Settings", "Command", "Data" })
				assertTrue(group, mbeans.isRegistered(name(app("JmxApp", group))));
			invoke(app("JmxApp", "Data"), "setData", "k", "v");
			assertEquals("v", invoke(app("JmxApp", "Data"), "getData", "k"));
			// Data set on the copy is kept per application and does not appear in HelloWorld.
			assertNull(invoke(app("HelloWorld", "Data"), "getData", "k"));

			String released = (String) invoke(app("JmxApp", "Command"), "release");
			assertTrue(released, released.contains("fully released"));
			// A pattern over every group of the copy must match nothing after release, while
			// HelloWorld keeps its beans.
			assertTrue(mbeans.queryNames(name(app("JmxApp", "*")), null).isEmpty());
			assertTrue(mbeans.isRegistered(name(app("HelloWorld", "Command"))));
		} finally {
			// Deleted in finally so the shared home does not keep the copy.
			delete(jmxApp);
		}
	}

	/**
	 * Files.walk lists each directory before its contents, so directories are created before the
	 * files in them. Path.startsWith compares whole name elements, so logs/a is skipped but a
	 * folder named logsOld is not.
	 */
	private static void copy(Path from, Path to) throws Exception {
		try (Stream<Path> files = Files.walk(from)) {
			for (Path file : files.collect(Collectors.toList())) {
				if (from.relativize(file).startsWith("logs"))
					continue;
				Path target = to.resolve(from.relativize(file).toString());
				if (Files.isDirectory(file))
					Files.createDirectories(target);
				else
					Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	/**
	 * Reverse order puts each file before its parent directory, so each directory is empty by the
	 * time it is deleted. A folder that does not exist returns at once.
	 */
	private static void delete(Path dir) throws Exception {
		if (!Files.exists(dir))
			return;
		List<Path> files;
		try (Stream<Path> walk = Files.walk(dir)) {
			files = walk.sorted(Comparator.reverseOrder()).collect(Collectors.toList());
		}
		for (Path file : files)
			file.toFile().delete();
	}
}
