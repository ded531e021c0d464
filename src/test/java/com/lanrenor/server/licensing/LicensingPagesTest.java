/*
 * Drives the /Info and /Licensing pages of the shared server as a browser would, posting form
 * fields named after the current page. Each test starts with conf/login.properties removed, so the
 * pages offer account creation. The file's bytes are saved first and written back afterwards, or a
 * newly created file is deleted when there was none before. Accounts are created through the page
 * itself. The initialization-error cases set the Controller's static error fields around a single
 * request and then restore them.
 */
package com.lanrenor.server.licensing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanrenor.server.TestServer;
import com.lanrenor.server.controller.Controller;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The licensing and server information pages of the started web application, rendered
 * from the templates in WEB-INF/templates/licensing.jar.
 */
public class LicensingPagesTest {

	private static TestServer server;

	private File loginFile;

	/**
	 * Bytes of the login file found at setup, or null when there was none. The null decides
	 * whether restoreLogin writes the bytes back or deletes the file.
	 */
	private byte[] savedLogin;

	@BeforeClass
	public static void start() throws Exception {
		server = TestServer.get();
	}

	/**
	 * Each test starts without a login: the one in conf/login.properties is put back afterwards.
	 */
	@Before
	public void removeLogin() throws Exception {
		loginFile = new File(server.getHome(), "conf/login.properties");
		if (loginFile.exists()) {
			savedLogin = Files.readAllBytes(loginFile.toPath());
			// Asserted because a file left in place would keep an account, and the tests that
			// expect account creation would then fail.
			assertTrue(loginFile.delete());
		}
	}

	@After
	public void restoreLogin() throws Exception {
		// When there was no file at setup, any file a test created is removed. Deleting a file
		// that does not exist just returns false.
		if (savedLogin != null)
			Files.write(loginFile.toPath(), savedLogin);
		else
			loginFile.delete();
	}

	/**
	 * A bare first request must offer account creation. The form is then posted with both password
	 * fields equal. Success is checked both on the page and by the login file appearing.
	 */
	private void createAccount(String username, String password) throws Exception {
		TestServer.Client browser = server.newClient();
		String page = browser.post("/Info");
		assertTrue(page, page.contains("Create Account"));
		page = browser.post("/Info", "CurrentPage", "CreateAccountPage", "Username", username, "Password", password,
				"Password2", password);
		assertTrue(page, page.contains("The account was created."));
		assertTrue(loginFile.exists());
	}

	/**
	 * After creating an account, logging in on the information page shows the licence table
	 * without a valid key (evaluation mode, 30 ports) and lists HelloWorld. Logging out returns to
	 * the login form.
	 */
	@Test
	public void serverInformationShowsTheEvaluationLicence() throws Exception {
		createAccount("admin", "secret");

		TestServer.Client browser = server.newClient();
		String page = browser.post("/Info");
		assertTrue(page, page.contains("Server Information Login"));
		page = browser.post("/Info", "CurrentPage", "ServerInfoLoginPage", "Username", "admin", "Password", "secret",
				"Login", "Login");
		assertTrue(page, page.contains("<h1>Server Information</h1>"));
		assertTrue(page, page.contains("<td>License Key Valid</td><td>false</td>"));
		assertTrue(page, page.contains("<td>Evaluation Mode</td><td>true</td>"));
		assertTrue(page, page.contains("<td>Licensed Ports</td><td>30</td>"));
		assertTrue(page, page.contains("<li>HelloWorld</li>"));

		page = browser.post("/Info", "CurrentPage", "ServerInfoPage", "Logout", "Logout");
		assertTrue(page, page.contains("Server Information Login"));
	}

	/**
	 * A wrong password keeps the licensing page closed, and the same client can still log in
	 * afterwards with the right one.
	 */
	@Test
	public void wrongPasswordIsRefused() throws Exception {
		createAccount("admin", "secret");

		TestServer.Client browser = server.newClient();
		String page = browser.post("/Licensing", "CurrentPage", "LicenseLoginPage", "Username", "admin", "Password",
				"wrong", "Login", "Login");
		assertTrue(page, page.contains("Login failed."));
		assertFalse(page, page.contains("<h1>Licensing</h1>"));

		page = browser.post("/Licensing", "CurrentPage", "LicenseLoginPage", "Username", "admin", "Password",
				"secret", "Login", "Login");
		assertTrue(page, page.contains("<h1>Licensing</h1>"));
	}

	/**
	 * Mismatched passwords are rejected before anything is written, so the login file stays
	 * absent.
	 */
	@Test
	public void mismatchedPasswordsCreateNoAccount() throws Exception {
		String page = server.newClient().post("/Info", "CurrentPage", "CreateAccountPage", "Username", "admin",
				"Password", "secret", "Password2", "other");
		assertTrue(page, page.contains("Password does not match."));
		assertFalse(loginFile.exists());
	}

	/**
	 * Sets what a failed initialization leaves in the Controller, requests a page, and puts back
	 * the state of the shared (healthy) server.
	 */
	private String pageOnInitError(String path, boolean showLicensePage, String initErrorMsg) throws Exception {
		// The three static fields affect every request to the shared server. They are saved here
		// and restored in finally, even when the request throws.
		boolean savedErrorOnInit = Controller.errorOnInit;
		boolean savedShowLicensePage = Controller.showLicensePage;
		String savedInitErrorMsg = Controller.initErrorMsg;
		try {
			Controller.errorOnInit = true;
			Controller.showLicensePage = showLicensePage;
			Controller.initErrorMsg = initErrorMsg;
			return server.newClient().post(path);
		} finally {
			Controller.errorOnInit = savedErrorOnInit;
			Controller.showLicensePage = savedShowLicensePage;
			Controller.initErrorMsg = savedInitErrorMsg;
		}
	}

	/**
	 * With showLicensePage false, both paths render the initialization-error heading and the
	 * generic problem sentence.
	 */
	@Test
	public void brokenHomeShowsTheInitializationErrorPage() throws Exception {
		// as ControllerInitializer leaves it when DirectoryStructure refuses the home
		String error = "The Java system property named 'Lanrenor.Home' does not point to a valid directory: /none";
		for (String path : new String[] { "/Info", "/Licensing" }) {
			String page = pageOnInitError(path, false, error);
			assertTrue(page, page.contains("<h1>Initialization Error</h1>"));
			assertTrue(page, page.contains("There was a problem initializing Cisco Unified CVP VXML Server."));
		}
	}

	/**
	 * With showLicensePage true, the information page shows the stored message in a paragraph of
	 * its own.
	 */
	@Test
	public void licenceFailureShowsItsMessageOnTheInformationPage() throws Exception {
		String page = pageOnInitError("/Info", true, "The licence could not be loaded.");
		assertTrue(page, page.contains("<h1>Initialization Error</h1>"));
		assertTrue(page, page.contains("<p>The licence could not be loaded.</p>"));
	}
}
