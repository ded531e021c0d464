/*
 * Suspends and then resumes the server's call services through GlobalCommandObject. After each
 * step it waits until today's server admin history holds more matching success lines than it did
 * before. The counts are taken first because the shared server's history may already hold such
 * lines from other tests, so only a rise counts.
 */
package com.lanrenor.logger.global.admin;

import static org.junit.Assert.assertTrue;

import com.lanrenor.server.TestServer;
import com.lanrenor.server.management.global.GlobalCommandObject;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The administration logger of the server, in the started server.
 */
public class GlobalAdminLoggerTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.get();
	}

	@Test
	public void suspendAndResumeAppearInTheAdminHistory() throws Exception {
		GlobalCommandObject global = GlobalCommandObject.getInstance();
		long suspends = count(",suspend,success");
		long resumes = count(",resume,success");

		global.suspendCallServices();
		try {
			awaitMore(",suspend,success", suspends);
		}
		finally {
			// Resuming in finally keeps a failed wait from leaving the shared server suspended for
			// the tests that follow.
			global.resumeCallServices();
		}
		awaitMore(",resume,success", resumes);
	}

	/*
	 * Waits until today's history has more lines ending with the entry than
	 * before.
	 */
	private static void awaitMore(String entry, long before) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		// The count must rise strictly above its earlier value; the loop polls every 100 ms and
		// fails after 10 s.
		while (count(entry) <= before) {
			assertTrue("no new " + entry + " in " + GlobalCommandObject.getInstance().retrieveAdminHistoryToday(),
					System.currentTimeMillis() < deadline);
			Thread.sleep(100);
		}
	}

	@SuppressWarnings("unchecked")
	private static long count(String entry) throws Exception {
		List<String> history = GlobalCommandObject.getInstance().retrieveAdminHistoryToday();
		return history.stream().filter(line -> line.endsWith(entry)).count();
	}
}
