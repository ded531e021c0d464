package com.lanrenor.server.xml;

import com.lanrenor.core.xml.XmlAccessUtil;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.controller.DirectoryStructure;
import com.lanrenor.server.debugger.api.model.Breakpoint;
import com.lanrenor.server.session.ElementAPI;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * One call flow of an application: the main flow, read from
 * <code>data/application/callflow.xml</code>, or a subflow, read from
 * <code>data/application/&lt;subflow&gt;/callflow.xml</code>. The main flow
 * owns its subflows.
 * <p>
 * A call flow knows its first element and, for each element, its type, its
 * class, its configuration and where each of its exit states leads. Exit
 * states that carry an event type are the element's event handlers; the
 * handlers of the flow itself sit in its <code>flow_root</code> tag.
 */
public class CallFlow
{
	private static final String COULD_NOT_OPEN_XML_FILE_ERROR =
		"There was a problem finding or opening the XML file ";
	private static final String COULD_NOT_PARSE_XML_FILE_ERROR =
		"There was a problem parsing the XML file ";

	/** The name of a call flow file, in data/application and in each subflow folder. */
	private static final String CALL_FLOW_FILE = "callflow.xml";

	/*
	 * Element types, with the codes ControllerData.getElementType gives.
	 */
	private static final int VOICE = 1;
	private static final int DECISION = 3;
	private static final int ACTION = 4;
	private static final int WEBSERVICES = 7;
	private static final int SUBFLOW_RETURN = 8;
	private static final int SUBFLOW_START = 9;
	private static final int SUBFLOW_CALL = 10;
	private static final int THROW = 11;

	/*
	 * The tag of each element type inside an element_def tag.
	 */
	private static final Map<String, Integer> TYPE_TAGS = new HashMap<String, Integer>();

	static
	{
		TYPE_TAGS.put("voice", VOICE);
		TYPE_TAGS.put("decision", DECISION);
		TYPE_TAGS.put("action", ACTION);
		TYPE_TAGS.put("webservices", WEBSERVICES);
		TYPE_TAGS.put("subflow_return", SUBFLOW_RETURN);
		TYPE_TAGS.put("subflow_start", SUBFLOW_START);
		TYPE_TAGS.put("subflow_call", SUBFLOW_CALL);
		TYPE_TAGS.put("throw", THROW);
	}

	/*
	 * Configuration types, as the element bases test them.
	 */
	private static final int STATIC_CONFIG = 1;
	private static final int CLASS_CONFIG = 2;
	private static final int URI_CONFIG = 3;

	/** The name of the subflow, "" for the main flow. */
	private String subflowName;

	private String firstElement;

	/** The elements by name, in file order. */
	private LinkedHashMap<String, ElementDef> elements = new LinkedHashMap<String, ElementDef>();

	/** The subflows by name (main flow only). */
	private LinkedHashMap<String, CallFlow> subflows = new LinkedHashMap<String, CallFlow>();

	/** The handlers of the flow itself. */
	private FlowRoot flowRoot = new FlowRoot();

	/** The debugger's breakpoints, by element name. */
	private HashMap<String, Breakpoint> breakpoints = new HashMap<String, Breakpoint>();

	/**
	 * One element of the call flow.
	 */
	private static class ElementDef
	{
		int type;
		String className;
		ElementConfiguration configuration;

		/** exit state name -> next element name, null when the exit state ends the flow */
		LinkedHashMap<String, String> exitStates = new LinkedHashMap<String, String>();

		/**
		 * The element's event handlers, null if it has none. Each handler's first
		 * element is the name of its exit state, so that the FlowRoot matching
		 * yields the exit state.
		 */
		FlowRoot handlers;
	}

	/**
	 * The configuration an element gets: a static configuration file, or a
	 * dynamic configuration given by a Java class or a URI (with an optional
	 * static configuration passed to it as a base).
	 */
	public static class ElementConfiguration
	{
		private final int type;
		private final String staticConfigFile;
		private final SubstitutionConfig substitute;
		private final SubstitutionContent source;

		ElementConfiguration(int type, String staticConfigFile, SubstitutionConfig substitute,
				SubstitutionContent source)
		{
			this.type = type;
			this.staticConfigFile = staticConfigFile;
			this.substitute = substitute;
			this.source = source;
		}

		/**
		 * @return 1 for a static configuration, 2 for a Java class, 3 for a URI
		 */
		public int getType()
		{
			return type;
		}

		/**
		 * @return the static configuration file, relative to the application's (or
		 *         subflow's) configuration folder; null if there is none
		 */
		public String getStaticConfigFile()
		{
			return staticConfigFile;
		}

		/**
		 * Gives the class name or URI of a dynamic configuration, with its
		 * substitutions evaluated for the current call.
		 * 
		 * @param elementAPI the API of the element being configured
		 * @return the class name or URI, "" if it evaluated to nothing, null for a static configuration
		 * @throws LanrenorException if a substitution fails
		 */
		public String getDynamicConfigSource(ElementAPI elementAPI) throws LanrenorException
		{
			if (type == STATIC_CONFIG)
				return null;
			Object value = substitute.evaluateSubstitution(source, elementAPI);
			return value == null ? "" : value.toString();
		}
	}

	/**
	 * Reads the main call flow of an application and all its subflows: every folder
	 * of data/application holding a callflow.xml file is a subflow named after the
	 * folder. The files are validated against their DTD.
	 * 
	 * @param appName the name of the application
	 * @param handler the error handler of the application
	 * @throws LanrenorException if a file cannot be read, breaks its DTD or is not a valid call flow
	 */
	public CallFlow(String appName, LanrenorErrorHandler handler) throws LanrenorException
	{
		DirectoryStructure ds = DirectoryStructure.getInstance();
		parse("", ds.getCallFlowPath(appName), handler);

		File[] folders = new File(ds.getCallFlowRoot(appName)).listFiles();
		if (folders == null)
			return;
		Arrays.sort(folders);
		for (int i = 0; i < folders.length; i++)
		{
			File subflowFile = new File(folders[i], CALL_FLOW_FILE);
			if (folders[i].isDirectory() && subflowFile.isFile())
			{
				String name = folders[i].getName();
				subflows.put(name, new CallFlow(name, subflowFile.getPath(), handler));
			}
		}
	}

	/*
	 * Reads one subflow.
	 */
	private CallFlow(String subflowName, String file, LanrenorErrorHandler handler) throws LanrenorException
	{
		parse(subflowName, file, handler);
	}

	private void parse(String name, String file, LanrenorErrorHandler handler) throws LanrenorException
	{
		subflowName = name;
		handler.resetFilePath(file);
		Document doc = null;

		try
		{
			doc = XmlAccessUtil.getDocument(new File(file), handler);
		}
		catch (IOException io)
		{
			throw new LanrenorException(COULD_NOT_OPEN_XML_FILE_ERROR + file + '.', io);
		}
		catch (SAXException s)
		{
			throw new LanrenorException(COULD_NOT_PARSE_XML_FILE_ERROR + file + '.', s);
		}
		catch (ParserConfigurationException p)
		{
			throw new LanrenorException(COULD_NOT_PARSE_XML_FILE_ERROR + file + '.', p);
		}

		if (handler.foundError())
			throw new LanrenorException(handler.getErrorMsg(), false);

		Element root = doc.getDocumentElement();
		firstElement = root.getAttribute("first_element");

		Node flowRootTag = XmlAccessUtil.getChildTag("flow_root", root);
		for (Iterator iter = XmlAccessUtil.getAllChildTags("exit_state", flowRootTag).iterator(); iter.hasNext();)
			flowRoot.addExitStateToFlowRoot((Node) iter.next());

		for (Iterator iter = XmlAccessUtil.getAllChildTags("element_def", root).iterator(); iter.hasNext();)
		{
			Element elementDef = (Element) iter.next();
			String elementName = elementDef.getAttribute("name");
			try
			{
				elements.put(elementName, parseElement(elementDef));
			}
			catch (SubstitutionException e)
			{
				throw new LanrenorException("The dynamic configuration of the element " + elementName
						+ " in " + file + " is not valid: " + e.getMessage(), e);
			}
		}
	}

	private ElementDef parseElement(Element elementDef) throws SubstitutionException
	{
		ElementDef element = new ElementDef();

		for (Iterator iter = XmlAccessUtil.getAllElementChildTags(elementDef).iterator(); iter.hasNext();)
		{
			Element child = (Element) iter.next();
			Integer type = TYPE_TAGS.get(child.getTagName());
			if (type != null)
			{
				element.type = type.intValue();
				element.className = child.getAttribute("class");
				element.configuration = parseConfiguration(child);
			}
			else if ("exit_state".equals(child.getTagName()))
			{
				parseExitState(element, child);
			}
		}
		return element;
	}

	/*
	 * Reads the static or dynamic tag of an element type tag; null if it has neither.
	 */
	private ElementConfiguration parseConfiguration(Element typeTag) throws SubstitutionException
	{
		Element staticTag = (Element) XmlAccessUtil.getChildTag("static", typeTag);
		if (staticTag != null)
			return new ElementConfiguration(STATIC_CONFIG, staticTag.getTextContent().trim(), null, null);

		Element dynamicTag = (Element) XmlAccessUtil.getChildTag("dynamic", typeTag);
		if (dynamicTag == null)
			return null;

		Element sourceTag = (Element) XmlAccessUtil.getChildTag("source", dynamicTag);
		int type = "class".equals(sourceTag.getAttribute("type")) ? CLASS_CONFIG : URI_CONFIG;
		String defaultFile = dynamicTag.hasAttribute("default") ? dynamicTag.getAttribute("default") : null;

		SubstitutionConfig substitute = new SubstitutionConfig();
		substitute.parseSubstituteTags(dynamicTag);
		SubstitutionContent source = substitute.parseSubstitution(sourceTag.getTextContent().trim());

		return new ElementConfiguration(type, defaultFile, substitute, source);
	}

	private void parseExitState(ElementDef element, Element exitState)
	{
		String name = exitState.getAttribute("name");
		String next = null;
		Element nextTag = (Element) XmlAccessUtil.getChildTag("next_element", exitState);
		if (nextTag != null && nextTag.getTextContent().trim().length() > 0)
			next = nextTag.getTextContent().trim();
		element.exitStates.put(name, next);

		String eventType = exitState.getAttribute("type");
		if (eventType.length() == 0)
			return;

		// an event handler of the element: the FlowRoot gives back the exit state name
		String eventList = exitState.getAttribute("eventlist");
		EventHandler handler = new EventHandler(eventType,
				eventList.length() == 0 ? Collections.<String>emptyList() : Arrays.asList(eventList.split(",")),
				name);
		if (element.handlers == null)
			element.handlers = new FlowRoot();
		if (FlowRoot.VXML_EVENT.equals(eventType))
			element.handlers.addVxmlHandler(name, handler);
		else if (FlowRoot.JAVA_EVENT.equals(eventType))
			element.handlers.addJavaHandler(name, handler);
		else if (FlowRoot.CUSTOM_EVENT.equals(eventType))
			element.handlers.addCustomHandler(name, handler);
		else if (FlowRoot.LOCAL_HOTLINK.equals(eventType))
			element.handlers.addLocalHotLinkHandler(name, handler);
	}

	private ElementDef getElement(String elementName) throws LanrenorException
	{
		ElementDef element = elements.get(elementName);
		if (element == null)
			throw new LanrenorException("The element " + elementName + " does not exist in the "
					+ (subflowName.length() == 0 ? "main call flow." : "subflow " + subflowName + '.'));
		return element;
	}

	/**
	 * @return the name of the subflow, "" for the main flow
	 */
	public String getSubflowName()
	{
		return subflowName;
	}

	/**
	 * @return the name of the element a call of this flow starts with
	 */
	public String getFirstElement()
	{
		return firstElement;
	}

	/**
	 * @param name the name of a subflow
	 * @return the subflow, null if this flow has no subflow of that name
	 */
	public CallFlow getSubflow(String name)
	{
		return subflows.get(name);
	}

	/**
	 * @return the subflows by name (empty for a subflow)
	 */
	public Map<String, CallFlow> getSubflows()
	{
		return Collections.unmodifiableMap(subflows);
	}

	/**
	 * @return the names of the elements of this flow, in file order
	 */
	public Set<String> getElementNames()
	{
		return Collections.unmodifiableSet(elements.keySet());
	}

	/**
	 * @param elementName the name of an element
	 * @return the class of the element, null if the flow has no such element
	 */
	public String getElementClass(String elementName)
	{
		ElementDef element = elements.get(elementName);
		return element == null ? null : element.className;
	}

	/**
	 * @param elementName the name of an element
	 * @return the type of the element: 1 voice, 3 decision, 4 action, 7 web service,
	 *         8 subflow return, 9 subflow start, 10 subflow call, 11 throw
	 * @throws LanrenorException if the flow has no such element
	 */
	public int getType(String elementName) throws LanrenorException
	{
		return getElement(elementName).type;
	}

	/**
	 * @param elementName the name of an element
	 * @param exitState the name of one of its exit states
	 * @return the element the exit state leads to, null if it leads nowhere (the flow ends)
	 * @throws LanrenorException if the flow has no such element or the element no such exit state
	 */
	public String getNextElement(String elementName, String exitState) throws LanrenorException
	{
		ElementDef element = getElement(elementName);
		if (!element.exitStates.containsKey(exitState))
			throw new LanrenorException("The element " + elementName + " has no exit state named "
					+ exitState + '.');
		return element.exitStates.get(exitState);
	}

	/**
	 * Tells whether an element has an event handler matching an event. The
	 * matching is the one of {@link FlowRoot}.
	 * 
	 * @param subflowName the subflow of the element (this flow)
	 * @param elementName the name of the element
	 * @param eventType the type of the event: "VXML Event", "Java Exception" or "Custom Exception"
	 * @param exception the event
	 * @return true if one of the element's handlers matches the event
	 */
	public boolean hasEventHandler(String subflowName, String elementName, String eventType, Throwable exception)
	{
		ElementDef element = elements.get(elementName);
		if (element == null || element.handlers == null)
			return false;
		try
		{
			return element.handlers.hasEventHandler(eventType, exception);
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Gives the exit state of the element's event handler that best matches an
	 * event. The matching is the one of {@link FlowRoot}.
	 * 
	 * @param subflowName the subflow of the element (this flow)
	 * @param elementName the name of the element
	 * @param eventType the type of the event: "VXML Event", "Java Exception" or "Custom Exception"
	 * @param exception the event
	 * @return the name of the exit state the element leaves by
	 * @throws ExitStateNotFoundException if no handler of the element matches the event
	 */
	public String getExitStateName(String subflowName, String elementName, String eventType, Throwable exception)
		throws ExitStateNotFoundException
	{
		ElementDef element = elements.get(elementName);
		if (element == null || element.handlers == null)
			throw new ExitStateNotFoundException("The element " + elementName
					+ " has no event handler for event type: " + eventType);
		try
		{
			return element.handlers.getExceptionStartElement(eventType, exception);
		}
		catch (ExitStateNotFoundException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new ExitStateNotFoundException(e.getMessage());
		}
	}

	/**
	 * @return the event handlers of the flow itself (empty if it has none)
	 */
	public FlowRoot getFlowRoot()
	{
		return flowRoot;
	}

	/**
	 * @return a copy of the breakpoints of this flow, by element name
	 */
	public synchronized HashMap<String, Breakpoint> getBreakpoints()
	{
		return new HashMap<String, Breakpoint>(breakpoints);
	}

	/**
	 * @param breakpoint a breakpoint on an element of this flow
	 * @return false if the flow has no element of that name
	 */
	public synchronized boolean setBreakpoint(Breakpoint breakpoint)
	{
		if (!elements.containsKey(breakpoint.getElementName()))
			return false;
		breakpoints.put(breakpoint.getElementName(), breakpoint);
		return true;
	}

	/**
	 * @param breakpoint a breakpoint on an element of this flow
	 * @return false if there was no breakpoint on that element
	 */
	public synchronized boolean unsetBreakpoint(Breakpoint breakpoint)
	{
		return breakpoints.remove(breakpoint.getElementName()) != null;
	}

	/*
	 * The configurations of the elements of a type and class that have one, by element name.
	 */
	private HashMap<String, ElementConfiguration> getConfigs(int type, String elementClassName)
	{
		HashMap<String, ElementConfiguration> configs = new HashMap<String, ElementConfiguration>();
		for (Map.Entry<String, ElementDef> entry : elements.entrySet())
		{
			ElementDef element = entry.getValue();
			if (element.type == type && element.className.equals(elementClassName) && element.configuration != null)
				configs.put(entry.getKey(), element.configuration);
		}
		return configs;
	}

	/**
	 * @param elementClassName the class of a voice element
	 * @return the configurations of the elements of that class, by element name
	 */
	public HashMap<String, ElementConfiguration> getVoiceElementConfigs(String elementClassName)
	{
		return getConfigs(VOICE, elementClassName);
	}

	/**
	 * @param elementClassName the class of a decision element
	 * @return the configurations of the elements of that class, by element name
	 */
	public HashMap<String, ElementConfiguration> getDecisionElementConfigs(String elementClassName)
	{
		return getConfigs(DECISION, elementClassName);
	}

	/**
	 * @param elementClassName the class of an action element
	 * @return the configurations of the elements of that class, by element name
	 */
	public HashMap<String, ElementConfiguration> getActionElementConfigs(String elementClassName)
	{
		return getConfigs(ACTION, elementClassName);
	}

	/**
	 * @param elementClassName the class of a web service element
	 * @return the configurations of the elements of that class, by element name
	 */
	public HashMap<String, ElementConfiguration> getWebservicesElementConfigs(String elementClassName)
	{
		return getConfigs(WEBSERVICES, elementClassName);
	}

	/**
	 * @param elementClassName the class of the subflow return element
	 * @return the configurations of the elements of that class, by element name
	 */
	public HashMap<String, ElementConfiguration> getSubflowReturnConfigs(String elementClassName)
	{
		return getConfigs(SUBFLOW_RETURN, elementClassName);
	}

	/**
	 * @param elementClassName the class of the subflow start element
	 * @return the configurations of the elements of that class, by element name
	 */
	public HashMap<String, ElementConfiguration> getSubflowStartConfigs(String elementClassName)
	{
		return getConfigs(SUBFLOW_START, elementClassName);
	}

	/**
	 * @param elementClassName the class of the subflow call element
	 * @return the configurations of the elements of that class, by element name
	 */
	public HashMap<String, ElementConfiguration> getSubflowCallConfigs(String elementClassName)
	{
		return getConfigs(SUBFLOW_CALL, elementClassName);
	}

	/**
	 * @param elementClassName the class of a throw element
	 * @return the configurations of the elements of that class, by element name
	 */
	public HashMap<String, ElementConfiguration> getThrowElementConfigs(String elementClassName)
	{
		return getConfigs(THROW, elementClassName);
	}
}
