package com.lanrenor.server.voiceElement;

import com.lanrenor.core.vfc.StubGatewayAdapter;
import com.lanrenor.server.TestServer;
import com.lanrenor.server.controller.DirectoryStructure;
import com.lanrenor.server.session.ControllerData;
import com.lanrenor.server.xml.CallFlow;
import com.lanrenor.server.xml.LanrenorErrorHandler;
import com.lanrenor.server.xml.Settings;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * A call of the sample application HelloWorld, in a copy of the server home, with
 * the HTTP session and the requests of its voice browser.
 */
final class SampleCall {

	static final String APP = "HelloWorld";

	final File home;
	final LanrenorErrorHandler handler = new LanrenorErrorHandler(APP);
	final Map<String, Object> attributes = new HashMap<String, Object>();
	final HttpSession session;
	final CallFlow callFlow;
	final ControllerData cd;

	/**
	 * Copies the sample home into the folder, after replacing in the main call flow
	 * each class name given with the one that follows it.
	 */
	SampleCall(File folder, String... classReplacements) throws Exception {
		home = folder;
		TestServer.copy(Paths.get("src/main/home"), home.toPath());
		Path mainFlow = home.toPath().resolve("applications/" + APP + "/data/application/callflow.xml");
		String flow = new String(Files.readAllBytes(mainFlow), StandardCharsets.UTF_8);
		// The replacements come in pairs of old and new name; an odd count throws
		// ArrayIndexOutOfBoundsException. Only quoted values are replaced, so with "A", "B" the
		// text "A" becomes "B" but "xA" is left as it is.
		for (int i = 0; i < classReplacements.length; i += 2)
			flow = flow.replace("\"" + classReplacements[i] + "\"", "\"" + classReplacements[i + 1] + "\"");
		// The rewritten flow is on disk before CallFlow, at the end of this constructor, reads it.
		Files.write(mainFlow, flow.getBytes(StandardCharsets.UTF_8));

		DirectoryStructure.initialize(home.getPath());
		StubGatewayAdapter.load();

		// The session keeps its attributes in attributes, shared by every request of this call.
		// Every other method returns null, so one with a primitive return type would throw
		// NullPointerException.
		session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { HttpSession.class }, (p, m, a) -> {
				switch (m.getName()) {
					case "getAttribute": return attributes.get(a[0]);
					case "setAttribute": attributes.put((String) a[0], a[1]); return null;
					case "removeAttribute": attributes.remove(a[0]); return null;
					case "getId": return "sample-call-session";
					default: return null;
				}
			});
		Settings settings = new Settings(APP, handler);
		callFlow = new CallFlow(APP, handler);
		cd = new ControllerData(settings, "5551234567", "1000", null, null, APP, null, "sample-call",
			null, null, session);
	}

	/** Initializes an element of the main flow or of a subflow (null for the main flow). */
	<E extends ElementBase> E element(E element, String subflow) throws Exception {
		// A null subflow means the main flow.
		element.init(subflow == null ? callFlow : callFlow.getSubflow(subflow), DirectoryStructure.getInstance(),
			APP, handler, null);
		return element;
	}

	/** A request of the voice browser in this call, posting the given name/value pairs. */
	HttpServletRequest request(String... parameters) {
		Map<String, String[]> posted = new HashMap<String, String[]>();
		// The names and values alternate. Each value is wrapped in a one-element array, the shape
		// of a servlet parameter map.
		for (int i = 0; i < parameters.length; i += 2)
			posted.put(parameters[i], new String[] { parameters[i + 1] });
		// Request attributes are new for each request, unlike the shared session.
		Map<String, Object> requestAttributes = new HashMap<String, Object>();
		return (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> {
				switch (m.getName()) {
					case "getSession": return session;
					case "getParameterMap": return posted;
					case "getParameter": return posted.containsKey(a[0]) ? posted.get(a[0])[0] : null;
					case "getAttribute": return requestAttributes.get(a[0]);
					case "setAttribute": requestAttributes.put((String) a[0], a[1]); return null;
					default: return null;
				}
			});
	}
}
