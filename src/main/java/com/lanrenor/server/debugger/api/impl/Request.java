package com.lanrenor.server.debugger.api.impl;

import com.lanrenor.server.debugger.api.model.Breakpoint;
import com.lanrenor.server.debugger.api.model.Operation;
import com.lanrenor.server.debugger.api.model.Parameter;

import java.util.List;

/**
 * This class wraps the operation resource and exposes APIs to
 * Reads the data present in operation object 
 * parameter and breakpoints
 *
 */
public class Request {
	/**
	 * Every method reads through this reference, so a null operation makes each call throw
	 * NullPointerException.
	 */
	private Operation operation = null;
	
	/**
	 * Constructs the request object
	 * @param opearation
	 */
	public Request(Operation opearation) {
		this.operation = opearation;
	}
	
	/**
	 * Returns the parameter value
	 * If parameter does not exist then it returns null
	 * @param key 
	 * @return
	 */
	public String getParameterValue(String key) {
		String value = null;
		// A null parameter list yields null, the same result as a missing key.
		List<Parameter> params = operation.getParameters();
		if(params == null) return value;
		//Iterate on the list 
		for (Parameter param : params) {
			// The first parameter with a matching name wins and later duplicates are ignored. A
			// null key matches nothing.
			if(param.getName().equals(key)) {
				value = param.getValue();
				break;
			}
		}
		return value;
	}
	
	/**
	 * Returns the list of breakpoints 
	 * If no breakpoints exists then it returns nulls
	 * @return
	 */
	public List<Breakpoint> getBreakpoints() {
		return operation.getBreakpoints();
		
	} 
	
	/**
	 * Returns command
	 * @return
	 */
	public Operation.COMMAND getCommand() {
		return operation.getCommand();
	}
	
	
}
