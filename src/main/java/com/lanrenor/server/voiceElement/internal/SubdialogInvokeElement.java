/*
 * Sends the voice browser into a subdialog and collects what it returns, using a small state
 * machine kept in scratch data under the state key. The first visit either emits a prompt-blocking
 * page and stops, or falls straight into the enter step. The enter step emits a form holding the
 * subdialog tag, its parameters, error handlers and a submit back, then moves the state to exit.
 * The next visit copies each returned subdialog.* parameter into element data. service and
 * resetCookie carry the caller's JSESSIONID to the subdialog and, for local applications, give the
 * subdialog a cookie of its own.
 */
package com.lanrenor.server.voiceElement.internal;

import com.lanrenor.core.serviceability.SvcMgrUtil;
import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.form.VForm;
import com.lanrenor.core.vfc.form.VSubdialog;
import com.lanrenor.core.vfc.util.SpecialCaseHandler;
import com.lanrenor.core.vfc.util.VAction;
import com.lanrenor.core.vfc.util.VEvent;
import com.lanrenor.core.vfc.util.VMain;
import com.lanrenor.core.voicebrowser.PluginManager;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.controller.Controller;
import com.lanrenor.server.controller.DirectoryStructure;
import com.lanrenor.server.controller.GlobalConfigLoader;
import com.lanrenor.server.session.ControllerData;
import com.lanrenor.server.session.VoiceElementData;
import com.lanrenor.server.voiceElement.ElementData;
import com.lanrenor.server.voiceElement.ElementException;
import com.lanrenor.server.voiceElement.ExitState;
import com.lanrenor.server.voiceElement.Setting;
import com.lanrenor.server.voiceElement.VoiceElementBase;
import com.lanrenor.server.voiceElement.VoiceElementResult;
import com.lanrenor.server.xml.VoiceElementConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Each request runs addXmlBody once, and its stored scratch state decides which step that call
 * performs, so the steps must run in the order null, enter, exit.
 */
public class SubdialogInvokeElement extends VoiceElementBase implements
   SubdialogInvoke {
	
	//Constant value for space
	private static final String SPACE = " ";

	/**
	 * Event names, with and without the prefix.
	 */
	public static final String ERROR_BADFETCH_WITH_PREFIX = 
		"com.lanrenor.error.badfetch";
	
	/**
	 * The unprefixed names are sent as the lanrenor_type value in the handler for the matching
	 * prefixed event, so each pair must stay in step.
	 */
	private static final String ERROR_BADFETCH = 
		"error.badfetch";

	public static final String ERROR_BADFETCH_HTTP_WITH_PREFIX = 
		"com.lanrenor.error.badfetch.http";

	private static final String ERROR_BADFETCH_HTTP = 
		"error.badfetch.http";

	public static final String ERROR_BADFETCH_HTTPS_WITH_PREFIX = 
		"com.lanrenor.error.badfetch.https";

	private static final String ERROR_BADFETCH_HTTPS = 
		"error.badfetch.https";

	public static final String ERROR_BADFETCH_HTTP404_WITH_PREFIX = 
		"com.lanrenor.error.badfetch.http.404";

	private static final String ERROR_BADFETCH_HTTP404 = 
		"error.badfetch.http.404";

	/*
	 * Error VXML variables.
	 */
	private static final String MESSAGE = "_message";
	/**
	 * ERROR is the lanrenor_action value in every badfetch handler; MESSAGE is the expression
	 * attached as lanrenor_message.
	 */
	private static final String ERROR = "error";

	// Element settings
   private static final String DESTINATION_SETING = "destination";
   /**
    * Read with Boolean.valueOf, so only "true" in any letter case makes the subdialog local; any
    * other text, or a missing value, counts as false.
    */
   private static final String TYPE_SETING = "type";
   /**
    * Each value must hold an '=' and a name with no spaces, or addXmlBody throws ElementException.
    */
   private static final String PARAMS_SETTING = "params";
   private static final String RETURNS_SETTING = "returns";

	// Vxml Name of the subdialog tag
	private static final String SUBDIALOG_FIELD_NAME = "subdialog";

   // Parameters passed to the called application
	private static final String CALL_ID_PARAMETER = "calling_application_call_id";
   /**
    * These query parameters are appended to the destination only when the type setting is true.
    */
   private static final String APPLICATION_ORDER_PARAMETER = "calling_application_order";
   private static final String CALLING_APPLICATION_COOKIE = "calling_application_cookie";
   private static final String LOCAL_APPLICATION = "local_application";
   private static final String SOURCE_APPLICATION = "sourceApplication";
   /**
    * HTTP session attribute written by service and read back by the enter step of addXmlBody.
    */
   private static final String HTTP_SESSION_COOKIE = "http_session_cookie";

   // Scratch data names
   static final String SCRATCH_STATE_NAME = "state";
   /**
    * Scratch values for the state key; a missing value means the element has not yet run in this
    * visit.
    */
   static final String SCRATCH_STATE_VALUE_ENTER = "subdialogInvokeEnter";
   static final String SCRATCH_STATE_VALUE_EXIT = "subdialogInvokeExit";

   /**
    * Set together with the prompt-blocking page and cleared by resetCookie the first time it sees
    * the flag, so only one cookie reset is skipped.
    */
   static final String SCRATCH_NO_COOKIE_RESET_NAME = "NoCookieReset";

   // Element data name telling whether the subdialog returned data
   public static final String WAS_DATA_RETURNED = "data_returned";

   /* (non-Javadoc)
    * @see com.lanrenor.server.voiceElement.VoiceElement#getElementName()
    */
   public String getElementName() {
      return "Subdialog Invoke";
   }

	/* (non-Javadoc)
	 * @see com.lanrenor.server.voiceElement.VoiceElement#getDescription()
	 */
	public String getDescription() {
		return "This element produces the VoiceXML to prompt the voice browser to " + NEW_LINE +
			"enter a subdialog, a sub-application that has its own context." + NEW_LINE +
			"This subdialog can be any entity from a flat VoiceXML file to another application.";
	}

   /* (non-Javadoc)
    * @see com.lanrenor.server.voiceElement.VoiceElement#getDisplayFolderName()
    */
   public String getDisplayFolderName() {
      return null;
   }

	/* (non-Javadoc)
	 * @see com.lanrenor.server.voiceElement.VoiceElement#getSettings()
	 */
	public Setting[] getSettings() throws ElementException {
      // Index order only sets the array layout; each setting is found by its name constant, not by
      // its position.
      Setting[] setting = new Setting[4];

      // The destination is used as given unless the application is local, in which case call data
      // is appended to it as a query string.
      setting[0]  = new Setting(DESTINATION_SETING , "Subdialog URI",
          "This setting specifies the URI of the subdialog to invoke." + NEW_LINE +
            "This may either be a relative or absolute URI, but must be " + NEW_LINE +
            "accessible to the voice browser at runtime.",
            true, true, true, 6);
       
      setting[1]  = new Setting(TYPE_SETING , "Local Application",
          "True if the subdialog to invoke runs on a host having the same IP address " + NEW_LINE +
          "as the application in which this element appears. False if the subdialog " + NEW_LINE +
          "to invoke runs on a host having a different IP address or if it is not " + NEW_LINE +
          "an application generated by Call Studio, such as a custom JSP page.", 
          true, true, false,4 );

      setting[2] = new Setting(PARAMS_SETTING,"Parameter",
    		  "This repeatable setting holds the name and value of a parameter " + NEW_LINE +
    		  "to pass to the subdialog. The format is the name of the " + NEW_LINE +
    		  "parameter followed by an equal sign '=' followed by the value " + NEW_LINE +
    		  "of the parameter. For example; \"name=John Doe\". The element will " + NEW_LINE +
    		  "use the text up to the first equal sign as the name of the parameter " + NEW_LINE +
    		  "and the remaining text will be used as the value." , 
    		  false, false, true,3);
      setting[3] = new Setting(RETURNS_SETTING,"Return Value",
    		  "This repeatable setting holds the name of a return value " + NEW_LINE +
    		  "from the subdialog. For example, \"result\"." ,
    		  false, false, true,3);

      return setting;
   }

	/* (non-Javadoc)
	 * @see com.lanrenor.server.voiceElement.VoiceElement#getAudioGroupDisplayOrder()
	 */
	public String[] getAudioGroupDisplayOrder() {
		return null;
	}
	/* (non-Javadoc)
	 * @see com.lanrenor.server.voiceElement.VoiceElement#getAudioGroups()
	 */
	public HashMap getAudioGroups() throws ElementException {
      return null;
   }
	/* (non-Javadoc)
	 * @see com.lanrenor.server.voiceElement.VoiceElement#getExitStates()
	 */
	public ExitState[] getExitStates() throws ElementException {
		// One exit state; addXmlBody reports it by returning "done" from its exit step.
		ExitState[] rtn = new ExitState[1];
		rtn[0] = new ExitState(1);
		return rtn;
	}

   /* (non-Javadoc)
    * @see com.lanrenor.server.voiceElement.VoiceElement#getElementData()
    */
   public ElementData[] getElementData() throws ElementException {
      // The data_returned value is written on every exit step as "true" or "false".
      ElementData[] ed = new ElementData[1];
      ed[0] = new ElementData(WAS_DATA_RETURNED, 
            "Whether or not the subdialog returned data that was stored in" + NEW_LINE +
            "element data. It can be \"true\" or \"false\".");
      return ed;
   }

	/* (non-Javadoc)
	 * @see com.lanrenor.server.voiceElement.VoiceElement#areLocalHotlinksSupported()
	 */
	public boolean areLocalHotlinksSupported() {
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.lanrenor.server.voiceElement.VoiceElement#addXmlBody()
	 */
	public String addXmlBody(VMain vxml, Hashtable reqParameters, 
    		VoiceElementData data) throws VException, ElementException {
      // Config and preference are read on every call, so setting values are evaluated against the
      // current data each time.
      VoiceElementConfig config = data.getVoiceElementConfig();
      VPreference pref = data.getPreference();

      // Current step of the element: not started, entering or returning from the subdialog
      Object state = data.getScratchData(SCRATCH_STATE_NAME);
      // A null state marks the first request in this visit.
      if (state == null) {
         if (GlobalConfigLoader.doPromptBlockingOnSubdialogInvoke()) {
            String browser = pref.getBrowserType();
            SpecialCaseHandler sch = PluginManager.getInstance().getPlugin(browser).getSpecialCaseHandler();
            // The blocking page submits lanrenor_vxmlLog back to this element's submit URL, which
            // brings the next request back into addXmlBody.
            VAction blockingAction = VAction.getNew(pref, getSubmitURL(), "lanrenor_vxmlLog");
            
            sch.addPromptBlockingWorkaround(pref, "start", vxml, 
               null, blockingAction, true);
            // The enter state makes the next call build the subdialog form; the cookie flag stops
            // resetCookie from resetting on the return from this page.
            data.setScratchData(SCRATCH_STATE_NAME, SCRATCH_STATE_VALUE_ENTER);
            data.setScratchData(SCRATCH_NO_COOKIE_RESET_NAME, Boolean.TRUE);

            // Nothing else goes into this page; the subdialog form is built on the next request.
            return null;
         }
         else {
            // Make next state to go to SubdialogInvokeEnter in VXML
            data.setScratchData(SCRATCH_STATE_NAME, 
               SCRATCH_STATE_VALUE_ENTER);
            // The local copy is updated too, so this same call falls through into the enter branch
            // below.
            state = SCRATCH_STATE_VALUE_ENTER;
         }
      }    
      
      if (SCRATCH_STATE_VALUE_ENTER.equals(state)) {
        
			VForm form = VForm.getNew(pref, "start");
         ControllerData contData = ControllerData.get(data);

         // Holds whatever service stored from the caller's JSESSIONID cookie, or null if none was
         // stored.
         String cookieValue = (String) contData.getHttpSession().getAttribute(HTTP_SESSION_COOKIE);

         String type = config.getSettingValue(TYPE_SETING, data);
         String src = config.getSettingValue(DESTINATION_SETING, data);
			
         boolean subdialogType = Boolean.valueOf(type);
         if (subdialogType) {
            try {
               // A null cookie becomes an empty parameter value; otherwise it is URL-encoded in
               // UTF-8 so characters such as ';' or '=' cannot break the query string.
               cookieValue = (cookieValue == null) ? "" : URLEncoder.encode(cookieValue, "UTF-8");
            }
            catch (UnsupportedEncodingException e) {
               throw new ElementException(e);
            }
            // Each piece starts with '&' and is joined straight onto src, with no '?' added; with
            // src "/app/Start?x=1" the result begins "/app/Start?x=1&callid=".
            StringBuffer buffer = new StringBuffer(16);
            buffer.append(src);
            buffer.append("&callid=" + contData.getCallGuid());
            buffer.append("&" + CALL_ID_PARAMETER + "=" + contData.getCallId());
            buffer.append("&" + APPLICATION_ORDER_PARAMETER + "=" + contData.getOrder());
            buffer.append("&" + CALLING_APPLICATION_COOKIE + "=" + cookieValue);
            buffer.append("&" + LOCAL_APPLICATION + "=" + type);
            buffer.append("&" + SOURCE_APPLICATION + "=" + data.getApplicationName());

            src = buffer.toString();
         }
         // Building the trace message is skipped unless tracing at level 1 is on.
         if (SvcMgrUtil.getSvcMgr().willTrace(1)) {
            SvcMgrUtil.trace("CALL", contData.getCallGuid(), contData.getDnis(), 
            		contData.getAni(),
  	  	        String.format("SubdialogInvoke Enter; SessionID=%s src=%s",
  	  	        		contData.getSessionId(), src), this, "addXMLBody");
         }
			VSubdialog sub = VSubdialog.getNew(pref,SUBDIALOG_FIELD_NAME,
					VAction.getNew(pref, 2, src));

			// Get the subdialog method's parameters and set them in the 
			// subdialog form.
         String[] params = config.getSettingValues(PARAMS_SETTING, data);
			// Split at the first '=': "name=John Doe" gives name "name" and value "John Doe", and
			// "a=b=c" gives name "a" and value "b=c".
			if ((params != null) && (params.length > 0)) {
				for (int i = 0; i < params.length; i++) {
					int equalIndex = params[i].indexOf('=');
					if (equalIndex == -1) {
						// Send back error!
						throw new ElementException("One subdialog parameter setting " +
							"value is incorrectly formatted. It does not have an " +
							"equal sign. The value entered was: \"" + params[i] + "\".");
					}
					// Trimming comes first, so " name =x" passes, while "first name=x" is rejected
					// by the space check below.
					String name = params[i].substring(0, equalIndex).trim();
					if ((name != null) && (name.compareTo("") != 0)) {
						if (name.indexOf(SPACE.charAt(0)) != -1) {
							throw new ElementException("One subdialog parameter name " +
								"incorrectly contained a space. The value entered was: " + 
								"\"" + params[i] + "\".");
						}
					}
					else {
						// Send back error!
						throw new ElementException("One subdialog parameter was not " +
							"given a name. The value entered was: \"" + params[i] + "\".");
					}					
					String value = null;
					// A setting ending in '=', such as "flag=", yields an empty value instead of
					// an exception.
					if (params[i].length() == (equalIndex + 1)) {
						value = "";
					}
					else {
						value = params[i].substring(equalIndex + 1).trim();	
					}
					// Parameters are added in setting order, and a repeated name is added again.
					sub.addParam(name, value, 0);
				}
			}

			// Get the subdialog method's return values and set them to be turned
			// into the names of the vars this application accepts.
         String[] returns = config.getSettingValues(RETURNS_SETTING, data);
			// Stays empty when no return values are configured, so the submit then names no
			// subdialog fields.
			String returnString = new String();
			if ((returns != null) && (returns.length > 0)) {
				StringBuffer buffer = new StringBuffer(16);
				buffer.append(returnString);
				for (int i = 0; i < returns.length; i++) {
					String name = returns[i].trim();
               // Each name gets a leading space: returns {"result","code"} build "
               // subdialog.result subdialog.code", and the substring below drops the first space.
               buffer.append(SPACE + SUBDIALOG_FIELD_NAME + "." + name);
				}
            if (buffer.length() > 0) {
               returnString = buffer.toString().substring(1);
            }
            else {
               returnString = buffer.toString();
            }
			}

			// The error handlers go on the subdialog before the submit action is added after them.
			handleVXMLEvents(pref, sub);

         // The submit sends the named subdialog fields back to the server, where the exit step
         // reads them from the request parameters.
         sub.add(getSubmitVAction(returnString, pref));
			form.add(sub);
			vxml.add(form);
         // The next request for this element takes the exit branch.
         data.setScratchData(SCRATCH_STATE_NAME, SCRATCH_STATE_VALUE_EXIT);
         
         return null;
      }
      else {
         // Exit state
         if (SvcMgrUtil.getSvcMgr().willTrace(1)) {
            SvcMgrUtil.trace("CALL", 
       	        String.format("SubdialogInvoke Exit; reqParamsSize=%s",
       	        		reqParameters == null ? 0 : reqParameters.size()), this, "addXMLBody");
         }
			// Store each returned "subdialog." variable as element data
			// under the name that follows the prefix.
   		if ((reqParameters != null) && (reqParameters.size() != 0)) {
            int dataCount = 0;
            Enumeration e = reqParameters.keys();
				while (e.hasMoreElements()) {
               String originalName = (String)e.nextElement();
					// Only keys starting with "subdialog." are kept: "subdialog.result"=42 becomes
					// element data "result" with the value "42".
					if (originalName.startsWith(SUBDIALOG_FIELD_NAME + ".")) {
                  dataCount++;
                  // The cut is made at the first '.', so "subdialog.a.b" is stored under "a.b".
                  String name = originalName.substring(originalName.indexOf('.') + 1,
                        originalName.length());
                  // Values are stored with toString, whatever their type in the table.
                  String value = (reqParameters.get(originalName)).toString();
                  data.setElementData(name, value);
					}
            }
            // data_returned is "true" if at least one prefixed key was found, even if other
            // parameters were present.
            if (dataCount > 0) {
               data.setElementData(WAS_DATA_RETURNED, "true");
            }
            else {
               data.setElementData(WAS_DATA_RETURNED, "false");
            }
   		}
         else {
            data.setElementData(WAS_DATA_RETURNED, "false");
         }
         // "done" ends the element here and matches its one exit state.
         return "done";
      }
   }

   /** 
	 * Handles putting special VXML in the document to save VXMLLog events.
	 * 
	 * @param pref The VoiceXML preference.
	 * @param subDialog The subdialog the events are added to.
	 */
   private void handleVXMLEvents(VPreference pref, VSubdialog subDialog) throws VException {
		// Four handlers are built the same way; each catches a prefixed badfetch event and reports
		// the unprefixed name as lanrenor_type.
		VEvent badfetchEvent = VEvent.getNew(pref, 
			ERROR_BADFETCH_WITH_PREFIX);
		VAction badfetchAction = VAction.getNew(pref, 18, 
   		"lanrenor_action", ERROR, true);
		badfetchAction.add(18, 
		   "lanrenor_type", ERROR_BADFETCH, true);
   	addEventsToSubdialog(badfetchAction, badfetchEvent, subDialog);

		VEvent badfetchHttpEvent = VEvent.getNew(pref, 
					ERROR_BADFETCH_HTTP_WITH_PREFIX);
		VAction badfetchHttpAction = VAction.getNew(pref, 18, 
   						"lanrenor_action", ERROR, true);
		badfetchHttpAction.add(18, 
			"lanrenor_type", ERROR_BADFETCH_HTTP, true);
		addEventsToSubdialog(badfetchHttpAction, badfetchHttpEvent, subDialog);

		VEvent erroBadfetchHttpsEvent = VEvent.getNew(pref, 
						ERROR_BADFETCH_HTTPS_WITH_PREFIX);
		VAction errorBadfetchHttpsAction = VAction.getNew(pref, 18, 
			"lanrenor_action", ERROR, true);
		errorBadfetchHttpsAction.add(18, 
			"lanrenor_type", ERROR_BADFETCH_HTTPS, true);
		addEventsToSubdialog(errorBadfetchHttpsAction, erroBadfetchHttpsEvent, subDialog);
	
		VEvent errorBadfetchHttp404Event = VEvent.getNew(pref, 
						ERROR_BADFETCH_HTTP404_WITH_PREFIX);
		VAction errorBadfetchHttp404Action = VAction.getNew(pref, 18, 
			"lanrenor_action", ERROR, true);
		errorBadfetchHttp404Action.add(18, 
			"lanrenor_type", ERROR_BADFETCH_HTTP404, true);
		addEventsToSubdialog(errorBadfetchHttp404Action, errorBadfetchHttp404Event, subDialog);
	}

	/**
	 * Adds the message and subdialog values and the controller submit to the
	 * action, and attaches the action to the event in the subdialog.
	 */
	private void addEventsToSubdialog(VAction action, VEvent event, 
			VSubdialog subDialog) throws VException {
		
		// The message and subdialog marker are added after the action and type values set by
		// handleVXMLEvents.
		action.add(18, 
				"lanrenor_message", MESSAGE, false);
	
		action.add(18, 
			"lanrenor_subdialog", "true", true);
		// Builds the space-separated list "lanrenor_vxmlLog lanrenor_action lanrenor_type
		// lanrenor_message lanrenor_subdialog" naming the values to submit.
		StringBuffer controllerURLBuffer = new StringBuffer(
			"lanrenor_vxmlLog");
		controllerURLBuffer.append(SPACE);
		controllerURLBuffer.append("lanrenor_action");
		controllerURLBuffer.append(SPACE);
		controllerURLBuffer.append("lanrenor_type");
		controllerURLBuffer.append(SPACE);
		controllerURLBuffer.append("lanrenor_message");
		controllerURLBuffer.append(SPACE);
		controllerURLBuffer.append("lanrenor_subdialog");

		// The handler submits those values to the controller URL, not to this element's submit
		// URL.
		action.add(DirectoryStructure.getInstance().getControllerURL(), 
			controllerURLBuffer.toString());
		
		event.addCount(1, action);
		event.setReprompt(1, false);
		// The event is attached to the subdialog tag, so it applies only while the subdialog is
		// being fetched or run.
		subDialog.add(event);
	}

    /* (non-Javadoc)
     * @see com.lanrenor.server.voiceElement.VoiceElementBase#service(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    public VoiceElementResult service(HttpServletRequest req,
          HttpServletResponse resp) throws LanrenorException {
       // getSession(false) creates no session; without one, no cookie is saved.
       HttpSession session = req.getSession(false);
       // Save the cookie for later use in this application
       if (session != null) {
          Cookie[] cookies = req.getCookies();
          if (cookies != null) {
             for (int i = 0; i < cookies.length; i++) {
                // The name is matched ignoring case; if several match, the last one's value is
                // kept.
                if ("JSESSIONID".equalsIgnoreCase(cookies[i].getName())) {
                   String cookieValue = cookies[i].getValue();
                   session.setAttribute(HTTP_SESSION_COOKIE, cookieValue);
                }
             }
          }
       }
       // After the cookie is saved, normal element handling goes on unchanged.
       return super.service(req, resp);
    }

    /* (non-Javadoc)
     * @see com.lanrenor.server.voiceElement.VoiceElementBase#resetCookie(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    public void resetCookie(HttpServletRequest req, HttpServletResponse resp)
          throws LanrenorException {
       // Allow this application to reset the JSESSION ID cookie so
       // the Subdialog application can have its own JSESSION ID cookie.
       HttpSession session = req.getSession(false);
       // Setting values are read from the session's current voice element data.
       ControllerData cd = ControllerData.get(session);
       VoiceElementData ved = cd.getVoiceElementData();
       VoiceElementConfig config = ved.getVoiceElementConfig();
       boolean subdialogType = false;
       try {
          String type = config.getSettingValue(TYPE_SETING, ved);
          // Uses the same parse as addXmlBody, so the two methods agree on whether the subdialog
          // is local.
          subdialogType = Boolean.valueOf(type);
       }
       catch (Exception e) {
          // Any failure reading the setting is wrapped as a LanrenorException.
          throw new LanrenorException(e);
       }
       // Skip the reset once when returning from the prompt blocking
       // workaround
       boolean doResetCookie = true;
       Object noResetCookie = cd.getScratchData(SCRATCH_NO_COOKIE_RESET_NAME);
       if (noResetCookie != null) {
          // The flag is removed as it is used, so the skip happens once and the following reset
          // goes ahead.
          if (noResetCookie.equals(Boolean.TRUE)) {
             cd.removeScratchData(SCRATCH_NO_COOKIE_RESET_NAME);
             doResetCookie = false;
          }
       }
       // Allow the SubdialogInvoke to reset the cookie. This way it will be
       // running on its own JSESSION ID cookie in the subdialog application.
       // This subdialog must be at the same IP address or not get reset here.
       if (subdialogType && doResetCookie) {
          // Flag the request so the Controller knows the request
          // that is coming in
          req.setAttribute("reset_subdialog_jsessionID", Boolean.TRUE);
          // Runs only for local subdialogs and only when no skip was pending, after the request
          // has been marked with the attribute above.
          Controller.resetJSessionID(req, resp);
       }
    }
}
