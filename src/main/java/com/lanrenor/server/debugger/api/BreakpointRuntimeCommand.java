package com.lanrenor.server.debugger.api;

import javax.ws.rs.core.Response;

/**
 * This is the JAX_RS based interface for performing various command operations
 * from debug clients like Call Studio to CVP Server using a RESTful API.
 * 
 * For each such command, the Client needs to form a request payload
 * and send it as body of the POST request to API end point URL.
 * 
 */
public interface BreakpointRuntimeCommand {
	
	/**
     * Executes the command requested by the client and returns a response.
     * 
     * @param requestBody --
     *            body of the request
     * @param contentType --
     *            Content-type of the body of the request            
     * @return a response whether success or failure
     */
       Response executeCommand(String requestBody, String contentType);	
}
