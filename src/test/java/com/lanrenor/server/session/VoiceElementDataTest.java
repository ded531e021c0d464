package com.lanrenor.server.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.junit.Before;
import org.junit.Test;

/**
 * A voice element is visited once per request of the voice browser and gets a
 * new VoiceElementData each time; its scratch data must live in the call's
 * HTTP session, keyed by the element.
 */
public class VoiceElementDataTest {

	private final Map<String, Object> attributes = new HashMap<String, Object>();
	private HttpSession session;

	@Before
	public void setUp() throws Exception {
		session = (HttpSession)Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { HttpSession.class }, (p, m, a) -> {
				switch(m.getName()) {
					case "getAttribute": return attributes.get(a[0]);
					case "setAttribute": attributes.put((String)a[0], a[1]); return null;
					case "removeAttribute": attributes.remove(a[0]); return null;
					case "getId": return "call-1";
					default: return null;
				}
			});

		// What the ControllerData constructor leaves in the session at call start.
		ControllerData cd = new ControllerData();
		// The no-argument constructor leaves the private mSession unset, so it is set by
		// reflection. The field name must match exactly.
		Field field = ControllerData.class.getDeclaredField("mSession");
		field.setAccessible(true);
		field.set(cd, session);
		// Scratch data lives in this session map, so the new VoiceElementData of every request
		// finds what an earlier request stored.
		attributes.put("mScratchMap", new HashMap<String, Object>());
		attributes.put(ControllerData.SESSION_KEY, cd);
	}

	/** The ControllerData of the call as a request finds it, with a fresh element view. */
	private VoiceElementData request(String element) {
		// Every request reads the same ControllerData out of the session; only the current element
		// changes.
		ControllerData cd = ControllerData.get(session);
		cd.setCurrentElement(element);
		return cd.getVoiceElementData();
	}

	@Test
	public void scratchDataSurvivesBetweenRequestsOfOneCall() {
		VoiceElementData first = request("Return");
		assertNull(first.getScratchData("state"));
		first.setScratchData("state", "fld_state");

		VoiceElementData second = request("Return");
		assertEquals("fld_state", second.getScratchData("state"));

		// Storing null makes the key read back as null on the next request.
		second.setScratchData("state", null);
		assertNull(request("Return").getScratchData("state"));
	}

	@Test
	public void scratchDataBelongsToTheElementThatStoredIt() {
		request("Start").setScratchData("Have Variables", Boolean.TRUE);

		// Scratch data is keyed by element: what Start stored is invisible to Return.
		assertNull(request("Return").getScratchData("Have Variables"));
		assertEquals(Boolean.TRUE, request("Start").getScratchData("Have Variables"));
	}
}
