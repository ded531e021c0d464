/*
 * Copies HelloWorld, minus its logs folder, to a new application named AdminLogged and deploys it
 * through the Admin command handler. It then polls that application's admin history for today
 * until a line ends with ",deploy,success", failing after 10 s. The finally block deletes the
 * deployed copy without a countdown even if the wait fails.
 */
package com.lanrenor.logger.application.admin;

import static org.junit.Assert.assertTrue;

import com.lanrenor.server.TestServer;
import com.lanrenor.server.controller.Admin;
import com.lanrenor.server.management.application.ApplicationCommandObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The administration logger of an application, in the started server.
 */
public class ApplicationAdminLoggerTest {

	private static TestServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = TestServer.get();
	}

	@Test
	public void deployAppearsInTheAdminHistory() throws Exception {
		// a copy of the sample, without its logs, deployed under a new name
		Path apps = server.getHome().toPath().resolve("applications");
		Path from = apps.resolve("HelloWorld");
		try (Stream<Path> files = Files.walk(from)) {
			// Files.walk visits each folder before its contents, so target folders exist before
			// files are copied into them. Without REPLACE_EXISTING, copy throws if an AdminLogged
			// folder is left over from an earlier run.
			for (Path file : (Iterable<Path>) files.filter(f -> !f.startsWith(from.resolve("logs")))::iterator) {
				Path target = apps.resolve("AdminLogged").resolve(from.relativize(file).toString());
				if (Files.isDirectory(file))
					Files.createDirectories(target);
				else
					Files.copy(file, target);
			}
		}
		admin("appdeploy AdminLogged");
		try {
			long deadline = System.currentTimeMillis() + 10000;
			while (!history().stream().anyMatch(line -> line.endsWith(",deploy,success"))) {
				// The message calls history again, so it shows the lines as they stand when the
				// assertion fails.
				assertTrue("no deploy in " + history(), System.currentTimeMillis() < deadline);
				Thread.sleep(100);
			}
		}
		finally {
			admin("appdelete AdminLogged nocountdown");
		}
	}

	/*
	 * Today's history of the copy, empty while its file is not written.
	 */
	@SuppressWarnings("unchecked")
	private static List<String> history() {
		try {
			// Until the copy's history file has been written, the IOException is turned into an
			// empty list so that the polling loop simply tries again.
			return ApplicationCommandObject.getInstance().retrieveAdminHistoryToday("AdminLogged");
		}
		catch (IOException e) {
			return List.of();
		}
	}

	private static void admin(String command) throws Exception {
		// The handler writes its answer into a buffer that is thrown away; only the effects of the
		// command are checked.
		new Admin().executeCommand(new ByteArrayOutputStream(), command);
	}
}
