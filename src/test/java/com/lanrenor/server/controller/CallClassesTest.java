package com.lanrenor.server.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.audio.VAudio;
import com.lanrenor.core.vfc.form.VBlock;
import com.lanrenor.core.vfc.form.VForm;
import com.lanrenor.core.vfc.util.VAction;
import com.lanrenor.core.vfc.util.VMain;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.TestServer;
import com.lanrenor.server.global.ApplicationEndAPI;
import com.lanrenor.server.global.ApplicationStartAPI;
import com.lanrenor.server.proxy.EndApplicationInterface;
import com.lanrenor.server.proxy.EndCallInterface;
import com.lanrenor.server.proxy.StartApplicationInterface;
import com.lanrenor.server.proxy.StartCallInterface;
import com.lanrenor.server.session.CallEndAPI;
import com.lanrenor.server.session.CallStartAPI;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The classes an application runs at the start and end of its calls and of itself,
 * named in its settings (here classes of this test, which the application class
 * loader reaches through its parents).
 */
public class CallClassesTest {

	/** what the classes saw, in the order they ran */
	static final List<String> seen = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * The server is shared by the test classes, so the applications deployed here are deleted when
	 * each test ends.
	 */
	private static TestServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = TestServer.get();
	}

	/** Sets the session data that the decision Route reads as its exit state. */
	public static class StartCall implements StartCallInterface {
		public void onStartCall(CallStartAPI api) throws LanrenorException {
			// The decision Route takes this value as its exit state once deploy has edited
			// Route.xml, so the call reaches the subflow only if this class ran.
			api.setSessionData("route", "toSub");
		}
	}

	/** Notes how the call ended and what the subflow returned, and says goodbye. */
	public static class EndCall implements EndCallInterface {
		public void onEndCall(CallEndAPI api) throws LanrenorException {
			// Recorded as "end call <application> <how it ended> <result> <subflow result>"; the
			// first test looks for this exact line.
			seen.add("end call " + api.getApplicationName() + " " + api.getHowCallEnded() + " " + api.getCallResult() + " "
					+ api.getElementData("CallSub", "result"));
			try {
				VPreference pref = api.getPreference();
				VMain page = VMain.getNew(pref);
				VForm form = VForm.getNew(pref, "goodbye");
				VBlock block = VBlock.getNew(pref);
				block.add(VAudio.getNew(pref, null, null, "Goodbye from the end of call class", null, false));
				block.add(VAction.getNew(pref, VAction.DISCONNECT));
				form.add(block);
				page.add(form);
				// This page replaces the one the call would otherwise send; the first test checks
				// that it has no <return.
				api.setCustomVxmlResponse(page);
			} catch (VException e) {
				// VException is wrapped, because onEndCall may throw only LanrenorException.
				throw new LanrenorException(e.getMessage(), e);
			}
		}
	}

	public static class StartApp implements StartApplicationInterface {
		public void onStartApplication(ApplicationStartAPI api) {
			// EndApp reads this value back, and the second test reads it through the
			// configuration.
			api.setApplicationData("started", api.getApplicationName());
			seen.add("start app " + api.getApplicationName());
		}
	}

	public static class EndApp implements EndApplicationInterface {
		public void onEndApplication(ApplicationEndAPI api) {
			seen.add("end app " + api.getApplicationData("started"));
		}
	}

	/** Fails, cancelling the deployment. */
	public static class FailingStartApp implements StartApplicationInterface {
		public void onStartApplication(ApplicationStartAPI api) throws LanrenorException {
			// With error_cancels_deploy this message reaches the reply of appdeploy.
			throw new LanrenorException("not today");
		}
	}

	@Test
	public void startOfCallClassSetsDataAnElementReads() throws Exception {
		deploy("CallClasses", "");
		try {
			TestServer.Client browser = server.newClient();
			browser.post("/Server", "application", "CallClasses");
			browser.post("/Server", "caller_name", "Eve", "lanrenor_vxmlLog", "");
			String page = browser.post("/Server", "lanrenor_vxmlLog", "");

			// the call went through the subflow: the decision read the data of the start of call class
			assertTrue(seen.toString(), seen.contains("end call CallClasses app_session_complete normal Hello Eve, from Sub"));
			assertTrue(page, page.contains("Goodbye from the end of call class"));
			assertFalse(page, page.contains("<return"));
		} finally {
			// nocountdown lets the release go ahead without waiting for the session of this call.
			admin("appdelete CallClasses nocountdown");
		}
	}

	@Test
	public void startAndEndOfApplicationClassesRunAtDeployAndRelease() throws Exception {
		deploy("AppClasses", "");
		assertTrue(seen.toString(), seen.contains("start app AppClasses"));
		assertEquals("AppClasses", LanrenorServerConfiguration.get("AppClasses").getApplicationData("started"));
		// The end of application class runs only at the release, not at the deploy.
		assertFalse(seen.toString(), seen.contains("end app AppClasses"));

		// no call uses the application: it ends at once
		admin("appdelete AppClasses nocountdown");
		assertTrue(seen.toString(), seen.contains("end app AppClasses"));
	}

	@Test
	public void failingStartOfApplicationClassCancelsTheDeployment() throws Exception {
		// moreEndpoints is inserted before on_start_app, so the failing class runs before
		// StartApp, which is then never reached.
		String reply = deploy("CancelledApp", "<on_start_app class=\"" + FailingStartApp.class.getName()
				+ "\" error_cancels_deploy=\"true\"/>");
		assertTrue(reply, reply.contains("not today"));
		assertNull(LanrenorServerConfiguration.get("CancelledApp"));
		// the start of application classes after the failing one do not run
		assertFalse(seen.toString(), seen.contains("start app CancelledApp"));
	}

	/**
	 * Deploys a copy of the sample application with the classes of this test, and a
	 * decision Route that takes its exit state from session data.
	 *
	 * @return the reply of the administration command
	 */
	private static String deploy(String appName, String moreEndpoints) throws Exception {
		Path apps = server.getHome().toPath().resolve("applications");
		Path app = apps.resolve(appName);
		TestServer.copy(apps.resolve("HelloWorld"), app);

		// Nested classes are named Outer$Inner in their binary name, and that is the name the
		// class loader looks up.
		String prefix = CallClassesTest.class.getName() + "$";
		Path settings = app.resolve("data/application/settings.xml");
		String xml = new String(Files.readAllBytes(settings), StandardCharsets.UTF_8);
		// The endpoints go in just before the closing tag; if settings.xml has no
		// "</application>", replace changes nothing and no class is named.
		xml = xml.replace("</application>", "\t<endpoints>\n"
				+ "\t\t<on_start_call class=\"" + prefix + "StartCall\"/>\n"
				+ "\t\t<on_end_call class=\"" + prefix + "EndCall\"/>\n"
				+ "\t\t" + moreEndpoints + "\n"
				+ "\t\t<on_start_app class=\"" + prefix + "StartApp\"/>\n"
				+ "\t\t<on_end_app class=\"" + prefix + "EndApp\"/>\n"
				+ "\t</endpoints>\n</application>");
		Files.write(settings, xml.getBytes(StandardCharsets.UTF_8));

		Path route = app.resolve("data/configurations/Route.xml");
		xml = new String(Files.readAllBytes(route), StandardCharsets.UTF_8);
		// The fixed exit state becomes substitution {0}, filled from the session data "route" that
		// StartCall sets.
		xml = xml.replace("<setting name=\"exitState\">toSub</setting>",
				"<substitute index=\"0\"><data><session name=\"route\"/></data></substitute>\n"
				+ "\t<setting name=\"exitState\">{0}</setting>");
		Files.write(route, xml.getBytes(StandardCharsets.UTF_8));

		return admin("appdeploy " + appName);
	}

	private static String admin(String command) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Runs the command in this JVM, with no socket and no byte 255 at the end of the answer.
		new Admin().executeCommand(out, command);
		return out.toString("UTF-8");
	}
}
