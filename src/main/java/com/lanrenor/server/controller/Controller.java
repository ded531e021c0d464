package com.lanrenor.server.controller;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.audio.VAudio;
import com.lanrenor.core.vfc.form.VBlock;
import com.lanrenor.core.vfc.form.VForm;
import com.lanrenor.core.vfc.util.VAction;
import com.lanrenor.core.vfc.util.VEvent;
import com.lanrenor.core.vfc.util.VMain;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.MultipleThreadException;
import com.lanrenor.server.debugger.DebuggerManager;
import com.lanrenor.server.debugger.SuspendedThread;
import com.lanrenor.server.debugger.api.impl.BreakpointStateManager;
import com.lanrenor.server.licensing.LicenseManager;
import com.lanrenor.server.licensing.LicenseManagerSessionObject;
import com.lanrenor.server.logger.EventFactory;
import com.lanrenor.server.logger.events.ElementExitEvent;
import com.lanrenor.server.proxy.EndCallInterface;
import com.lanrenor.server.proxy.StartCallInterface;
import com.lanrenor.server.session.ControllerData;
import com.lanrenor.server.session.user.CallRecord;
import com.lanrenor.server.session.user.UserByAni;
import com.lanrenor.server.userManagement.UserManagementLoggerAPI;
import com.lanrenor.server.voiceElement.ActionElementBase;
import com.lanrenor.server.voiceElement.DecisionElementBase;
import com.lanrenor.server.voiceElement.ElementBase;
import com.lanrenor.server.voiceElement.SubflowCallElement;
import com.lanrenor.server.voiceElement.SubflowReturnElement;
import com.lanrenor.server.voiceElement.SubflowStartElement;
import com.lanrenor.server.voiceElement.ThrowElementBase;
import com.lanrenor.server.voiceElement.VoiceElementBase;
import com.lanrenor.server.voiceElement.VoiceElementResult;
import com.lanrenor.server.voiceElement.WebservicesElementBase;
import com.lanrenor.server.xml.CallFlow;
import com.lanrenor.server.xml.FlowRoot;
import com.lanrenor.server.xml.SubflowReturnElementConfig;

import java.io.IOException;
import java.io.Writer;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The Controller is the servlet that starts Cisco Unified CVP VXML Server and
 * handles every request of a voice browser: it starts a call in the application
 * named by the first request, runs the elements of the call flow, answers with
 * the VoiceXML page of the voice element reached, handles the VoiceXML events
 * posted back and ends the call.
 */
public class Controller extends HttpServlet
{
	private static final long serialVersionUID = -1622397442381498406L;

	/** true when the initialization of the server failed */
	public static boolean errorOnInit = false;

	/** the message of the initialization error */
	public static String initErrorMsg = null;

	/** true when the initialization failed on the license, so the license pages stay available */
	public static boolean showLicensePage = false;

	/** the parameter of the first request naming the application called */
	public static final String APPLICATION_PARAMETER = "application";

	/** the parameter posted back with a VoiceXML event */
	public static final String ACTION_PARAMETER = "lanrenor_action";

	/** the request attribute holding the last exception of the request */
	public static final String LAST_EXCEPTION_KEY = "lanrenor_last_exception";

	/** the session attribute that marks a call that is ending */
	private static final String ENDING_STATE_KEY = "isInEndingState";

	/** the session attribute holding the session timeout in seconds */
	private static final String TIMEOUT_KEY = "lanrenorTimeout";

	private static final String JSESSIONID = "JSESSIONID";

	private static final String CONTENT_TYPE = "text/xml";

	private static String rootPath = null;

	private static Date startupDate = null;

	/** whether the request being handled by this thread belongs to an application called as a subdialog */
	private static final ThreadLocal<Boolean> globalSubdialog = new ThreadLocal<Boolean>();

	/** the monitor a request parked at a breakpoint waits on */
	private final Object suspendLock = new Object();

	private boolean resumed = false;

	/**
	 * Starts the server: the root path and start date, the initialization of all the
	 * components from LANRENOR_HOME and the end of call runner.
	 */
	@Override
	public void init(ServletConfig config) throws ServletException
	{
		super.init(config);

		rootPath = config.getServletContext().getRealPath("/");
		startupDate = new Date();

		ControllerInitializer.doInitialization(config.getInitParameter("LANRENOR_HOME"));

		TimeoutOnCallEndRunner.getInstance().init();
	}

	/**
	 * Stops what init started.
	 */
	@Override
	public void destroy()
	{
		TimeoutManager.getInstance().destroy();
		TimeoutOnCallEndRunner.getInstance().destroy();
		// The license manager is released only when init succeeded.
		if (!errorOnInit) {
			try {
				LicenseManager.getInstance().destroy();
			} catch (IOException ignore) {
				// the administration socket is closed anyway
			}
		}
		super.destroy();
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		handleRequest(req, resp);
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		handleRequest(req, resp);
	}

	/**
	 * Classifies the request and handles it: the root document, a new call, a VoiceXML
	 * event posted back or the next step of a call.
	 */
	private void handleRequest(HttpServletRequest req, HttpServletResponse resp) throws IOException
	{
		if (errorOnInit) {
			resp.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, initErrorMsg);
			return;
		}

		// This is set on every request, because container threads are reused and would otherwise
		// keep the value from an earlier request.
		globalSubdialog.set(Boolean.valueOf(req.getParameter(ControllerData.CALL_ID_PARAMETER) != null));
		long start = System.currentTimeMillis();

		HttpSession session = req.getSession(false);
		ControllerData cd = session == null ? null : ControllerData.get(session);

		// the on hold page asks for the root document again, with the busy count
		boolean onHold = cd != null && req.getParameter(DirectoryStructure.BUSY_PARAMETER) != null
				&& session.getAttribute(LicenseManagerSessionObject.ON_HOLD_CALLER_KEY) != null;
		// An on hold request also carries the root parameter. It must reach retryOnHoldCall
		// instead of getting a root document.
		if ("true".equals(req.getParameter(DirectoryStructure.ROOT_PARAMETER)) && !onHold) {
			writeRootDocument(req, resp, cd);
			return;
		}

		String appName = req.getParameter(APPLICATION_PARAMETER);
		if (onHold) {
			cd = retryOnHoldCall(req, resp, cd);
			if (cd == null) {
				return;
			}
		}
		else if (appName != null) {
			// The old call ends before its session is invalidated, because onEndCall reads and
			// writes that session. startCall then makes a new session.
			if (cd != null) {
				// a new call on the session of another: that one ends first
				onEndCall(cd, "hangup", "normal", true);
				session.invalidate();
			}
			cd = startCall(req, resp, appName);
			if (cd == null) {
				return;
			}
		}
		else if (cd == null) {
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST,
					"No call is in progress and no application was named with the parameter \""
					+ APPLICATION_PARAMETER + "\".");
			return;
		}
		else if (session.getAttribute(ENDING_STATE_KEY) != null) {
			// the call has ended: only a hang up is left
			try {
				// Every request after the end gets only a disconnect page; the call flow does not
				// run again.
				writePage(resp, cd, audioPage(cd, null, null, true), start);
			} catch (VException e) {
				throw new IOException(e);
			}
			return;
		}
		else {
			if (cd.getHttpSession() == null) {
				try {
					cd.setHttpSession(session);
				} catch (LanrenorException e) {
					EventFactory.handleSystemError(cd, e.getMessage(), e);
				}
			}
			cd.setCurrentThreadID();
			EventFactory.handleHttpRequest(cd, req);
			// Only a call that is not ending gets its idle timeout pushed back. An ending call
			// keeps the invalidation delay set by onEndCall.
			if (session.getAttribute(ENDING_STATE_KEY) == null) {
				TimeoutManager.getInstance().resetStamp(session.getId(), getTimeoutSecs(session));
			}
		}

		VMain page = null;
		try {
			String action = req.getParameter(ACTION_PARAMETER);
			if (action != null) {
				page = handleVxmlEvent(req, resp, cd, action);
			}
			else {
				page = runCallFlow(req, resp, cd);
			}
		} catch (MultipleThreadException mte) {
			// a newer request of this call took over: it answers the voice browser
			return;
		}

		if (page != null) {
			writePage(resp, cd, page, start);
		}
	}

	/**
	 * Starts a new call in the application named: the session and its ControllerData,
	 * the administration and license checks, the session timeout, the start of call
	 * class or URI and the call start event.
	 *
	 * @return the ControllerData of the call, or null if the call was answered already
	 */
	private ControllerData startCall(HttpServletRequest req, HttpServletResponse resp, String appName)
			throws IOException
	{
		LanrenorServerConfiguration serverConfig = LanrenorServerConfiguration.get(appName);
		// The application must have a configuration and also be a valid name in the directory
		// structure; otherwise the caller gets a 404.
		if (serverConfig == null || !DirectoryStructure.getInstance().isValidAppName(appName)) {
			EventFactory.handleGlobalSystemError("A call was made to the application \"" + appName
					+ "\", which is not deployed.", null);
			resp.sendError(HttpServletResponse.SC_NOT_FOUND, "The application \"" + appName + "\" is not deployed.");
			return null;
		}

		HttpSession session = req.getSession(true);
		String callingCookie = req.getParameter(ControllerData.CALLING_APPLICATION_COOKIE);
		if (callingCookie != null)
			session.setAttribute(ControllerData.CALLING_APPLICATION_COOKIE, callingCookie);
		String localApplication = req.getParameter(ControllerData.LOCAL_APPLICATION);
		if (localApplication != null)
			session.setAttribute(ControllerData.LOCAL_APPLICATION, localApplication);

		Integer order = null;
		String orderParam = req.getParameter(ControllerData.APPLICATION_ORDER_PARAMETER);
		if (orderParam != null) {
			try {
				order = Integer.valueOf(orderParam);
			} catch (NumberFormatException ignore) {
				// the call is then the first of its chain
			}
		}

		String callId = req.getParameter(ControllerData.CALL_ID_PARAMETER);
		ControllerData cd = new ControllerData(serverConfig.getSettings(),
				req.getParameter(ControllerData.CALL_ANI), req.getParameter(ControllerData.CALL_DNIS),
				null, null, appName, req.getParameter(ControllerData.SOURCE_APPLICATION), callId, order,
				serverConfig.getAppId(), session);
		cd.setCallGuid(req.getParameter(ControllerData.CALL_GUID_PARAMETER));
		cd.setRequestEncoding(req.getCharacterEncoding());
		// A call id parameter marks an application called as a subdialog, the same test
		// handleRequest uses.
		cd.setAppCalledAsSubdialog(callId != null);

		// The session timeout is in minutes; for example, 30 gives 1800 seconds, the same value
		// getTimeoutSecs falls back to.
		int timeoutSecs = cd.getSessionTimeout() * 60;
		session.setAttribute(TIMEOUT_KEY, Integer.toString(timeoutSecs));
		// The stamp is added before the admission checks, so a refused call's session is tracked
		// too. endCall then cuts it to the invalidation delay.
		TimeoutManager.getInstance().addStamp(session.getId(), timeoutSecs);
		TimeoutManager.getInstance().addObserver(cd);

		serverConfig.setInSession(session);
		serverConfig.addActiveSession(session);

		EventFactory.handleHttpRequest(cd, req);

		try {
			// A refusal here ends the call before admitCall, so no call start event is logged for
			// it.
			if (!Admin.newConnection(session)) {
				writePage(resp, cd, audioPage(cd, cd.getSuspendedAudioFile(), cd.getSuspendedAudioMessage(), true),
						System.currentTimeMillis());
				endCall(cd, "app_session_complete", "suspended");
				return null;
			}
			if (!LicenseManager.getInstance().attemptNewConnection(session)) {
				if (session.getAttribute("_ONHOLDCALLERSESSIONOBJECT") != null) {
					// The first request is kept so that its parameters, not those of a later
					// retry, are used at call start.
					session.setAttribute("OnHoldCallRequestWrapper", new OnHoldCallRequestWrapper(req));
					writePage(resp, cd, onHoldPage(cd, req), System.currentTimeMillis());
				}
				else {
					writePage(resp, cd, audioPage(cd, cd.getErrorAudioFile(), cd.getErrorAudioMessage(), true),
							System.currentTimeMillis());
					endCall(cd, "app_session_complete", "no_ports");
				}
				return null;
			}
		} catch (VException e) {
			throw new IOException(e);
		}
		return admitCall(cd, serverConfig, EventFactory.getHttpParameters(req));
	}

	/**
	 * Handles a call on hold asking again for a port: while none is free the on hold
	 * audio plays again, when one frees the call starts.
	 *
	 * @return the ControllerData of the call admitted, or null if the call was answered already
	 */
	private ControllerData retryOnHoldCall(HttpServletRequest req, HttpServletResponse resp, ControllerData cd)
			throws IOException
	{
		HttpSession session = cd.getHttpSession();
		cd.setCurrentThreadID();
		EventFactory.handleHttpRequest(cd, req);
		TimeoutManager.getInstance().resetStamp(session.getId(), getTimeoutSecs(session));
		if (!LicenseManager.getInstance().attemptNewConnection(session)) {
			try {
				// Still no free port, so the on hold page plays again with the count raised.
				writePage(resp, cd, onHoldPage(cd, req), System.currentTimeMillis());
			} catch (VException e) {
				throw new IOException(e);
			}
			return null;
		}
		// The stored request is removed once used, so a later retry cannot reuse it.
		OnHoldCallRequestWrapper first = (OnHoldCallRequestWrapper) session.getAttribute("OnHoldCallRequestWrapper");
		session.removeAttribute("OnHoldCallRequestWrapper");
		return admitCall(cd, LanrenorServerConfiguration.get(session),
				first != null ? first.getHttpParameters() : EventFactory.getHttpParameters(req));
	}

	/**
	 * Starts a call that has its port: the call start event, the start of call class
	 * or URI and the first element.
	 *
	 * @param initialParams the parameters of the request that made the call
	 * @return the ControllerData of the call, or null if the call was answered already
	 */
	private ControllerData admitCall(ControllerData cd, LanrenorServerConfiguration serverConfig,
			HashMap<String, String[]> initialParams)
	{
		HttpSession session = cd.getHttpSession();
		cd.setPortsInUseAtCallStart();
		EventFactory.handleCallStart(cd, initialParams);

		// the user management database counts the call from its ANI
		if (cd.userManagementExists()) {
			try {
				UserByAni byAni = cd.getUserAPI().getUserByAni(cd.getAni());
				boolean known = byAni != null;
				if (!known)
					byAni = new UserByAni(cd.getAni(), serverConfig.getAppId());
				// A caller who is not found gets a new record counted from 1. A caller who is
				// found is updated rather than added.
				byAni.setNumCalls(byAni.getNumCalls() + 1);
				byAni.setLastCalled(cd.getStartDate());
				if (known)
					UserManagementLoggerAPI.updateUserByAni(serverConfig, byAni);
				else
					UserManagementLoggerAPI.addUserByAni(serverConfig, byAni);
			} catch (Exception e) {
				EventFactory.handleSystemError(cd, "The call could not be counted in the user management database.", e);
			}
		}

		try {
			if (cd.getOnStartCallClass() != null) {
				Object startClass = Class.forName(cd.getOnStartCallClass(), true, serverConfig.getClassLoader())
						.getDeclaredConstructor().newInstance();
				new ClassOnStartCall(session, (StartCallInterface) startClass, cd.getOnStartCallBackground());
				EventFactory.handleOnCallStart(cd, cd.getOnStartCallClass());
			}
			else if (cd.getOnStartCallURI() != null) {
				new HttpOnStartCall(session, cd.getOnStartCallURI(), cd.getOnStartCallBackground());
				EventFactory.handleOnCallStart(cd, cd.getOnStartCallURI());
			}
		} catch (MultipleThreadException mte) {
			return null;
		} catch (Throwable t) {
			// the start of call class or URI logged its error: the call goes on
			EventFactory.handleWarning(cd, null, "The start of call action failed: " + t);
		}

		// Every call starts at the first element of the main flow, which is named by a null
		// subflow.
		cd.setCurrentSubflow(null);
		cd.setCurrentElement(serverConfig.getCallFlow(null).getFirstElement());
		return cd;
	}

	/**
	 * Handles a request of a call put on hold: while no port is free the on hold audio
	 * plays again, when one frees the call starts.
	 */
	private VMain onHoldPage(ControllerData cd, HttpServletRequest req) throws VException
	{
		String busy = req.getParameter(DirectoryStructure.BUSY_PARAMETER);
		// With no busy parameter the count is 0 and the initial on hold audio plays. "0" gives 1
		// and "3" gives 4, and from 1 on the main audio plays. A value that is not a number throws
		// NumberFormatException.
		int busyCount = busy == null ? 0 : Integer.parseInt(busy) + 1;
		String audio = busyCount == 0 ? cd.getInitialOnHoldAudioFile() : cd.getMainOnHoldAudioFile();
		VMain page = audioPage(cd, audio, null, false);
		VPreference pref = cd.getPreference();
		// audioPage always adds exactly one form, so index 0 exists.
		VForm form = page.getForms().get(0);
		VBlock block = VBlock.getNew(pref);
		// The root document URL carries the new count, so the browser's next request comes back
		// through the on hold branch of handleRequest.
		block.add(VAction.getNew(pref, VAction.URL, DirectoryStructure.getInstance().getRootDocURL(
				cd.getApplicationName(), cd.getHttpSessionId(), busyCount, cd.getVoiceBrowser())));
		form.add(block);
		return page;
	}

	/**
	 * Runs the call flow from the current element until a voice element has a page to
	 * send or the call ends.
	 *
	 * @return the page to send
	 */
	private VMain runCallFlow(HttpServletRequest req, HttpServletResponse resp, ControllerData cd)
			throws MultipleThreadException, IOException
	{
		HttpSession session = cd.getHttpSession();
		LanrenorServerConfiguration serverConfig = LanrenorServerConfiguration.get(session);

		while (true) {
			String elementName = cd.getCurrentElement();
			String subflowName = cd.getCurrentSubflow();
			CallFlow flow = serverConfig.getCallFlow(subflowName);
			if (elementName == null) {
				return hangUp(cd, "app_session_complete", "normal");
			}
			ElementBase element;
			try {
				element = serverConfig.getElement(subflowName, elementName);
			} catch (LanrenorException e) {
				EventFactory.handleSystemError(cd, e.getMessage(), e);
				return errorPage(cd);
			}
			int type = ControllerData.getElementType(element);

			String exitState = null;
			VMain page = null;
			try {
				// Entry steps run only when the call is not already inside a voice element. An
				// element that spans several requests is therefore entered and logged once.
				if (!cd.isInsideVoiceElement()) {
					if (EventFactory.isDebugMode()) {
						// the return point of a subflow call is known before the call may park there (step over/return)
						if (type == 10)
							BreakpointStateManager.getInstance().updateSubflowEnterState(serverConfig,
									subflowName == null ? "" : subflowName, elementName);
						suspendAtBreakpoint(serverConfig, flow, subflowName, elementName, type);
					}
					cd.addToElementHistory(elementName);
					cd.setCurrentElementTime(Long.toString(System.currentTimeMillis()));
					EventFactory.handleElementEnter(cd, elementName);
				}

				switch (type) {
				case 1:
					String vxmlLog = req.getParameter(VoiceElementBase.VXML_LOG_VARIABLE_NAME);
					if (cd.isInsideVoiceElement() && vxmlLog != null)
						EventFactory.handleDefaultInteraction(cd, elementName, vxmlLog);
					VoiceElementResult result = ((VoiceElementBase) element).service(req, resp);
					page = result.getVxml();
					if (page != null)
						((VoiceElementBase) element).resetCookie(req, resp);
					exitState = result.getExitState();
					// A null exit state means the voice element needs another round trip. Its page
					// goes out and the current element stays the same.
					if (exitState == null) {
						return page;
					}
					// The element invalidated the session, so its page, if any, is the last one
					// and the flow stops.
					if (cd.sessionInvalidated()) {
						exitElement(cd, elementName, exitState);
						if (page == null)
							return hangUp(cd, "app_session_complete", "normal");
						return endCallWithPage(cd, page);
					}
					break;
				case 3:
					exitState = ((DecisionElementBase) element).service(session);
					break;
				case 4:
					((ActionElementBase) element).service(session);
					exitState = "done";
					break;
				case 7:
					exitState = ((WebservicesElementBase) element).service(session);
					break;
				case 8:
					((SubflowReturnElement) element).service(session);
					exitElement(cd, elementName, "done");
					// returnFromSubflow sets the current element itself, so the loop restarts
					// without the common exit step below.
					returnFromSubflow(serverConfig, cd);
					continue;
				case 9:
					((SubflowStartElement) element).service(session);
					exitState = "done";
					break;
				case 10:
					// the subflow call pushes its frame and moves the call into the subflow
					((SubflowCallElement) element).service(session);
					continue;
				case 11:
					((ThrowElementBase) element).service(session);
					exitState = "done";
					break;
				default:
					throw new LanrenorException("The element \"" + elementName + "\" is of an unknown type.");
				}
			} catch (MultipleThreadException mte) {
				// This is rethrown before the general catch so that a takeover is not handled as
				// an element error.
				throw mte;
			} catch (Throwable t) {
				cd.setInsideVoiceElement(false);
				Throwable cause = t;
				// The wrapped ThrowableException is used so that its event type picks the handler.
				if (t instanceof LanrenorException && t.getCause() instanceof ThrowableException)
					cause = t.getCause();
				page = handleException(req, cd, element, elementName, cause);
				if (page != null)
					return page;
				// The handler has set the current element, and the loop continues from it.
				continue;
			}

			// The exit is logged before the next element is looked up, so the exit state is
			// recorded even if the lookup fails.
			exitElement(cd, elementName, exitState);
			if (cd.sessionInvalidated()) {
				return hangUp(cd, "app_session_complete", "normal");
			}
			try {
				cd.setCurrentElement(flow.getNextElement(elementName, exitState));
			} catch (LanrenorException e) {
				EventFactory.handleSystemError(cd, e.getMessage(), e);
				return errorPage(cd);
			}
			// a voice element that is done with a page of its own: the next element runs on the next request
			if (page != null)
				return page;
		}
	}

	/**
	 * Logs the normal exit of an element.
	 */
	private void exitElement(ControllerData cd, String elementName, String exitState)
	{
		cd.addToExitStateHistory(exitState);
		cd.logLogData(elementName);
		EventFactory.handleElementExit(cd, elementName, ElementExitEvent.ELEMENT_EXIT_NORMAL, exitState);
	}

	/**
	 * Goes back from a subflow to the element that called it, storing the values the
	 * subflow returned as element data of the calling element.
	 */
	private void returnFromSubflow(LanrenorServerConfiguration serverConfig, ControllerData cd)
			throws LanrenorException
	{
		SubflowFrame frame = cd.popSubflowFrame();
		if (EventFactory.isDebugMode())
			BreakpointStateManager.getInstance().updateSubflowExitState(serverConfig,
					frame.getSubflowName() == null ? "" : frame.getSubflowName(), frame.getNextElement());
		// The calling element becomes current first. Its return values and its exit with "next"
		// are recorded under that element, and only then does the flow move to the element after
		// it.
		cd.setCurrentSubflow(frame.getSubflowName());
		cd.setCurrentElement(frame.getElementName());
		for (Map.Entry<String, SubflowReturnElementConfig.ReturnVariable> entry : cd.getSubflowReturnValues()
				.entrySet()) {
			SubflowReturnElementConfig.ReturnVariable var = entry.getValue();
			cd.setElementData(frame.getElementName(), entry.getKey(), var.getValue(),
					SubflowStartElement.getElementDataType(var.getType()), true);
		}
		exitElement(cd, frame.getElementName(), "next");
		cd.setCurrentElement(frame.getNextElement());
	}

	/**
	 * Looks up the handler of an exception thrown by an element: an exit state of the
	 * element, then the flow root, then the elements that called the subflows. With no
	 * handler the error audio plays and the call ends.
	 *
	 * @return the page to send, or null when the call flow goes on
	 */
	private VMain handleException(HttpServletRequest req, ControllerData cd, ElementBase element,
			String elementName, Throwable t) throws IOException
	{
		LanrenorServerConfiguration serverConfig = LanrenorServerConfiguration.get(cd.getHttpSession());
		cd.addElementToStack(elementName, element);

		String eventType = FlowRoot.JAVA_EVENT;
		if (t instanceof ThrowableException) {
			eventType = ((ThrowableException) t).getType();
			setLastException(req, (ThrowableException) t);
		}

		try {
			String subflowName = cd.getCurrentSubflow();
			CallFlow flow = serverConfig.getCallFlow(subflowName);
			// Handlers are tried nearest first. The order is the element's own exit state, then
			// the root of its flow, then each calling element popped from the subflow stack, until
			// no frame is left.
			if (flow.hasEventHandler(subflowName, elementName, eventType, t)) {
				String exitState = flow.getExitStateName(subflowName, elementName, eventType, t);
				exitElement(cd, elementName, exitState);
				cd.setCurrentElement(flow.getNextElement(elementName, exitState));
				return null;
			}
			while (flow != null) {
				FlowRoot root = flow.getFlowRoot();
				if (root.hasEventHandler(eventType, t)) {
					EventFactory.handleElementExit(cd, elementName, ElementExitEvent.ELEMENT_EXIT_ERROR, null);
					cd.setCurrentElement(root.getExceptionStartElement(eventType, t));
					return null;
				}
				SubflowFrame frame = cd.popSubflowFrame();
				if (frame == null)
					break;
				cd.setCurrentSubflow(frame.getSubflowName());
				elementName = frame.getElementName();
				flow = serverConfig.getCallFlow(frame.getSubflowName());
				if (flow.hasEventHandler(frame.getSubflowName(), elementName, eventType, t)) {
					String exitState = flow.getExitStateName(frame.getSubflowName(), elementName, eventType, t);
					exitElement(cd, elementName, exitState);
					cd.setCurrentElement(flow.getNextElement(elementName, exitState));
					return null;
				}
			}
		} catch (Exception e) {
			// An error raised during the lookup replaces the original error in the report below.
			t = e;
		}

		EventFactory.handleSystemError(cd, "The element \"" + elementName + "\" encountered an error: "
				+ t.getMessage(), t);
		EventFactory.handleElementExit(cd, elementName, ElementExitEvent.ELEMENT_EXIT_ERROR, null);
		return errorPage(cd);
	}

	/**
	 * Handles a VoiceXML event posted back by the voice browser: a disconnect or transfer
	 * ends the call, other events go to their handler or, with none, to the error audio.
	 */
	private VMain handleVxmlEvent(HttpServletRequest req, HttpServletResponse resp, ControllerData cd, String action)
			throws MultipleThreadException, IOException
	{
		String type = req.getParameter(VXMLEventHandler.TYPE_PARAMETER);
		String message = req.getParameter(VXMLEventHandler.MESSAGE_PARAMETER);
		String elementName = cd.getCurrentElement();
		// A voice element in progress is abandoned, and its configuration and scratch data are
		// dropped.
		if (cd.isInsideVoiceElement()) {
			cd.removeVoiceElementConfig();
			cd.removeScratchData();
			cd.setInsideVoiceElement(false);
		}

		VXMLEventHandler handler = new VXMLEventHandler();
		String next = null;
		try {
			next = handler.getHandlerExitState(req, action, type, message);
		} catch (Exception e) {
			EventFactory.handleSystemError(cd, e.getMessage(), e);
		}

		// Actions are matched by substring after the handler lookup. A disconnect or transfer ends
		// the call whatever exit state was found.
		if (action.contains("custom_disconnect")) {
			EventFactory.handleElementExit(cd, elementName, ElementExitEvent.ELEMENT_EXIT_HANGUP, null);
			return hangUp(cd, "hangup", "normal");
		}
		if (action.contains("call_transfer")) {
			EventFactory.handleElementExit(cd, elementName, ElementExitEvent.ELEMENT_EXIT_TRANSFER, null);
			return hangUp(cd, "call_transfer", "normal");
		}

		EventFactory.handleVoiceXMLError(cd, elementName, type, message);
		if (next == null) {
			EventFactory.handleElementExit(cd, elementName, ElementExitEvent.ELEMENT_EXIT_ERROR, null);
			return errorPage(cd);
		}
		try {
			// At the flow root, next is the start element of the handler. Otherwise next is an
			// exit state of the current element.
			if (handler.getReachedFlowRoot()) {
				EventFactory.handleElementExit(cd, elementName, ElementExitEvent.ELEMENT_EXIT_ERROR, null);
				cd.setCurrentElement(next);
			}
			else {
				String current = cd.getCurrentElement();
				exitElement(cd, current, next);
				cd.setCurrentElement(LanrenorServerConfiguration.get(cd.getHttpSession())
						.getCallFlow(cd.getCurrentSubflow()).getNextElement(current, next));
			}
		} catch (LanrenorException e) {
			EventFactory.handleSystemError(cd, e.getMessage(), e);
			return errorPage(cd);
		}
		// After an exit state, the flow runs on from the next element within this same request.
		return runCallFlow(req, resp, cd);
	}

	/**
	 * Parks the request at a breakpoint until the debugger resumes it.
	 */
	private void suspendAtBreakpoint(LanrenorServerConfiguration serverConfig, CallFlow flow, String subflowName,
			String elementName, int type) throws LanrenorException
	{
		// the debugger names the main flow ""
		String flowName = subflowName == null ? "" : subflowName;
		BreakpointStateManager manager = BreakpointStateManager.getInstance();
		// The request parks only when the flow has a breakpoint on this element or the manager
		// says to suspend.
		if (flow.getBreakpoints().get(elementName) == null
				&& !manager.shouldSuspend(serverConfig, flowName, elementName))
			return;

		manager.setCurrentSuspendedNode(serverConfig, flowName, elementName);
		SuspendedThread suspended = new SuspendedThread(this);
		suspended.setCurrentApplicationName(serverConfig.getAppName());
		suspended.setCurrentSubflowName(flowName);
		suspended.setCurrentElementName(elementName);
		// resumed is cleared and the observer registered while the lock is held, so a resume
		// cannot fall in between and be lost. The loop waits again after a spurious wakeup.
		synchronized (suspendLock) {
			resumed = false;
			DebuggerManager.getInstance().addBreakpointObserver(suspended);
			try {
				while (!resumed)
					suspendLock.wait();
			} catch (InterruptedException e) {
				// The interrupt flag is restored and the request carries on past the breakpoint.
				Thread.currentThread().interrupt();
			} finally {
				DebuggerManager.getInstance().removeBreakpointObserver(suspended);
			}
		}
	}

	/**
	 * Wakes the request parked at a breakpoint.
	 */
	public void resumeThread()
	{
		synchronized (suspendLock) {
			// resumed is set under the lock before notifying, so a waiter that wakes sees it.
			resumed = true;
			suspendLock.notifyAll();
		}
	}

	/**
	 * A page that plays an audio file, or says a message, and may hang up.
	 */
	private VMain audioPage(ControllerData cd, String audioFile, String message, boolean hangUp) throws VException
	{
		VPreference pref = cd.getPreference();
		VMain page = VMain.getNew(pref);
		VForm form = VForm.getNew(pref, "start");
		VBlock block = VBlock.getNew(pref);
		if (audioFile != null || message != null)
			block.add(VAudio.getNew(pref, null, audioFile, message, null, false));
		if (hangUp)
			block.add(VAction.getNew(pref, VAction.DISCONNECT));
		form.add(block);
		page.add(form);
		return page;
	}

	/**
	 * Plays the error audio and ends the call. The error audio is tried once.
	 */
	private VMain errorPage(ControllerData cd) throws IOException
	{
		VMain page = null;
		try {
			// The error audio is tried once per call. A later error only hangs up, so a failing
			// error audio cannot loop.
			if (!cd.triedDefaultErrorAudio()) {
				cd.setTriedDefaultErrorAudio(true);
				page = audioPage(cd, cd.getErrorAudioFile(), cd.getErrorAudioMessage(), true);
			}
			else {
				page = audioPage(cd, null, null, true);
			}
		} catch (VException e) {
			throw new IOException(e);
		}
		// The call is marked ending, but the page built above is still sent and ends with a
		// disconnect.
		endCall(cd, "app_session_complete", "error");
		return page;
	}

	/**
	 * Ends the call with a page that hangs up, or the custom VoiceXML response set at the
	 * end of the call.
	 */
	private VMain hangUp(ControllerData cd, String howEnded, String result) throws IOException
	{
		try {
			return endCallWithPage(cd, audioPage(cd, null, null, true), howEnded, result);
		} catch (VException e) {
			throw new IOException(e);
		}
	}

	private VMain endCallWithPage(ControllerData cd, VMain page)
	{
		return endCallWithPage(cd, page, "app_session_complete", "normal");
	}

	private VMain endCallWithPage(ControllerData cd, VMain page, String howEnded, String result)
	{
		endCall(cd, howEnded, result);
		VMain custom = cd.getCustomVxmlResponse();
		// endCall runs first, so the call is marked ending even when a custom response replaces
		// the page.
		return custom != null ? custom : page;
	}

	private void endCall(ControllerData cd, String howEnded, String result)
	{
		onEndCall(cd, howEnded, result, true);
	}

	/**
	 * The end of a call: marks it ending, runs the end of call class, logs the end and
	 * invalidates the session after the session invalidation delay.
	 *
	 * @param cd the call
	 * @param howEnded how the call ended
	 * @param result the result of the call
	 * @param inline whether the end of call class runs on this thread
	 */
	public static void onEndCall(ControllerData cd, String howEnded, String result, boolean inline)
	{
		HttpSession session = cd.getHttpSession();
		try {
			// The ending flag makes this run once per call. An invalidated session throws
			// IllegalStateException, which is taken to mean the call has already ended.
			if (session.getAttribute(ENDING_STATE_KEY) != null)
				return;
			session.setAttribute(ENDING_STATE_KEY, Boolean.TRUE);
		} catch (IllegalStateException alreadyInvalidated) {
			return;
		}
		cd.setHowCallEnded(howEnded, result);
		cd.setSessioninEnding(true);
		session.removeAttribute("_ACTIVECALLERSESESSIONOBJECT");
		session.removeAttribute(LicenseManagerSessionObject.ON_HOLD_CALLER_KEY);
		session.removeAttribute(ActiveSessionCounter.KEY);

		String endClass = cd.getOnEndCallClass();
		if (endClass != null) {
			try {
				EndCallInterface endCall = (EndCallInterface) Class.forName(endClass, true,
						LanrenorServerConfiguration.get(cd).getClassLoader()).getDeclaredConstructor().newInstance();
				// With inline false, the end of call class runs on the asynchronous runner instead
				// of this thread.
				if (inline)
					runOnEndCall(endCall, cd);
				else
					TimeoutOnCallEndRunner.getInstance().runAsyncOnEndCallTask(endCall, cd);
			} catch (Throwable t) {
				EventFactory.handleJavaAPIError(cd, 2, null, "The end of call class " + endClass
						+ " could not be created.", t);
			}
		}

		// the user management database keeps the record of the call, and the updates of its user
		if (cd.userManagementExists()) {
			try {
				cd.setDatabaseCallID(UserManagementLoggerAPI.addCallRecord(LanrenorServerConfiguration.get(cd), new CallRecord(cd)));
				cd.getUserAPI().setUid(null);
			} catch (Exception e) {
				EventFactory.handleSystemError(cd, "The call record could not be written to the user management database.", e);
			}
		}

		cd.purgeLogEvents();
		EventFactory.handleCallEnd(cd);
		// The session is not invalidated here. Its timeout is cut to the invalidation delay, so
		// requests arriving meanwhile still find it and get a disconnect page.
		TimeoutManager.getInstance().resetStamp(session.getId(), GlobalConfigLoader.sessionInvalidationDelay, true);
	}

	/**
	 * Runs the end of call class of the application.
	 */
	public static void runOnEndCall(EndCallInterface endCall, ControllerData cd)
	{
		try {
			endCall.onEndCall(cd.getCallEndAPI());
			EventFactory.handleOnCallEnd(cd, endCall.getClass().getName());
		} catch (Throwable t) {
			EventFactory.handleJavaAPIError(cd, 2, null, "The end of call class "
					+ endCall.getClass().getName() + " encountered an error.", t);
		}
	}

	/**
	 * Invalidates the session of a call that has ended.
	 */
	public static void invalidateSession(HttpSession session)
	{
		try {
			session.invalidate();
		} catch (IllegalStateException alreadyInvalidated) {
			// nothing left to do
		}
	}

	/**
	 * The root document of the pages of a call: its variables and properties and the
	 * handler that posts VoiceXML errors back.
	 */
	private void writeRootDocument(HttpServletRequest req, HttpServletResponse resp, ControllerData cd)
			throws IOException
	{
		if (cd == null) {
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "No call is in progress.");
			return;
		}
		try {
			VPreference pref = cd.getPreference();
			VMain root = VMain.getNew(pref);
			// The log variable is a quoted string and the start time a numeric expression. The
			// call's root document variables are all quoted.
			root.addVariable(VoiceElementBase.VXML_LOG_VARIABLE_NAME, "", true);
			root.addVariable(VoiceElementBase.ELEMENT_START_TIME_MILLISECS, "0", false);
			for (Map.Entry<String, String> variable : cd.getRootDocumentVariables().entrySet())
				root.addVariable(variable.getKey(), variable.getValue(), true);
			root.setScript(VAction.getNew(pref, VAction.SCRIPT,
					"function getElapsedTime(start) { return new Date().getTime() - start; }"));
			VEvent event = VEvent.getNew(pref, "error");
			VAction action = VAction.getNew(pref, 18, ACTION_PARAMETER, "error", true);
			action.add(18, VXMLEventHandler.TYPE_PARAMETER, "_event", false);
			action.add(18, VXMLEventHandler.MESSAGE_PARAMETER, "_message", false);
			// The error event posts the action, event type and message back to this servlet, where
			// handleVxmlEvent picks them up.
			action.add(DirectoryStructure.getInstance().getControllerURL(), ACTION_PARAMETER + " "
					+ VXMLEventHandler.TYPE_PARAMETER + " " + VXMLEventHandler.MESSAGE_PARAMETER);
			event.addCount(1, action);
			root.add(event);
			resp.setContentType(CONTENT_TYPE);
			resp.setCharacterEncoding(cd.getDocumentEncoding());
			resp.getWriter().write(root.getVXML());
		} catch (VException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Writes a page in the call's encoding and logs the response.
	 */
	private void writePage(HttpServletResponse resp, ControllerData cd, VMain page, long start) throws IOException
	{
		String vxml;
		try {
			vxml = page.getVXML();
		} catch (VException e) {
			throw new IOException(e);
		}
		String encoding = cd.getDocumentEncoding();
		resp.setContentType(CONTENT_TYPE);
		if (encoding != null)
			resp.setCharacterEncoding(encoding);
		Writer out = resp.getWriter();
		out.write(vxml);
		// The writer is flushed before logging, so the elapsed time covers writing the page.
		out.flush();
		EventFactory.handleHttpResponse(cd, encoding, resp.getLocale(), new StringBuffer(vxml),
				System.currentTimeMillis() - start);
	}

	private static int getTimeoutSecs(HttpSession session)
	{
		Object timeout = session.getAttribute(TIMEOUT_KEY);
		// This falls back to 1800 seconds when the session has no timeout attribute.
		return timeout == null ? 1800 : Integer.parseInt((String) timeout);
	}

	/**
	 * Makes the voice browser start a new session: the JSESSIONID cookie expires.
	 */
	public static void resetJSessionID(HttpServletRequest req, HttpServletResponse resp) throws LanrenorException
	{
		resetJSessionID(req, resp, "", 0);
	}

	/**
	 * Sets the JSESSIONID cookie of the voice browser.
	 */
	public static void resetJSessionID(HttpServletRequest req, HttpServletResponse resp, String cookie, int maxAge)
	{
		Cookie jsession = new Cookie(JSESSIONID, cookie);
		String path = req.getContextPath();
		jsession.setPath(path == null || path.length() == 0 ? "/" : path);
		// A max age of 0 makes the browser delete the cookie. An empty context path maps to "/".
		jsession.setMaxAge(maxAge);
		resp.addCookie(jsession);
	}

	/**
	 * Remembers the exception of the request being handled.
	 */
	public static void setLastException(HttpServletRequest req, ThrowableException exception)
	{
		req.setAttribute(LAST_EXCEPTION_KEY, exception);
	}

	/**
	 * @return 1: the data sources are looked up in java:comp/env, as a servlet container keeps them
	 */
	public static int getAppServer()
	{
		return 1;
	}

	public static boolean isGlobalSubdialog()
	{
		Boolean subdialog = globalSubdialog.get();
		// Returns false on a thread that has not handled a request yet.
		return subdialog != null && subdialog.booleanValue();
	}

	/**
	 * @return true when the server runs in debug mode, which prints more diagnostics
	 */
	public static boolean inDebugMode()
	{
		return EventFactory.isDebugMode();
	}

	/**
	 * @return true when start up errors are always logged with their stack trace
	 */
	public static boolean displayStackTraces()
	{
		return EventFactory.isDebugMode();
	}

	public static String getRootPath()
	{
		return rootPath;
	}

	public static Date getStartupDate()
	{
		return startupDate;
	}
}
