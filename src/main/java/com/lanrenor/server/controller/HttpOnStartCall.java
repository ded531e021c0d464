package com.lanrenor.server.controller;

import com.lanrenor.core.xml.XMLManager;
import com.lanrenor.core.xml.XmlAccessUtil;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.logger.EventFactory;
import com.lanrenor.server.session.CallStartAPI;
import com.lanrenor.server.session.ControllerData;
import com.lanrenor.server.session.user.UserAPI;
import com.lanrenor.server.session.user.UserException;

import java.io.StringWriter;
import java.util.Hashtable;

import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The class that does the work for "on start of call" URLs.  If it succeeds then it will
 * also add any data into the existing session object (without clearing the old data).
 */
public class HttpOnStartCall implements Runnable {

    String mUrl;
    ControllerData mContData;
    CallStartAPI mCallStartAPI;

    private static final String ERROR_MSG
            = "An error occurred while trying to connect to the on start call URL ";

    private static final String SESSION_DATA_VAR_NAME_NULL_ERROR_MSG
            = "A session data object had no name in the 'on start call' response.  "
            + "The on start call URL was: ";

    private static final String CUSTOM_DATA_NAME_NULL_ERROR_MSG
            = "A log custom data object had no name in the 'on start call' response.  "
            + "The on start call URL was: ";

    private static final String SET_UID_NOT_INTEGER_ERROR_MSG
            = "The set_uid value should be a valid integer value in the "
            + "'on start call' response.  The on start call URL was: ";

    private static final String VXML_VARIABLE_DATA_NAME_NULL_ERROR_MSG
            = "A VoiceXML variable had no name in the 'on start call' response.  "
            + "The on start call URL was: ";

    private static final String VXML_PROPERTY_DATA_NAME_NULL_ERROR_MSG
            = "A VoiceXML property had no name in the 'on start call' response.  "
            + "The on start call URL was: ";

    /**
     * Do not allow use of the default constructor
     */
    private HttpOnStartCall() {
    }

    /**
     * Looks up the session's controller data and then contacts the start of call URL,
     * either in a separate daemon thread or right away.
     */
    public HttpOnStartCall(HttpSession aSession,
                           String aUrl, boolean runInBackground) throws LanrenorException {

        // The URL and call start API are stored before any thread starts, so the background thread
        // only reads fields that are already set.
        mUrl = aUrl;
        mContData = ControllerData.get(aSession);
        mCallStartAPI = mContData.getCallStartAPI();

        // In the background the work runs on a daemon thread, so it never keeps the JVM alive and
        // its errors are logged and dropped in run(). When run inline, a LanrenorException reaches
        // the constructor's caller.
        if (runInBackground) {
            Thread t = new Thread(this, "Cisco Unified CVP VXML Server: Start Of Call URL: " + mUrl);
            t.setDaemon(true);
            t.start();
        } else
            runOnCallEndClass(false);
    }

    @Override
    public void run() {
        try {
            // true selects the getDocument overload that also passes 30000 and 50000.
            runOnCallEndClass(true);
        } catch (LanrenorException ignore) { // the method will handle logging
        }
    }


    /**
     * Contact a URI to run the class and get any necessary data.
     *
     * @param runInBackground whether this method is being called from a separate
     *                        thread and not the main execution thread
     * @throws LanrenorException if something goes wrong
     */
    public void runOnCallEndClass(boolean runInBackground) throws LanrenorException {

        // Every failure is logged through EventFactory with the URL and then rethrown as
        // LanrenorException. This includes serialization errors, a non-String version value and an
        // error reported in the response.
        try {
            // first convert the API to XML
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = documentBuilderFactory.newDocumentBuilder();
            Document document = db.newDocument();
            Element e = document.createElement("input");
            mCallStartAPI.toXML(e);

            StringWriter elementInputWriter = new StringWriter();
            StringWriter settingsWriter = new StringWriter();   // settings are in an application element
            DOMSource source = new DOMSource(e);
            StreamResult result = new StreamResult(elementInputWriter);
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            // This transformer serializes the inputs element here and the settings element further
            // down.
            transformer.transform(source, result);

            // now convert the settings to XML
            Element settingsElem = document.createElement("application");
            Object whichVersion
                    = mCallStartAPI.getSessionData(ControllerData.XML_API_VERSION_SESSON_DATA_KEY);
            // Default API version, kept when the session holds no version or Float.parseFloat
            // rejects it. For example, "2.0" gives 2.0 but "abc" keeps 1.2.
            float version = 1.2f;

            if (whichVersion != null) {
                try {
                    version = Float.parseFloat((String) whichVersion);
                } catch (NumberFormatException ignore) {
                }
            }

            // The attribute text comes from float concatenation, so the default writes "1.2" and a
            // session value "2" writes "2.0".
            settingsElem.setAttribute("version", "" + version);
            mCallStartAPI.settingsToXML(settingsElem, version);

            source = new DOMSource(settingsElem);
            result = new StreamResult(settingsWriter);
            transformer.transform(source, result);

            // pass both the call start XML and the settings XML to the on start call URL
            Hashtable args = new Hashtable();
            // Both parameters hold serialized XML text, sent under the names inputs and settings.
            args.put("inputs", elementInputWriter.toString());
            args.put("settings", settingsWriter.toString());

            // now get the document from the servlet
            Document responseDoc = null;

            // Only the background path passes the extra 30000 and 50000 arguments. The inline path
            // uses the two-argument overload.
            if (runInBackground) {
                responseDoc = XMLManager.getDocument(mUrl, args, 30000, 50000);
            } else {
                responseDoc = XMLManager.getDocument(mUrl, args);
            }

            // A null response is not an error: nothing is applied and the call start goes on
            // unchanged.
            if (responseDoc != null)
                parseResponseDoc(responseDoc);

        } catch (Throwable t) {
            // log exceptions
            String message = ERROR_MSG + mUrl + ".";

            EventFactory.handleSystemError(mContData, message, t);

            // The original Throwable is kept as the cause. run() discards this exception because
            // the logging above has already happened.
            throw new LanrenorException(t.getMessage(), t, false);
        }
    }

    /**
     * Parse the response document to set any session data, vxml variables, or faults
     *
     * @param respDoc the response document
     */
    private void parseResponseDoc(Document respDoc) throws LanrenorException {
        // Sections are applied in a fixed order: error, new_data, set_uid, log, set_default_path,
        // set_maintainer, set_voice_browser, set_timeout, set_main_doc_content,
        // set_root_doc_content. An exception at any step leaves earlier steps applied and skips
        // the rest.
        Element resultRoot = respDoc.getDocumentElement();

        if (resultRoot != null) {
            // look for possible errors first
            NodeList errorRootNodes = resultRoot.getElementsByTagName("error");

            // Any error element aborts before anything is applied. getElementsByTagName searches
            // all descendants, so a nested error counts too. Only the first error's first child
            // value becomes the message, and an error with no children gives an empty message.
            if (errorRootNodes != null && errorRootNodes.getLength() > 0) {
                // throw an exception so the message gets to the user
                String message = "";
                NodeList errorNodes = errorRootNodes.item(0).getChildNodes();
                if (errorNodes != null && errorNodes.getLength() > 0) {
                    message += errorNodes.item(0).getNodeValue();
                }

                throw new LanrenorException(message);
            }

            // now, check for any new session data being set
            NodeList newVariableNodes = resultRoot.getElementsByTagName("new_data");

            // Only the first new_data element is read. Children other than session, including
            // whitespace text nodes, are skipped.
            if (newVariableNodes != null && newVariableNodes.getLength() > 0) {
                // there was valid data to be entered
                NodeList setVariableNodes = newVariableNodes.item(0).getChildNodes();

                if (setVariableNodes != null) {
                    Node setVariable = null;
                    String variableType = null;

                    for (int i = 0; i < setVariableNodes.getLength(); i++) {
                        setVariable = setVariableNodes.item(i);
                        variableType = setVariable.getNodeName();

                        if ("session".equals(variableType))
                            parseSessionData(setVariable);

                        // no other items in this list
                    }
                }
            }

            // next, look for a UID to be set on the call start API
            NodeList setUIDNodes = resultRoot.getElementsByTagName("set_uid");

            // Only the first set_uid and its first child's value are used. The value must parse as
            // an Integer: "42" works, but " 42" or "4.2" throws with
            // SET_UID_NOT_INTEGER_ERROR_MSG.
            if (setUIDNodes != null && setUIDNodes.getLength() > 0) {
                NodeList setUIDTextNodes = setUIDNodes.item(0).getChildNodes();

                if (setUIDTextNodes != null && setUIDTextNodes.getLength() > 0) {
                    String uidValue = setUIDTextNodes.item(0).getNodeValue();

                    try {
                        UserAPI userAPI = mCallStartAPI.getUserAPI();

                        if (userAPI == null) {  // then this application does not use a user manager
                            UserException u = null;
                            try {
                                throw new UserException("Could not set the uid because "
                                        + mCallStartAPI.getApplicationName()
                                        + " does not use a "
                                        + "user management database.", 14);
                            } catch (LanrenorException ignore) {
                            }
                        }

                        // The uid is parsed even when there is no user API, so a non-integer
                        // set_uid fails either way.
                        Integer uid = new Integer(uidValue);
                        if (userAPI != null)
                            userAPI.setUid(uid);
                    } catch (NumberFormatException nfe) {
                        throw new LanrenorException(SET_UID_NOT_INTEGER_ERROR_MSG + mUrl);
                    }
                }
            }

            // we're still alive, so now look for debug log data
            NodeList logRootNodes = resultRoot.getElementsByTagName("log");

            // Only the first log element is read. Custom children go to addToLog, warning children
            // go to logWarning, and any other children are ignored.
            if (logRootNodes != null && logRootNodes.getLength() > 0) {
                // we have debug log data.  Look at each tag.
                NodeList logNodes = logRootNodes.item(0).getChildNodes();

                if (logNodes != null) {
                    Node aLogNode = null;
                    String aLogNodeName = null;

                    // loop through and process all the log nodes
                    for (int i = 0; i < logNodes.getLength(); i++) {
                        aLogNode = logNodes.item(i);
                        aLogNodeName = aLogNode.getNodeName();

                        if ("custom".equals(aLogNodeName)) {
                            parseCustomData(aLogNode);
                        } else if ("warning".equals(aLogNodeName)) {
                            mCallStartAPI.logWarning(XmlAccessUtil.getTagValue(aLogNode));
                        }
                    }
                }
            }

            // if the result document wants the default audio path changed, make it so
            NodeList setDefaultPathNodes = resultRoot.getElementsByTagName("set_default_path");

            // For this and the following set_ tags, only the first occurrence counts and its tag
            // value is passed on as read.
            if (setDefaultPathNodes != null && setDefaultPathNodes.getLength() > 0) {
                String pathValue = XmlAccessUtil.getTagValue(setDefaultPathNodes.item(0));
                mCallStartAPI.setDefaultAudioPath(pathValue);
            }

            // if the result document wants the maintainer
            // changed, make it so
            NodeList setMaintainerNodes = resultRoot.getElementsByTagName("set_maintainer");

            if (setMaintainerNodes != null && setMaintainerNodes.getLength() > 0) {
                String maintainer = XmlAccessUtil.getTagValue(setMaintainerNodes.item(0));
                mCallStartAPI.setMaintainer(maintainer);
            }

            // if the result document wants the voice browser
            // changed, make it so
            NodeList setBrowserNodes = resultRoot.getElementsByTagName("set_voice_browser");

            if (setBrowserNodes != null && setBrowserNodes.getLength() > 0) {
                String browser = XmlAccessUtil.getTagValue(setBrowserNodes.item(0));
                mCallStartAPI.setVoiceBrowser(browser);
            }

            // if the result document wants the session timeout set,
            // make it so
            NodeList setTimeoutNodes = resultRoot.getElementsByTagName("set_timeout");

            // Integer.parseInt accepts "600" or "-1" but not "600s". A rejected value stops
            // processing, so the main and root document changes below are not applied.
            if (setTimeoutNodes != null && setTimeoutNodes.getLength() > 0) {
                String timeoutAsString = XmlAccessUtil.getTagValue(setTimeoutNodes.item(0));
                int timeout;

                try {
                    timeout = Integer.parseInt(timeoutAsString);
                } catch (NumberFormatException e) {
                    throw new LanrenorException("Could not set the timeout because "
                            + "the value did not evaluate to an integer. The "
                            + "value passed was \"" + timeoutAsString + "\".");
                }

                mCallStartAPI.setSessionTimeout(timeout);
            }

            // if the result document wants the main document
            // modified, make it so

            NodeList setMainDocNodes = resultRoot.getElementsByTagName("set_main_doc_content");

            // Inside the first set_main_doc_content, only encoding and language children are
            // applied. Each occurrence calls its setter again, in document order.
            if (setMainDocNodes != null && setMainDocNodes.getLength() > 0) {
                NodeList mainDocNodes = setMainDocNodes.item(0).getChildNodes();

                if (mainDocNodes != null) {

                    Node aMainNode = null;
                    String aMainNodeName = null;

                    for (int i = 0; i < mainDocNodes.getLength(); i++) {
                        aMainNode = mainDocNodes.item(i);
                        aMainNodeName = aMainNode.getNodeName();

                        if ("encoding".equals(aMainNodeName)) {
                            mCallStartAPI.setDocumentEncoding(XmlAccessUtil.getTagValue(aMainNode));
                        } else if ("language".equals(aMainNodeName)) {
                            mCallStartAPI.setDocumentLanguage(XmlAccessUtil.getTagValue(aMainNode));
                        }
                    }
                }
            }

            // now see if there is a root document to be modified

            NodeList setRootDocNodes = resultRoot.getElementsByTagName("set_root_doc_content");

            // Children of the first set_root_doc_content are handled in document order, so adds
            // and deletes of the same name take effect in that order.
            if (setRootDocNodes != null && setRootDocNodes.getLength() > 0) {
                NodeList rootDocNodes = setRootDocNodes.item(0).getChildNodes();

                if (rootDocNodes != null) {
                    for (int i = 0; i < rootDocNodes.getLength(); i++)
                        parseRootDocumentNode(rootDocNodes.item(i));
                }
            }
        }
    }

    /**
     * Store any session data.
     */
    private void parseSessionData(Node sessionVar) throws LanrenorException {
        // A session element without a name aborts the rest of the response. Session elements
        // before it have already been stored.
        String varName = null;
        String varValue = null;
        varName = XmlAccessUtil.getAttributeValue("name", sessionVar);

        if (varName == null) {
            throw new LanrenorException(SESSION_DATA_VAR_NAME_NULL_ERROR_MSG + mUrl);
        }

        varValue = XmlAccessUtil.getTagValue(sessionVar);
        mCallStartAPI.setSessionData(varName, varValue);
    }

    /**
     * Store any custom logging data.
     */
    private void parseCustomData(Node aLogNode) throws LanrenorException {

        // A custom element without a name aborts the rest of the response. Custom entries before
        // it have already been logged.
        String dataName = null;
        String dataValue = null;

        dataName = XmlAccessUtil.getAttributeValue("name", aLogNode);

        if (dataName == null) {
            throw new LanrenorException(CUSTOM_DATA_NAME_NULL_ERROR_MSG + mUrl);
        }

        dataValue = XmlAccessUtil.getTagValue(aLogNode);
        mCallStartAPI.addToLog(dataName, dataValue);
    }

    /**
     * Modify the root document
     */
    private void parseRootDocumentNode(Node aRootNode) throws LanrenorException {

        // Only add and delete children matter. Anything else, such as whitespace text between
        // tags, is ignored.
        String aRootNodeName = aRootNode.getNodeName();
        boolean add;

        if ("delete".equals(aRootNodeName))
            add = false;
        else if ("add".equals(aRootNodeName))
            add = true;
        else
            return;

        NodeList propVarNodes = aRootNode.getChildNodes();
        Node propVarNode = null;
        String propVarNodeTagName = null;
        String propVarName = null;

        for (int i = 0; i < propVarNodes.getLength(); i++) {
            propVarNode = propVarNodes.item(i);
            propVarNodeTagName = propVarNode.getNodeName();
            // The name is read for every child, but it is required only for vxml_variable and
            // vxml_property, and other tags are skipped. A delete uses only the name and ignores
            // any tag value.
            propVarName = XmlAccessUtil.getAttributeValue("name", propVarNode);

            if ("vxml_variable".equals(propVarNodeTagName)) {
                if (propVarName == null)
                    throw new LanrenorException(VXML_VARIABLE_DATA_NAME_NULL_ERROR_MSG + mUrl);

                if (add)
                    mCallStartAPI.addRootDocumentVariable(propVarName,
                            XmlAccessUtil.getTagValue(propVarNode));
                else
                    mCallStartAPI.deleteRootDocumentVariable(propVarName);
            } else if ("vxml_property".equals(propVarNodeTagName)) {
                if (propVarName == null)
                    throw new LanrenorException(VXML_PROPERTY_DATA_NAME_NULL_ERROR_MSG + mUrl);

                if (add)
                    mCallStartAPI.addRootDocumentProperty(propVarName,
                            XmlAccessUtil.getTagValue(propVarNode));
                else
                    mCallStartAPI.deleteRootDocumentProperty(propVarName);
            }
        }   // for i - get all properties/variables in this node
    }   // parseRootDocumentNode()
}   // HttpOnStartCall
