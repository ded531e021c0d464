package com.lanrenor.server.substitution;

import static org.junit.Assert.assertTrue;

import com.lanrenor.server.TestServer;

import org.junit.Test;

/**
 * A setting of an element configuration that holds a substitution ({0}) of session
 * data gets the value of that data in the call: the setting ReturnValue
 * "caller_name={0}" of the sample's element Return, where {0} is the session data
 * caller_name that its element Start stores.
 */
public class SessionDataSubstitutionTest {

	@Test
	public void settingReadsSessionData() throws Exception {
		TestServer.Client browser = TestServer.get().newClient();
		browser.post("/Server", "application", "HelloWorld");
		browser.post("/Server", "caller_name", "Zoe", "lanrenor_vxmlLog", "");
		String page = browser.post("/Server", "lanrenor_vxmlLog", "");
		assertTrue(page, page.contains("<var name=\"caller_name\" expr=\"'Zoe'\""));
	}
}
