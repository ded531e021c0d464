/*
 * Checks two ways lines reach the HelloWorld error log. In the first, the browser posts an error
 * event. In the second, a registered logger throws while the call goes on. Each test puts a unique
 * text into what gets logged, and awaitLine scans every file in the ErrorLog folder for the first
 * line containing that text. It rescans every 100 ms for up to 10 s.
 */
package com.lanrenor.logger.application.error;

import static org.junit.Assert.assertTrue;

import com.lanrenor.server.TestServer;
import com.lanrenor.server.controller.LanrenorServerConfiguration;
import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.logger.ApplicationLoggerBase;
import com.lanrenor.server.logger.events.ApplicationEvent;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The error logger of the sample application, in the started server.
 */
public class ApplicationErrorLoggerTest {

	private static TestServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = TestServer.get();
	}

	@Test
	public void voiceXmlErrorLandsInTheErrorLog() throws Exception {
		String message = "no document " + System.nanoTime();
		TestServer.Client browser = server.newClient();
		browser.post("/Server", "application", "HelloWorld");
		// These three fields are what the browser posts to report an error; the unique message
		// makes the resulting log line easy to find.
		browser.post("/Server", "lanrenor_action", "error", "lanrenor_type", "error.badfetch",
				"lanrenor_message", message);

		String line = awaitLine(message);
		// The line must end with the element Start, then the error type, then the message.
		assertTrue(line, line.endsWith(",Start,error.badfetch," + message));
	}

	@Test
	public void throwingLoggerIsReportedAsLoggerErrorAndTheCallGoesOn() throws Exception {
		final String failure = "logger failure " + System.nanoTime();
		ApplicationLoggerBase thrower = new ApplicationLoggerBase() {
			public void initialize( File configurationFile, LoggerApplicationAPI api ) {
				// The logger listens only for the start event, so log, and with it the throw, runs
				// on the call's start.
				eventsToListenFor.add(START_EVENT_ID);
			}

			public void log( ApplicationEvent event ) {
				throw new IllegalStateException(failure);
			}

			public void destroy( LoggerApplicationAPI api ) {
			}
		};
		LanrenorServerConfiguration config = LanrenorServerConfiguration.get("HelloWorld");
		// init runs before the logger goes into the map, so the logger is set up before the server
		// can call log on it.
		thrower.init("Thrower", false, null, "HelloWorld", new LoggerApplicationAPI(config, "Thrower"));
		// The logger is put into the configuration's own logger map, so this running application
		// calls it. The finally below removes it so that later calls and tests do not reach it.
		config.getLoggers().put("Thrower", thrower);
		try {
			TestServer.Client browser = server.newClient();
			browser.post("/Server", "application", "HelloWorld");
			browser.post("/Server", "caller_name", "Bob", "lanrenor_vxmlLog", "");
			String page = browser.post("/Server", "lanrenor_vxmlLog", "");
			// Reaching <return shows that the call went on despite the logger throwing at its
			// start.
			assertTrue(page, page.contains("<return"));
		}
		finally {
			config.getLoggers().remove("Thrower");
		}

		String line = awaitLine(failure);
		// The failure must be reported with the category logger and must name the start event.
		assertTrue(line, line.contains(",logger,An error was encountered while attempting to log an event with the ID \"start\""));
	}

	/*
	 * The first line of the error log that contains the text.
	 */
	private static String awaitLine(String text) throws Exception {
		File dir = new File(server.getHome(), "applications/HelloWorld/logs/ErrorLog");
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			// If the ErrorLog folder does not exist yet, listFiles returns null and this loop
			// throws.
			for (File file : dir.listFiles()) {
				for (String line : Files.readAllLines(file.toPath())) {
					if (line.contains(text)) {
						return line;
					}
				}
			}
			assertTrue("no error logged with: " + text, System.currentTimeMillis() < deadline);
			Thread.sleep(100);
		}
	}
}
