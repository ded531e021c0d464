/*
 * Checks that the throw element placed on Raise, in the sample subflow Sub, ends its service with
 * a ThrowableException whose code and type come from Raise's configuration. It also checks that
 * the throw element's configuration is no longer flagged as loaded once the element has thrown.
 */
package com.lanrenor.server.voiceElement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.lanrenor.server.controller.ThrowableException;
import com.lanrenor.server.voiceElement.internal.ThrowElement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ThrowElementBaseTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** The sample's subflow Sub raises sample.raise from its element Raise. */
	@Test
	public void throwElementRaisesItsConfiguredEventForTheHandlers() throws Exception {
		SampleCall call = new SampleCall(temp.newFolder("home"));
		ThrowElement raise = call.element(new ThrowElement(), "Sub");
		call.cd.setCurrentSubflow("Sub");
		// Raise's configured message substitutes SubStart's greeting element data, so the value is
		// set before the element runs.
		call.cd.setElementData("SubStart", "greeting", "hello");
		call.cd.setCurrentElement("Raise");

		try {
			raise.service(call.session);
			fail("the throw element must raise its event");
		}
		catch (ThrowableException e) {
			assertEquals("sample.raise", e.getCode());
			assertEquals("Custom Exception", e.getType());
		}
		// This is checked after the catch, so the flag has to be cleared even though the element
		// leaves by throwing.
		assertFalse(call.cd.previouslyLoadedThrowElementConfig());
	}
}
