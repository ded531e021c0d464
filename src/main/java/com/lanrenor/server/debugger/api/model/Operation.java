package com.lanrenor.server.debugger.api.model;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A debugger request or response: a command with its breakpoints and parameters.
 * On the wire:
 * <pre>
 * &lt;operation command="SET_BREAKPOINT"&gt;
 *   &lt;breakpoint applicationName=".." subflowName=".." elementName=".."/&gt;
 *   &lt;parameter name=".." value=".."/&gt;
 * &lt;/operation&gt;
 * </pre>
 */
@XmlRootElement(name = "operation")
@XmlAccessorType(XmlAccessType.FIELD)
public class Operation {

	/**
	 * The commands the debugger accepts.
	 */
	public enum COMMAND {
		SET_BREAKPOINT,
		UNSET_BREAKPOINT,
		RESUME_BREAKPOINT,
		STEP_OVER,
		STEP_INTO,
		STEP_RETURN,
		LIST_BREAKPOINT,
		CONSOLE_LOGGING_PREFERENCES,
		POLL
	}

	@XmlAttribute
	private COMMAND command;

	@XmlElement(name = "breakpoint")
	private List<Breakpoint> breakpoints;

	@XmlElement(name = "parameter")
	private List<Parameter> parameters;

	public COMMAND getCommand() {
		return command;
	}

	public List<Breakpoint> getBreakpoints() {
		return breakpoints;
	}

	public void setBreakpoints(List<Breakpoint> breakpoints) {
		this.breakpoints = breakpoints;
	}

	public List<Parameter> getParameters() {
		return parameters;
	}

	public void setParameters(List<Parameter> parameters) {
		this.parameters = parameters;
	}

}
