/*
 * Checks the conversion of an application whose settings are in format 1.1. TestServer.get
 * receives a hook that edits the home: it copies HelloWorld to OldApp and overwrites its settings
 * with OLD_SETTINGS. The test then reads the converted settings and the files written beside them,
 * places a normal call through OldApp, and triggers an unhandled error to check that the converted
 * error audio path is used.
 */
package com.lanrenor.server.controller;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanrenor.server.TestServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An application whose settings are in the old format (version 1.1) is converted
 * at start up, as conf/global_config.xml asks (convert_old_apps), and then runs.
 */
public class OldApplicationTest {

	/**
	 * Old-format settings whose error audio path, logging_level and DTD are the parts the
	 * conversion must change, as the assertions show.
	 */
	private static final String OLD_SETTINGS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<!DOCTYPE application SYSTEM \"../../../../dtds/Settings_1-1.dtd\">\n"
			+ "<application version=\"1.1\">\n"
			+ "\t<maintainer>admin@localhost</maintainer>\n"
			+ "\t<audio>\n"
			+ "\t\t<error src=\"/Lanrenor/audioFiles/applicationError.wav\">An error has occurred.</error>\n"
			+ "\t</audio>\n"
			+ "\t<session_timeout>30</session_timeout>\n"
			+ "\t<voice_browser>vxml21_stub</voice_browser>\n"
			+ "\t<root_doc>\n"
			+ "\t\t<language>en-US</language>\n"
			+ "\t\t<encoding>UTF-8</encoding>\n"
			+ "\t</root_doc>\n"
			+ "\t<logging_level>COMPLETE</logging_level>\n"
			+ "</application>\n";

	private static TestServer server;

	private static Path settingsDir;

	@BeforeClass
	public static void start() throws Exception {
		server = TestServer.get(home -> {
			Path apps = home.resolve("applications");
			TestServer.copy(apps.resolve("HelloWorld"), apps.resolve("OldApp"));
			Files.write(apps.resolve("OldApp/data/application/settings.xml"),
					OLD_SETTINGS.getBytes(StandardCharsets.UTF_8));
		});
		// The folder holding the converted settings, the backup of the old ones and the logger
		// configuration the conversion writes.
		settingsDir = server.getHome().toPath().resolve("applications/OldApp/data/application");
	}

	@Test
	public void oldApplicationIsConvertedAtStartUpAndRuns() throws Exception {
		// Decoded as ISO-8859-1, which maps every byte to a character; only ASCII substrings are
		// checked.
		String settings = new String(Files.readAllBytes(settingsDir.resolve("settings.xml")), StandardCharsets.ISO_8859_1);
		assertTrue(settings, settings.contains("Settings_1-2.dtd"));
		assertTrue(settings, settings.contains("version=\"1.2\""));
		assertTrue(settings, settings.contains("com.lanrenor.logger.application.activity.ActivityLogger"));
		assertTrue(settings, settings.contains("/CallServices/audioFiles/applicationError.wav"));
		assertFalse(settings, settings.contains("logging_level"));
		// The old settings are kept as settings_old.xml next to the converted ones.
		assertTrue(Files.exists(settingsDir.resolve("settings_old.xml")));
		assertTrue(Files.exists(settingsDir.resolve("complete_activity_logger_config.xml")));

		TestServer.Client browser = server.newClient();
		browser.post("/Server", "application", "OldApp");
		browser.post("/Server", "caller_name", "Ann", "lanrenor_vxmlLog", "");
		String page = browser.post("/Server", "lanrenor_vxmlLog", "");
		assertTrue(page, page.contains("Hello Ann, from Sub"));

		// the converted error audio plays
		browser = server.newClient();
		browser.post("/Server", "application", "OldApp");
		// With no handler for the error, the page plays the error audio taken from the converted
		// settings.
		page = browser.post("/Server", "lanrenor_action", "error", "lanrenor_type", "error.badfetch");
		assertTrue(page, page.contains("/CallServices/audioFiles/applicationError.wav"));
	}
}
