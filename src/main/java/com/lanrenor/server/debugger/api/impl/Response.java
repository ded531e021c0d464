/*
 * Collects breakpoints and parameters, either one at a time or as whole lists, then create()
 * copies whichever lists are set into a new Operation and marshals it to an XML string through
 * APIUtilities. Both lists start null and are built on the first add, so a Response with nothing
 * added yields an Operation with neither list set.
 */
package com.lanrenor.server.debugger.api.impl;

import com.lanrenor.server.debugger.api.model.Breakpoint;
import com.lanrenor.server.debugger.api.model.Operation;
import com.lanrenor.server.debugger.api.model.Parameter;
import com.lanrenor.server.debugger.api.util.APIUtilities;

import java.util.ArrayList;
import java.util.List;

public class Response {
	
	private List<Parameter> parameters = null;
	private List<Breakpoint> breakpoints = null;
	public void addBreakpoint(Breakpoint breakpoint) {
		if (breakpoints == null) {
			breakpoints = new ArrayList<Breakpoint>();
		}
		breakpoints.add(breakpoint);
	}
	/**
	 * Keeps the caller's list by reference, so a later addBreakpoint appends to that same list.
	 */
	public void setBreakpoints(List<Breakpoint> breakpoints) {
		this.breakpoints = breakpoints;
	}
	public void addParameter(Parameter parameter) {
		if(parameters == null) {
			parameters = new ArrayList<Parameter>();
		}
		this.parameters.add(parameter);
	}
	public void setParameters(List<Parameter> parameters) {
		this.parameters = parameters;
	}
	/**
	 * Returns null when marshalling throws; the exception is printed and not rethrown, so callers
	 * must check for null.
	 */
	public String create() {
		String result = null;
		Operation operation = new Operation();
		if( breakpoints != null) operation.setBreakpoints(breakpoints);
		if( parameters != null) operation.setParameters(parameters);
		try {
			String jsonString = APIUtilities.marshall(operation, Operation.class, "application/xml");
			result = jsonString;
		} catch(Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	

}
