package com.lanrenor.server.debugger.api.impl;

import com.lanrenor.core.serviceability.SvcMgrUtil;
import com.lanrenor.server.debugger.api.BreakpointRuntimeCommand;
import com.lanrenor.server.debugger.api.model.Operation;
import com.lanrenor.server.debugger.api.util.APIUtilities;
import com.lanrenor.server.logger.EventFactory;
import com.cisco.cvp.serviceability.CVPLogMessages;

import javax.servlet.ServletContext;
import javax.ws.rs.Consumes;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.xml.bind.JAXBException;

/**
 * The implementation of this interface helps in receiving debug commands from a
 * client such as Call Studio to CVP over HTTP.
 * 
 * The client must send the payload of the request in the body of a HTTP-POST
 * request.
 * 
 */
@Path("/breakpoint")
public class BreakpointRuntimeCommandImpl implements BreakpointRuntimeCommand {

	/**
	 * These are plain response bodies. Every outcome, failure included, is sent with HTTP 200, so
	 * clients must read the body to learn the result.
	 */
	public static final String SUCCESS = "success";
	public static final String FAILURE = "failure";
	@Context
	private ServletContext servletContext;

	/**
	 * Executes the command requested by the client and returns a response.
	 * 
	 * @param requestMessage --
	 *            body of the request
	 * @param contentType --
	 *            Content-type of the body of the request
	 * 
	 * @return a response whether success or failure
	 */
	@Override
	@POST
	@Consumes({ "application/xml", "application/json" })
	@Produces({ "application/xml", "application/json" })
	public javax.ws.rs.core.Response executeCommand(String requestMessage, @HeaderParam("Content-Type") String contentType) {
		
		//Drop request if debug mode is off.
		if(!EventFactory.isDebugMode()){			
			// This guard means the trace call runs only when that trace level is enabled.
			if (SvcMgrUtil.getSvcMgr().willTrace(1024L)) 
				SvcMgrUtil.getSvcMgr().trace("MESSAGE", "[DEBUG_REQUEST] - Debug Mode is off. Request dropped.");
			// A dropped request is never parsed, and it still answers 200 with "failure".
			return javax.ws.rs.core.Response.ok(FAILURE).build();			 
		}			

		String opResult = SUCCESS;
		try {
			if (SvcMgrUtil.getSvcMgr().willTrace(1024L)) 
				SvcMgrUtil.getSvcMgr().trace("MESSAGE", "[DEBUG_REQUEST] - RESTful webservice /debug is hit.");

			// Only JAXBException is mapped to "failure". Any other exception propagates out of
			// this method.
			Operation requestObj = APIUtilities.unmarshall(requestMessage, Operation.class, contentType);
			opResult = processCommand(requestObj);
		} catch (JAXBException e) {
			opResult = FAILURE;
			SvcMgrUtil.getSvcMgr().error(CVPLogMessages.INVALID_MSG, new Object[] { "executeCommand", e.getMessage(), requestMessage });
			e.printStackTrace();
		}
		// This guard means the concatenated message is built only when tracing is enabled.
		if (SvcMgrUtil.getSvcMgr().willTrace(1024L)) 
			SvcMgrUtil.getSvcMgr().trace("MESSAGE", "[DEBUG_REQUEST] - RESTful webservice operation result: " + opResult);
		return javax.ws.rs.core.Response.ok(opResult).build();
	}

	/**
	 * Processes the requested command and returns the response, or failure
	 * for an invalid request.
	 * 
	 * @param operation
	 *            requested operation
	 * @return a response whether success or failure
	 */
	@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "SF_SWITCH_NO_DEFAULT", justification = "No default handler by design.")
	private String processCommand(Operation operation) {

		String response = null;

		// A null operation, for example from an empty parse, is answered with "failure".
		if (operation == null)
			return FAILURE;

		Request request = new Request(operation);
		BreakpointStateManager resourceManager = BreakpointStateManager.getInstance();
		// A null command throws NullPointerException here. Commands without a case leave response
		// null and end as "failure".
		switch (operation.getCommand()) {
		case SET_BREAKPOINT:
		case UNSET_BREAKPOINT:
			response = resourceManager.handleToggleBreakpoint(request) ? SUCCESS : FAILURE;
			break;
		case RESUME_BREAKPOINT:
			response = resourceManager.handleResumeBreakpoint() ? SUCCESS : FAILURE;
			break;
		case STEP_OVER:
			response = resourceManager.handleResumeStepOver() ? SUCCESS : FAILURE;
			break;
		case STEP_INTO:
			response = resourceManager.handleResumeStepInto() ? SUCCESS : FAILURE;
			break;
		case STEP_RETURN:
			response = resourceManager.handleResumeStepReturn() ? SUCCESS : FAILURE;
			break;
		// List and poll return a serialized payload instead of "success". A null from either
		// becomes "failure".
		case LIST_BREAKPOINT:
			response = resourceManager.handleListBreakpoint(request);
			break;
		case CONSOLE_LOGGING_PREFERENCES:
			response = resourceManager.handleDebugPreferences(request) ? SUCCESS : FAILURE;
			break;
		case POLL:
			response = resourceManager.handlePoll();
			break;
		}

		if (response == null)
			response = FAILURE;

		return response;
	}
}
