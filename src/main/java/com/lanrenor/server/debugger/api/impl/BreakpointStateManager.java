/*
 * Holds the debugger's breakpoint and stepping state in one shared instance. The resume and step
 * handlers set a step type and a target element and then resume the suspended thread through
 * DebuggerManager. shouldSuspend then compares the element it is given against that target. A
 * stack of return points, pushed by updateSubflowEnterState for subflow call elements and popped
 * by updateSubflowExitState, lets step over and step return pass through a subflow's body. The
 * other handlers read or change application call flows and logger settings.
 */
package com.lanrenor.server.debugger.api.impl;

import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.controller.LanrenorServerConfiguration;
import com.lanrenor.server.debugger.DebuggerManager;
import com.lanrenor.server.debugger.api.model.Breakpoint;
import com.lanrenor.server.debugger.api.model.Operation;
import com.lanrenor.server.debugger.api.model.Parameter;
import com.lanrenor.server.xml.CallFlow;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.apache.commons.lang.StringUtils;

public class BreakpointStateManager {

	/**
	 * RESUME is the starting value, and with it shouldSuspend always returns false.
	 */
	public static enum STEP {
		INTO, 
		OVER, 
		RETURN, 
		RESUME
	};
	private STEP stepType = STEP.RESUME;
	private static BreakpointStateManager manager = null;
	/**
	 * Each entry maps one return element to its subflow. The most recently pushed entry sits first
	 * in the deque.
	 */
	Deque<Map<String, String>> nextSuspendableReturnElementStack 	= new ArrayDeque<Map<String, String>>();	
	private String currentSuspendedSubflow 							= "";
	private String currentSuspendedElement 							= "";	
	/**
	 * Target of the current step. Null means stop at the next element asked about; otherwise it is
	 * a one-entry map of element to subflow, like the stack entries.
	 */
	private Map<String, String> nextSuspendableElement 				= null;
	private LanrenorServerConfiguration serverConfig 					= null;

	/**
	 * Synchronized, so concurrent first calls cannot create two instances.
	 */
	public static synchronized BreakpointStateManager getInstance() {
		if (manager == null) {
			manager = new BreakpointStateManager();
		}
		return manager;
	}

	private BreakpointStateManager() {
	}
	
	public String handlePoll() {
		List<Parameter> returnParamList = new ArrayList<Parameter>();
		Parameter statusParam = new Parameter();
		statusParam.setName("status");

		// While suspended, the list is replaced by the application, subflow and element names, and
		// the status is appended last; a running poll carries only the status.
		if (DebuggerManager.getInstance().isSuspended()) {
			statusParam.setValue("suspended");
			returnParamList = getCurrentElementDetails();
		} else {
			statusParam.setValue("running");
		}

		returnParamList.add(statusParam);
		Response response = new Response();
		response.setParameters(returnParamList);

		return response.create();
	}

	public boolean handleToggleBreakpoint(Request request) {
		boolean success = false;
		List<Breakpoint> breakpoints = request.getBreakpoints();
		if (breakpoints == null || breakpoints.size() == 0)
			return success;
		for (Breakpoint bpr : breakpoints) {
			LanrenorServerConfiguration asc = LanrenorServerConfiguration.get(bpr.getApplicationName());
			if (asc == null)
				continue;

			CallFlow callFlow = asc.getCallFlow(getSubflowName(bpr));
			if (callFlow == null)
				continue;
			// The result reflects only the last breakpoint toggled, because skipped entries leave
			// success unchanged. For example, a failed set followed by an entry whose application
			// is unknown yields false.
			success = _toggleBreakpoint(request.getCommand(), bpr, callFlow);
		}
		return success;
	}
	
	public String handleListBreakpoint(Request request) {
		Response response = new Response();
		LanrenorServerConfiguration asc = LanrenorServerConfiguration.get(request.getParameterValue("applicationName"));
		if (asc == null)
			return null;

		// Only the call flow for a null subflow name is listed. A missing application, call flow
		// or breakpoint map returns null, which processCommand turns into failure.
		CallFlow callFlow = asc.getCallFlow(null);
		if (callFlow == null)
			return null;

		HashMap<String, Breakpoint> breakpoints = callFlow.getBreakpoints();
		if (breakpoints == null)
			return null;

		List<Breakpoint> bpList = new ArrayList<Breakpoint>(breakpoints.values());
		response.setBreakpoints(bpList);

		return response.create();
	}
	
	public boolean handleResumeBreakpoint(){
				
		stepType = STEP.RESUME;
		// Clearing the target keeps an old step target from carrying over into the next step.
		nextSuspendableElement = null;				
		DebuggerManager.getInstance().resumeThreadExecution();
		
		return true;
	}

	public boolean handleResumeStepOver(){
				
		stepType = STEP.OVER;
		// On a subflow call, the top return entry becomes the target, so execution does not stop
		// until that element is reached. An empty stack gives null and stops at the next element.
		// Elsewhere, the null target also stops at the next element.
		if(isSubflowCall()){ 
			try {
				nextSuspendableElement = nextSuspendableReturnElementStack.peek();
			} catch (NoSuchElementException nse) { // NOPMD
			}
		}else{
			nextSuspendableElement = null;
		}
		DebuggerManager.getInstance().resumeThreadExecution();
		
		return true;		
	}

	public boolean handleResumeStepInto(){
						
		stepType = STEP.INTO;
		nextSuspendableElement = null;
		DebuggerManager.getInstance().resumeThreadExecution();
		
		return true;		
	}
	
	public boolean handleResumeStepReturn(){
				
		stepType = STEP.RETURN;
		try {
			// On a subflow call, the top entry is popped so that the next one becomes the target.
			// A pop on an empty stack throws, which skips the peek and keeps the previous target.
			if(isSubflowCall() ){
				nextSuspendableReturnElementStack.pop();
			}
			nextSuspendableElement = nextSuspendableReturnElementStack.peek();
		} catch (NoSuchElementException nse) { // NOPMD
		}
		
		DebuggerManager.getInstance().resumeThreadExecution();
		
		return true;
	}
		
	/**
	 * Applies the console logging preferences sent by the client to the
	 * loggers of all applications.
	 *  
	 * @param request parameters containing configuration for logging on console.
	 * @return always true
	 */
	public boolean handleDebugPreferences(Request request){
		String actLoggerVal = request.getParameterValue("activityLogger");
		String errLoggerVal = request.getParameterValue("errorLogger");
		String dbgLoggerVal = request.getParameterValue("debugLogger");
		
		// parseBoolean returns false for null or for any text other than true in any case, so a
		// missing parameter turns that console logger off.
		Boolean enableConsoleLogActLogger = Boolean.parseBoolean(actLoggerVal);
		Boolean enableConsoleLogErrLogger = Boolean.parseBoolean(errLoggerVal);
		Boolean enableConsoleLogDbgLogger = Boolean.parseBoolean(dbgLoggerVal);
		
		List<LanrenorServerConfiguration> list = LanrenorServerConfiguration.getAllAppHandles();
		
		for (int i = 0; i < list.size(); i++){
			LanrenorServerConfiguration asr = (LanrenorServerConfiguration) list.get(i);
			asr.updateLoggerConfig(enableConsoleLogActLogger, enableConsoleLogErrLogger, enableConsoleLogDbgLogger);
		}
				
		return true;
	}
	
	/**
	 * Determines if the application should break at the element or not. This is
	 * how the step over or step into is implemented.
	 * 
	 * @param serverConfig
	 * @param subflowName
	 * @param elementName
	 * @return true if execution should suspend at the element
	 * @throws LanrenorException
	 */
	public boolean shouldSuspend(LanrenorServerConfiguration serverConfig, String subflowName, String elementName)
			throws LanrenorException {

		boolean suspend = false;
		// INTO stops at every element, OVER and RETURN stop only at the target, and RESUME never
		// stops.
		switch (getInstance().getStepType()) {
		case INTO:
			suspend = true;
			break;
		case OVER:
		case RETURN:
			suspend = isNextSuspendableElement(subflowName, elementName);
			break;
		default:
			suspend = false;

		}

		return suspend;

	}

	/**
	 * The step over and step return handlers use this node to decide whether the suspension is on
	 * a subflow call.
	 */
	public void setCurrentSuspendedNode(LanrenorServerConfiguration serverConfig, String subflowName, String elementName) {
		this.serverConfig = serverConfig;		
		this.currentSuspendedSubflow = subflowName;
		this.currentSuspendedElement = elementName;				
	}

	/**
	 * When control enters a subflow this method is called to hold the
	 * information about the returning subflow element. This is used
	 * to implement step return.
	 * 
	 * @param serverConfig
	 * @param subflowName
	 * @param elementName
	 */
	public void updateSubflowEnterState(LanrenorServerConfiguration serverConfig, String subflowName, String elementName)
			throws LanrenorException {
		// type 10 is a subflow call element
		if (serverConfig.getCallFlow(subflowName).getType(elementName) == 10) {
			// The return point is the element behind the call's exit named next, and it is stored
			// together with the calling subflow's name.
			String nextReturnElement = serverConfig.getCallFlow(subflowName).getNextElement(elementName,
					"next");

			getInstance().setNextReturnElement(nextReturnElement, subflowName);
		}
	}

	/**
	 * This method is called when we leave a subflow. If the element is the
	 * next returning element, its state is cleared.
	 * 
	 * @param serverConfig
	 * @param subflowName
	 * @param elementName
	 */
	public void updateSubflowExitState(LanrenorServerConfiguration serverConfig, String subflowName, String elementName)
			throws LanrenorException {
		// Only the top entry is compared, so return points are cleared in the reverse order of
		// their pushes.
		if (getInstance().isNextReturnElement(subflowName, elementName)) {
			getInstance().removeNextReturnElement();
		}
	}

	private boolean isNextReturnElement(String subflowName, String element) {
		// peekFirst reads the end that push and pop use, and it returns null on an empty stack.
		Map<String, String> entry = nextSuspendableReturnElementStack.peekFirst();
		return entry != null && entry.containsKey(element)
				&& StringUtils.contains(entry.get(element), subflowName);
	}

	private void removeNextReturnElement() {
		try {
			nextSuspendableReturnElementStack.pop();
		} catch (NoSuchElementException nse) {} // NOPMD
	}

	private void setNextReturnElement(String nextSuspendableReturnElement, String subflowName) {
		Map<String, String> entry = new HashMap<String, String>();
		// Element can have same name in different subflow
		entry.put(nextSuspendableReturnElement, subflowName);
		nextSuspendableReturnElementStack.push(entry);
	}	

	private List<Parameter> getCurrentElementDetails() {

		List<Parameter> returnParamList = new ArrayList<Parameter>();
		Parameter param = new Parameter();

		param.setName("applicationName");
		param.setValue(DebuggerManager.getInstance().getCurrentApplicationName());
		returnParamList.add(param);
		param = new Parameter();

		param.setName("subflowName");
		param.setValue(DebuggerManager.getInstance().getCurrentSubflowName());
		returnParamList.add(param);
		param = new Parameter();

		param.setName("elementName");
		param.setValue(DebuggerManager.getInstance().getCurrentElementName());
		returnParamList.add(param);
		return (returnParamList);

	}

	private String getSubflowName(Breakpoint bp) {
		String subflowName = bp.getSubflowName();
		// A null or main name is mapped to the empty string before the call flow lookup.
		if (subflowName == null || subflowName.equals("main"))
			subflowName = "";
		return subflowName;
	}

	private boolean _toggleBreakpoint(Operation.COMMAND command, Breakpoint bpr, CallFlow callFlow) {
		boolean success = false;

		// Commands other than set and unset leave success false.
		if (command == Operation.COMMAND.SET_BREAKPOINT)
			success = callFlow.setBreakpoint(bpr);
		else if (command == Operation.COMMAND.UNSET_BREAKPOINT)
			success = callFlow.unsetBreakpoint(bpr);

		return success;
	}
	
	private STEP getStepType() {
		return stepType;
		
	}
	
	private boolean isSubflowCall() {
		try {
			// Returns false when no node has been recorded yet or when the lookup throws.
			return (serverConfig != null && serverConfig.getCallFlow(currentSuspendedSubflow).getType(currentSuspendedElement) == 10);
		} catch (LanrenorException e) {
			return false;
		}
	}

	private boolean isNextSuspendableElement(String subflowName, String elementName)
	{		
		if(nextSuspendableElement == null){
			return true;
		}
				
		String suspendableElement 	= "";
		String suspendableSubflow 	= "";
		Iterator<Map.Entry<String, String>> iterator = nextSuspendableElement.entrySet().iterator();
		// Only one entry is read, which is enough because stack maps hold exactly one. For
		// example, target Menu_02 in Billing does not stop at Menu_02 in another subflow.
		if (iterator.hasNext()) {
			Map.Entry<String, String> entryInside = iterator.next();
			suspendableElement = entryInside.getKey();
			suspendableSubflow = entryInside.getValue();
		}
		return StringUtils.equals(suspendableElement, elementName) && StringUtils.equals(suspendableSubflow, subflowName);
	}	

}
