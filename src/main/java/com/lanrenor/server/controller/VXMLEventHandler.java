package com.lanrenor.server.controller;

import com.lanrenor.server.session.ControllerData;
import com.lanrenor.server.voiceElement.VxmlEventException;
import com.lanrenor.server.xml.CallFlow;
import com.lanrenor.server.xml.ExitStateNotFoundException;
import com.lanrenor.server.xml.FlowRoot;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * This class is delegated that task of
 * handling a VXML 2.0 event.
 * <p>
 * It records the event as the last exception of the request and
 * looks up the event handler that handles it.
 */
public class VXMLEventHandler {
	/**
	 * the type parameter
	 */
	public static final String TYPE_PARAMETER = "lanrenor_type";
	
	/**
	 * the message parameter
	 */
	public static final String MESSAGE_PARAMETER = "lanrenor_message";
	
	/**
	 * the event that happened
	 */
	private static final String VXML_EVENT_TYPE = "VXML Event";

	/**
	 * the transfer string
	 */
	private static final String TRANSFER_EVENT = "call_transfer";

	/**
	 * the disconnect event
	 */
	private static final String DISCONNECT_EVENT = "custom_disconnect";

	/**
	 * the string prefix for fetch errors
	 */
	private static final String ERROR_BADFETCH_WITH_PREFIX = "com.lanrenor.error.badfetch";
	
	/**
	 * bad fetch error
	 */
	private static final String ERROR_BADFETCH = "error.badfetch";
	
	/**
	 *  the parameter value of subdialog
	 */
	private static final String SUBDIALOG_PARAMETER_VALUE = "true";

	/**
	 * Set only when a flow root handler matches. It is never reset, so it stays true for the life
	 * of this instance.
	 */
	private boolean reachedFlowRoot = false;

	/**
	 * Gets the handler exit state for the handler for the specified event if one exists.
	 * 
	 * @param req the servlet request object
	 * @param action the action
	 * @param vxmlEvent the vxml event
	 * @param vxmlmsg the vxml message
	 * @return the name of the startElement in the error block that handles the specified event or null if
	 * no elements exist
	 * @throws ExitStateNotFoundException the exit state not found exception
	 * @throws Exception the exception
	 */
	public String getHandlerExitState(HttpServletRequest req, String action, String vxmlEvent, String vxmlmsg) 
	      throws ExitStateNotFoundException, Exception {

		// The event is recorded as the last exception before the transfer/disconnect check, so
		// bypassed events are recorded too.
		ThrowableException tException = new ThrowableException(VXML_EVENT_TYPE, vxmlEvent, vxmlmsg, null);
		Controller.setLastException(req, tException);

		VxmlEventException exception = new VxmlEventException(vxmlEvent);

		String theExitState = null;

		// Transfer and disconnect actions bypass the error logic.
		if (!action.contains(DISCONNECT_EVENT) && !action.contains(TRANSFER_EVENT)) {

			// First looks for a handler on the current element, then for one at flow roots,
			// working outward through enclosing subflows.
			if (hasEventHandler(req, VXML_EVENT_TYPE, exception)) {
				// Get the error handling exit state
				theExitState = getExceptionStartElement(req, VXML_EVENT_TYPE, exception);
				
			} else {
				theExitState = getEventHandlerAtFlowRoot(req, tException.getType(), exception);
			}
		}

		// Null for transfer and disconnect actions, or when no handler exists anywhere.
		return theExitState;
	}
	
	/**
	 * Gets the name of the current element.
	 * 
	 * @param req The current HTTP request object.
	 * @return the current element name in the call flow
	 */
	private String getCurrentElementName(HttpServletRequest req) {
      // Requires an existing session, since getSession(false) does not create one.
      HttpSession session = req.getSession(false);
      ControllerData cd = ControllerData.get(session);
      
      return cd.getCurrentElement();
	}

	/**
	 * Checks to see if the specified event has an event handler for the exception.
	 * 
	 * @param req the servlet request
	 * @param eventType the event type
	 * @param exception the exception to check for
	 * @return true if an event handler exists that can handle the exception.  False, if not.
	 */
	
	private boolean hasEventHandler(HttpServletRequest req, String eventType, Throwable exception) {
	
		CallFlow callFlow = getCurrentCallFlow(req);
		String elementName = getCurrentElementName(req); 
		return callFlow.hasEventHandler("", elementName, eventType, exception);
		
	}

	/**
	 * Gets the name of the start element in the error block that handles 
	 * the specified event for the exception specified.
	 *
	 * @param req the servlet request
	 * @param eventType the event type
	 * @param exception the exception that has been triggered
	 * @return the name of the startElement in the error block that handles 
	 * the specified event or null if no elements exist
	 * @throws ExitStateNotFoundException the exit state not found exception
	 */
	
	private String getExceptionStartElement(HttpServletRequest req, String eventType, Throwable exception) throws ExitStateNotFoundException {

		CallFlow callFlow = getCurrentCallFlow(req);
		String elementName = getCurrentElementName(req); 

		return callFlow.getExitStateName("", elementName, eventType, exception);

	}

	/**
	 * Gets the current call flow.
	 * 
	 * @param req The current HTTP request object.
	 * @return the current <code>CallFlow</code> object which can be used
	 * for parsing.
	 */
	private CallFlow getCurrentCallFlow(HttpServletRequest req) {
	
       HttpSession session = req.getSession(false);
       LanrenorServerConfiguration serverConfig = LanrenorServerConfiguration.get(session);
       ControllerData cd = ControllerData.get(session);
       
		// Reads the current subflow from controller data. After getEventHandlerAtFlowRoot moves
		// that to an enclosing subflow, later calls see the enclosing flow.
		return serverConfig.getCallFlow(cd.getCurrentSubflow());
	}

	/**
	 * Tells whether the event handler was found at a flow root.
	 * 
	 * @return true if a flow root event handler handled the event.
	 */

	protected boolean getReachedFlowRoot() {
		return this.reachedFlowRoot;
	}

	/**
	 * Gets the element flow root.
	 * 
	 * @param req the servlet request
	 * @return the <code>FlowRoot</code> of the current call flow.
	 */

	private FlowRoot getElementFlowRoot(HttpServletRequest req) {
	
		CallFlow callFlow = getCurrentCallFlow(req);
		return callFlow.getFlowRoot();
	}

	/**
	 * Gets the exit state for the event handler at the flow root
	 *
	 * @param req the servlet request
	 * @param eventType the event type
	 * @param exception the exception that has been triggered
	 * @return the name of the startElement in the error block that handles 
	 * the specified event or null if no elements exist
	 * @throws Exception the exception
	 */
	
	private String getEventHandlerAtFlowRoot(HttpServletRequest req, String eventType, Throwable exception) throws Exception{
		String theExitState = null;
		LanrenorServerConfiguration serverConfig = null;
		FlowRoot flowRoot = getElementFlowRoot(req);
		String callSubflowElementName = "";
		SubflowFrame sfFrame = null;
       HttpSession session = req.getSession(false);
       serverConfig = LanrenorServerConfiguration.get(session);
       ControllerData contData = ControllerData.get(session);
	
		// Each pass checks one flow root. If it has no handler, the next subflow frame is popped
		// and its calling element is tried. The loop ends when a handler is found or the frame
		// stack is empty.
		while (flowRoot != null) {
		 
			if (flowRoot.hasEventHandler(eventType, exception)) {
	
				// An element handler found in an enclosing subflow does not set this flag.
				this.reachedFlowRoot = true; //Sets it so the processTheHandler in the 
								        // controller knows that the flow root has been reached
				theExitState  = flowRoot.getExceptionStartElement(eventType, exception);
				break;
			} else {
				flowRoot = null;
				// Popping is permanent, and the current element and subflow move to the caller
				// before the check. They stay changed even when no handler is found.
				sfFrame = contData.popSubflowFrame();
				if ( sfFrame != null ) {
					CallFlow subFlow = serverConfig.getCallFlow(sfFrame.getSubflowName() );
					callSubflowElementName = sfFrame.getElementName();
					contData.setCurrentElement(sfFrame.getElementName());
	            contData.setCurrentSubflow(sfFrame.getSubflowName());
					if(subFlow.hasEventHandler( sfFrame.getSubflowName(), callSubflowElementName, eventType, exception )) {
						theExitState = subFlow.getExitStateName(sfFrame.getSubflowName(), callSubflowElementName,
						  eventType, exception);
						break;
					}
					else {
						flowRoot = subFlow.getFlowRoot();
					}
				}	
			}
		}
	
		return theExitState;
	}
}
