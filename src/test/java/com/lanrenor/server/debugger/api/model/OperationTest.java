package com.lanrenor.server.debugger.api.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanrenor.server.debugger.api.impl.Request;
import com.lanrenor.server.debugger.api.impl.Response;
import com.lanrenor.server.debugger.api.util.APIUtilities;

import org.junit.Test;

/**
 * A debugger operation travels as XML through APIUtilities: requests from the
 * debugger client are read into an Operation, responses are written from one.
 */
public class OperationTest {

	@Test
	public void requestFromDebuggerClientIsRead() throws Exception {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<operation command=\"SET_BREAKPOINT\">"
				+ "<breakpoint applicationName=\"HelloWorld\" subflowName=\"Sub\" elementName=\"Raise\"/>"
				+ "<parameter name=\"consoleLogging\" value=\"true\"/>"
				+ "</operation>";

		Operation operation = APIUtilities.unmarshall(xml, Operation.class, "application/xml; charset=UTF-8");
		Request request = new Request(operation);

		assertEquals(Operation.COMMAND.SET_BREAKPOINT, request.getCommand());
		assertEquals(1, request.getBreakpoints().size());
		Breakpoint breakpoint = request.getBreakpoints().get(0);
		assertEquals("HelloWorld", breakpoint.getApplicationName());
		assertEquals("Sub", breakpoint.getSubflowName());
		assertEquals("Raise", breakpoint.getElementName());
		assertEquals("true", request.getParameterValue("consoleLogging"));
		assertNull(request.getParameterValue("absent"));
	}

	@Test
	public void responseSurvivesMarshalAndUnmarshal() throws Exception {
		Breakpoint breakpoint = new Breakpoint();
		breakpoint.setApplicationName("HelloWorld");
		breakpoint.setSubflowName("Sub");
		breakpoint.setElementName("Raise");
		Parameter status = new Parameter();
		status.setName("status");
		status.setValue("suspended");
		Response response = new Response();
		response.addBreakpoint(breakpoint);
		response.addParameter(status);

		String xml = response.create();
		Operation back = APIUtilities.unmarshall(xml, Operation.class, "application/xml");

		assertNull(back.getCommand());
		assertEquals(1, back.getBreakpoints().size());
		assertEquals("HelloWorld", back.getBreakpoints().get(0).getApplicationName());
		assertEquals("Sub", back.getBreakpoints().get(0).getSubflowName());
		assertEquals("Raise", back.getBreakpoints().get(0).getElementName());
		assertEquals(1, back.getParameters().size());
		assertEquals("status", back.getParameters().get(0).getName());
		assertEquals("suspended", back.getParameters().get(0).getValue());
	}
}
