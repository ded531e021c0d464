package com.lanrenor.server.session;

import com.lanrenor.core.xml.XMLSerialize;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.session.user.User;
import com.lanrenor.server.session.user.UserAPI;
import com.lanrenor.server.session.user.UserByAni;
import com.lanrenor.server.session.user.UserException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * ComponentAPI is a abstract class that has methods common to FormElementAPI,
 * NonFormElementAPI, and SessionAPI.
 */
@SuppressWarnings("PMD")
public abstract class ComponentAPI implements ElementDataTypes, Serializable {

	/**
	 * Keep this value fixed so the serialized form of subclasses stays readable across builds.
	 */
	private static final long serialVersionUID = -5726903725249066838L;

	/**
	 * Every method here reads through mData, so a subclass constructor must set it before any of
	 * them is called.
	 */
	protected ControllerData mData;

	/*----------------------- Telephony methods ---------------------------*/
	/**
	 * Returns the Lanrenor ANI associated with the call. If ANI is not available
	 * (i.e. not on network line or no phone is attached to the line) it will be
	 * null.
	 * 
	 * @return The Lanrenor ANI, or <code>null</code> if not available
	 */
	public String getAni() {
		return mData.getAni();
	}

	/**
	 * Returns the Lanrenor DNIS for the call. If DNIS is not available (i.e.
	 * telephony board is not an analog model and the call does not come in over
	 * a network line) it will be null.
	 * 
	 * @return the Lanrenor DNIS
	 */
	public String getDnis() {
		return mData.getDnis();
	}

	/**
	 * Returns the value of Lanrenor provided IIDigits for the call. Not returned
	 * by analog telephony cards. If the IIDigits are not available
	 * <code>null</code> will be returned.
	 * 
	 * @return The IIDigits for the phone call If there are no IIDigits
	 *         availabel, <code>null</code> will be returned.
	 */
	public String getIIDigits() {
		return mData.getIIDigits();
	}

	/**
	 * Returns the value of Lanrenor provided User to User Indicator for the call.
	 * Not returned by analog telephony cards. If UUI
	 * are not available <code>null</code> will be returned.
	 * 
	 * @return The User to User Indicator for the phone call If there is no UUI
	 *         available, <code>null</code> will be returned.
	 */
	public String getUui() {
		return mData.getUui();
	}

	/**
	 * Returns a Date version of when the call started The Date object will be
	 * in the local time zone See java.util.Date for details on the jre
	 * implementation
	 * 
	 * @return The Date/Time of when the call started in the local time zone
	 */
	public Date getStartDate() {
		// Date is mutable, so callers get a clone and cannot change the stored start time through
		// the returned object; a missing start date stays null.
		Date toReturn = mData.getStartDate();
		if (toReturn == null) {
			return null;
		}
		return (Date) toReturn.clone();
	}

	/**
	 * Returns the session id for the current session.
	 * 
	 * @return The session id for the current session
	 */
	public String getSessionId() {
		return mData.getSessionId();
	}

	/*-------------------------Application/Session methods------------------*/
	/**
	 * Returns the application name for the current application
	 * 
	 * @return The application name for the current application
	 */
	public String getApplicationName() {
		return mData.getApplicationName();
	}

	/**
	 * Returns the name of the application that this subApplication was invoked
	 * from. If the current application was not invoked from a sub application
	 * <code>null</code> will be returned.
	 * 
	 * @return The name of the parent application
	 */
	public String getSrcAppName() {
		return mData.getSrcAppName();
	}

	/**
	 * Returns the name of the current Form, Decision, or SubApplication. If no
	 * element is active, <code>null</code> will be returned.
	 * 
	 * @return The current element name
	 */
	public String getCurrentElement() {
		return mData.getCurrentElement();
	}

	/**
	 * Returns the name of the current Subapplication. If there is no
	 * subapplication active or the current element is not a subapplication,
	 * <code>null</code> will be returned.
	 * 
	 * @return The name of the current subapplication
	 */
	public String getCurrentSubflow() {
		return mData.getCurrentSubflow();
	}

	/**
	 * Returns a list containing all the elements that have executed so far.
	 * The first entry in the list is the first element executed and the last
	 * entry is the last element executed.
	 * 
	 * @return
	 */
	public ReadOnlyList getElementHistory() {
		return mData.getElementHistory();
	}

	/**
	 * Returns a list containing the exit states of the elements executed so
	 * far. The first entry in the list belongs to the first element executed
	 * and the last entry to the last element executed.
	 * 
	 * @return
	 */
	public ReadOnlyList getExitStateHistory() {
		return mData.getExitStateHistory();
	}

	/**
	 * Returns true if the actionName flag is set, false otherwise.
	 * 
	 * @param actionName
	 * @return
	 */
	public boolean hasFlag(String actionName) {
		return mData.hasActionFlag(actionName);
	}

	/*-------------------------element data methods---------------------------*/

	/**
	 * Returns a copy of all of the element data from the specified element.
	 * 
	 * @param elementName
	 * 
	 * @return All of the element data from this element ( Key (variable name)
	 *         and Value ).
	 */
	public HashMap<String, String> getAllElementData(String elementName) {
		boolean secureLogging = false;
		// The one-argument form always asks for the data with secureLogging off.
		return getAllElementData(elementName, secureLogging);
	}

	/**
	 * Returns a copy of all of the element data for the specified element.
	 * 
	 * @param elementName
	 * @param secureLogging
	 * @return
	 */

	public HashMap<String, String> getAllElementData(String elementName,
			boolean secureLogging) {
		// The returned map is a new copy, so adding or removing entries does not touch the element
		// data it came from.
		return new HashMap<String, String>(mData.getAllElementData(elementName,
				secureLogging));
	}

	public Map<String, ElementDataStore> getAllElementDataAndTypes(
			String elementName) {
		// Only the map is copied; the ElementDataStore values have public mutable fields and are
		// the same objects held by mData.
		return new HashMap<String, ElementDataStore>(
				mData.getAllElementDataAndTypes(elementName));
	}

	public Map<String, String> getAllLogableElementData(String elementName) {
		return new HashMap<String, String>(
				mData.getAllLogableElementData(elementName));
	}

	/**
	 * Returns the data object stored in the given elements pd. If there is no
	 * object with this key<code>null</code> will be returned.
	 * 
	 * @param elementName
	 *            The name of the element whos pd you want
	 * @param variableName
	 *            The name of the variable storing the data
	 * @return The object stored in the pd with the key
	 *         <code>variableName</code>
	 */
	public String getElementData(String elementName, String variableName) {
		return mData.getElementData(elementName, variableName);
	}

	/**
	 * Returns the object type that the core stored. Defined in
	 * ElementDataTypes: 0 = String object, 1 = int, 2 = float, 3 = boolean.
	 * 
	 * @param elementName
	 * @param variableName
	 * @return The type of the object stored in the pd with key
	 *         <code>variableName</code>
	 * @exception LanrenorException
	 *                If the variable does not exist for the given element
	 */
	public int getElementDataType(final String elementName,
			final String variableName) throws LanrenorException {
		return mData.getElementDataType(elementName, variableName);
	}

	public boolean isLogable(final String elementName, final String variableName)
			throws LanrenorException {
		return mData.isLogable(elementName, variableName);
	}

	/*-------------------------Call data methods---------------------------*/

	/**
	 * Gets the hashmap with all the session data
	 * 
	 * DO NOT INTRODUCE NEW REFERENCES TO THIS METHOD - USE
	 * getAllSessionDataShallowClone() INSTEAD
	 * 
	 * @return The HashMap containing the session data
	 */
	public HashMap<String, Object> getAllSessionData() {
		return mData.getAllSessionData();
	}

	/**
	 * Gets a shallow clone of the hashmap with all the session data, taken
	 * while holding the lock on the original map.
	 * 
	 * @return a shallow clone of the session data
	 */
	public HashMap<String, Object> getAllSessionDataShallowClone() {
		HashMap<String, Object> orig = getAllSessionData();
		// The clone is taken while holding the map's monitor, so code that also synchronizes on
		// this map cannot change it mid-copy. Keys and values are shared with the original.
		synchronized (orig) {
			return (HashMap<String, Object>) (orig.clone());
		}
	}

	/**
	 * Gets a deep clone of the hashmap with all the session data, made by
	 * serializing and deserializing the map. A valid operation, but rather
	 * expensive time wise and space wise.
	 * 
	 * @return a deep clone of the session data, or <code>null</code> if the
	 *         copy failed
	 */
	@edu.umd.cs.findbugs.annotations.SuppressWarnings("REC_CATCH_EXCEPTION")
	public HashMap<String, Object> getAllSessionDataDeepClone() {
		HashMap<String, Object> orig = getAllSessionData();
		// The lock is held for the whole serialize and deserialize round trip, so other code
		// synchronizing on this map waits until the copy is done.
		synchronized (orig) {
			Object obj = null;
			try {
				// Write the object out to a byte array
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// Every key and value in the map must be Serializable, or writeObject throws and
				// no copy is made.
				ObjectOutputStream oos = new ObjectOutputStream(bos);
				try {
					oos.writeObject(orig);
				} finally {
					oos.close();
				}

				// Make an input stream from the byte array and read
				// a copy of the object back in.
				ByteArrayInputStream bis = new ByteArrayInputStream(
						bos.toByteArray());
				ObjectInputStream ois = new ObjectInputStream(bis);
				try {
					obj = ois.readObject();
				} finally {
					ois.close();
				}
			}
			catch (Exception e) {
				// Any failure, including a value that cannot be serialized, is only printed, and
				// obj stays null.
				e.printStackTrace();
			}
			// Returns null when the copy failed, so callers must check before using the result.
			return (HashMap<String, Object>) obj;
		}
	}

	/**
	 * Gets the caller data associated with the given key if no data is
	 * associated with the given key then null is returned
	 * 
	 * @param key
	 *            The key to the data you want
	 * @return The user object associated with the given key
	 */
	public Object getSessionData(String key) {
		return mData.getSessionData(key);
	}

	/*------------------------general data methods----------------------*/

	public boolean userManagementExists() {
		return mData.userManagementExists();
	}

	/**
	 * Returns the directory where Lanrenor is installed.
	 * 
	 * @return lanrenor.home The name of the directory
	 */
	public String getLanrenorHome() {
		return mData.getLanrenorHome();
	}

	/**
	 * Returns the name of the app directory being used by Lanrenor.
	 * 
	 * @return appDirectory The name of the directory being used by Lanrenor
	 */
	public String getApplicationDirectory() {
		return mData.getApplicationDirectory();
	}

	/**
	 * Returns true if the call is a subdialog and false if it is a primary
	 * call.
	 * 
	 * @return isSubdialog true if this is a subdialog, false if it is a primary
	 *         call
	 */
	public boolean isSubdialog() {
		return mData.isSubdialog();
	}

	/**
	 * Returns the name of the administrators for this application.
	 * 
	 * @return String The maintainers of this application.
	 */
	public String getMaintainer() {
		return mData.getMaintainer();
	}

	/**
	 * Returns the value of the Vxml error audio message field in the
	 * app-specific settings file the var entry is set to errorAudioMessage.
	 * 
	 * @return String The errorAudioMessage value
	 */
	public String getErrorAudioMessage() {
		return mData.getErrorAudioMessage();
	}

	/**
	 * Returns the name of the Vxml error audio file in the app-specific
	 * settings file.
	 * 
	 * @return String The Vxml error audio file name.
	 */
	public String getErrorAudioFile() {
		return mData.getErrorAudioFile();
	}

	/**
	 * Returns the value of the Vxml suspension audio message in the
	 * app-specific settings file, the var entry is set to
	 * suspendedAudioMessage.
	 * 
	 * @return String The suspension audio message.
	 */
	public String getSuspendedAudioMessage() {
		return mData.getSuspendedAudioMessage();
	}

	/**
	 * Returns the name of the Vxml suspension audio file in the app-specific
	 * settings file.
	 * 
	 * @return String The suspension audio file name will be returned.
	 */
	public String getSuspendedAudioFile() {
		return mData.getSuspendedAudioFile();
	}

	/**
	 * Returns the name of the custom initial on hold audio file.
	 * 
	 * @return String with the audio file name
	 */
	public String getInitialOnHoldAudioFile() {
		return mData.getInitialOnHoldAudioFile();
	}

	/**
	 * Returns the name of the custom on hold audio file.
	 * 
	 * @return String with the audio file name
	 */
	public String getMainOnHoldAudioFile() {
		return mData.getMainOnHoldAudioFile();
	}

	/**
	 * Returns the default audio path of the application.
	 */
	public String getDefaultAudioPath() {
		return mData.getDefaultAudioPath();
	}

	/**
	 * Get the amount of time a session can be idle before it times out.
	 */
	public int getSessionTimeout() {
		return mData.getSessionTimeout();
	}

	/**
	 * Returns the way vxml page is cached.
	 */
	public String getCaching() {
		return mData.getCaching();
	}

	/**
	 * Returns the build-in voice browser used by the app.
	 */
	public String getVoiceBrowser() {
		return mData.getVoiceBrowser();
	}

	public String getLoggingDB() {
		return mData.getUserManagementDB();
	}

	/**
	 * Returns the database definition in app-settings.xml, which is used for
	 * user management.
	 */
	public String getUserManagementDB() {
		return mData.getUserManagementDB();
	}

	public String getLoggingJNDI() {
		return mData.getUserManagementJNDI();
	}

	public String getUserManagementJNDI() {
		return mData.getUserManagementJNDI();
	}

	/**
	 * Returns the CallClass specified to be invoked at the start of a call or
	 * null if no class is specified.
	 * 
	 * @return String The CallClass specified to start a call or null if no
	 *         class is specified.
	 */
	public String getOnStartCallClass() {
		return mData.getOnStartCallClass();
	}

	public String getOnStartCallURI() {
		return mData.getOnStartCallURI();
	}

	/**
	 * Returns the flag indicating whether the onStartCall listener will be run
	 * in a separate background thread for the specified application.
	 * 
	 * @return boolean The flag indicating whether OnStartCall will be run in
	 *         the background or not
	 */
	public boolean getOnStartCallBackground() {
		return mData.getOnStartCallBackground();
	}

	/**
	 * Returns the CallClass specified to be invoked at the end of a call or
	 * null if no class is specified.
	 * 
	 * @return String The CallClass specified to end a call or null if no class
	 *         is specified.
	 */
	public String getOnEndCallClass() {
		return mData.getOnEndCallClass();
	}

	public String getOnEndCallURI() {
		return mData.getOnEndCallURI();
	}

	/**
	 * @return Classes to be run at the application start stage
	 *         (OnStartApplication calls)
	 */
	public String[] getOnStartAppClasses() {
		return mData.getOnStartAppClasses();
	}

	/**
	 * @return Classes to be run at the application end stage (OnEndApplication
	 *         calls)
	 */
	public String[] getOnEndAppClasses() {
		return mData.getOnEndAppClasses();
	}

	/**
	 * Returns the document-wide language. If this document does not have a
	 * language listed, a null value will be returned.
	 * 
	 * @return The document-wide language
	 */
	public String getMainDocumentLanguage() {
		// This, getRootDocumentLanguage and getDocumentLanguage all return the same value.
		return getDocumentLanguage();
	}

	public String getDocumentLanguage() {
		return mData.getDocumentLanguage();
	}

	public String getRootDocumentLanguage() {
		return getDocumentLanguage();
	}

	public String getMainDocumentEncoding() {
		// This, getRootDocumentEncoding and getDocumentEncoding all return the same value.
		return getDocumentEncoding();
	}

	public String getDocumentEncoding() {
		return mData.getDocumentEncoding();
	}

	public String getRootDocumentEncoding() {
		return getDocumentEncoding();
	}

	public HashMap<String, String> getRootDocumentVariables() {
		return mData.getRootDocumentVariables();
	}

	/**
	 * Gets the set of properties declared in root document. These are not the
	 * same as application-wide settings like prompt overlap.
	 * 
	 * @return properties declared in root document
	 */
	public HashMap<String, String> getRootDocumentProperties() {
		return mData.getRootDocumentProperties();
	}

	/**
	 * Gets the list of Java script files declared for loading in root document.
	 */
	public ArrayList<String> getRootDocumentJavascripts() {
		return mData.getRootDocumentJavascripts();
	}

	/*-------------------- Data storage methods ----------------------------*/
	/**
	 * Adds the current settings onto a node in an XML tree.
	 * 
	 * @param aNode
	 *            The Element in the tree to add the session data to
	 * @param version
	 *            The settings version
	 */
	public void settingsToXML(Element aNode, float version) {
		mData.settingsToXML(aNode, version);
	}

	/**
	 * Adds all of the data in the session to the appropriate XML tree nodes.
	 * Note that this is custom to the session object so that it can be
	 * reloaded.
	 * 
	 * @param aNode
	 *            The Element in the tree to add the session data to
	 */
	public void toXML(Element aNode) {

		// Get the owner document. This is needed to create nodes,
		// but the created nodes are not added to the document
		// until one of the node.append methods is called.
		Document document = aNode.getOwnerDocument();

		// Set up references to all the nodes that will contain the lanrenor
		// data
		Element telephony = document.createElement("telephony");
		// Children are appended in a fixed order: telephony, call, history, user, user_by_ani,
		// data, call_ended. Telephony and call are always written; the others only when they have
		// content.
		Element call = document.createElement("call");
		String ani = getAni();

		// Make telephony node
		serializeTelephony(telephony,document);

		aNode.appendChild(telephony);

		// Make call node
		serializeCall(call,document);
		aNode.appendChild(call);

		// Only do this if the there is history to dump
		if (getElementHistory().size() > 1) {
			// The last history entry is left out by serializeHistory, so a history node is only
			// made when at least one earlier entry exists.
			Element history = document.createElement("history");
			serializeHistory(history,document);
			aNode.appendChild(history);
		}

		/*------------------Serialize User record-----------------*/
		UserAPI userAPI = mData.getUserAPI();
		// The user node needs both a UserAPI and a uid. A UserException from the lookup is
		// ignored, and the node is then left out.
		if (userAPI != null) {
			Integer uid = userAPI.getUid();
			if (uid != null) {
				User user = null;
				try {
					user = userAPI.getUser(uid);
				} catch (UserException ex) {
				}
				if (user != null) {
					// Create user node
					Element userElement = document.createElement("user");
					serializeUser(userElement, document, user);
					aNode.appendChild(userElement);
				}
			}
		}

		/*------------------Serialize the user by ani record-----------------*/
		if ((userAPI != null) && (ani != null)) {
			// Needs a non-null ANI as well as a UserAPI; a UserException from the lookup leaves
			// the user_by_ani node out.
			UserByAni userByAni = null;
			try {
				userByAni = userAPI.getUserByAni(ani);
			} catch (UserException ex) {
			}
			if (userByAni != null) {
				// Create user_by_ani node
				Element userByAniElement = document.createElement("user_by_ani");
				serializeUserByAni(userByAniElement, document, userByAni);
				aNode.appendChild(userByAniElement);
			}
		}

		/*------------------Serialize the element and session data-----------------*/
		if (!mData.getElementDataKeySet().isEmpty()
				|| !mData.getSessionDataKeySet().isEmpty()) {

			// Create data node
			Element data = document.createElement("data");

			// The data node is only made when element data or session data exists, so it is never
			// appended empty.
			serializeElementData(data, document);
			serializeSessionData(data, document);

			// Add data node
			aNode.appendChild(data);
		}

		// Make call_ended node if needed
		String how = mData.getHowCallEnded();
		String result = mData.getCallResult();
		// call_ended is written only if how or result is known; when it is written it always
		// carries the invalidated attribute.
		if (how != null || result != null) {
			Element callEnded = document.createElement("call_ended");
			callEnded.setAttribute("invalidated",
					Boolean.toString(mData.sessionInvalidated()));
			if (how != null) {
				callEnded.appendChild(document.createElement("how"));
				XMLSerialize.serialize((Element) callEnded.getLastChild(), how);
			}
			if (result != null) {
				callEnded.appendChild(document.createElement("result"));
				XMLSerialize.serialize((Element) callEnded.getLastChild(),
						result);
			}
			aNode.appendChild(callEnded);
		}
	}
	/**
	 * Create the telephony node
	 * @param telephony
	 * @param document
	 */
	protected void serializeTelephony( Element telephony, Document document) {
		
		// ani, dnis, iidigits and uui nodes are always appended, even when the value is null.
		String ani = getAni();

		telephony.appendChild(document.createElement("ani"));
		XMLSerialize.serialize((Element) telephony.getLastChild(), ani);

		String dnis = getDnis();
		telephony.appendChild(document.createElement("dnis"));
		XMLSerialize.serialize((Element) telephony.getLastChild(), dnis);

		String iidigits = getIIDigits();
		telephony.appendChild(document.createElement("iidigits"));
		XMLSerialize.serialize((Element) telephony.getLastChild(),
				iidigits);

		String uui = getUui();
		telephony.appendChild(document.createElement("uui"));
		XMLSerialize.serialize((Element) telephony.getLastChild(), uui);

		/*-------------- Try to put area code and exchange in rec ------------*/
		if (ani != null && ani.length() == 10) {
			// Only a 10-character ANI that parses as a long gets area_code and exchange nodes. For
			// example, "6175551234" gives area code "617" and exchange "555". Otherwise both nodes
			// are left out.
			try {
				// Make sure it is all digits
				Long.parseLong(ani);

				// Determine area code and exchange
				String areaCode = ani.substring(0, 3);
				String exchange = ani.substring(3, 6);

				// Write area code
				telephony.appendChild(document.createElement("area_code"));
				XMLSerialize.serialize((Element) telephony.getLastChild(),
						areaCode);

				// Write exchange
				telephony.appendChild(document.createElement("exchange"));
				XMLSerialize.serialize((Element) telephony.getLastChild(),
						exchange);
			} catch (NumberFormatException ignore) {
			}
		}
	}
	/**
	 * Create the call node
	 * @param call
	 * @param document
	 */
	protected void serializeCall(Element call, Document document) {
		
		String appName = getApplicationName();

		// Write session_id
		call.appendChild(document.createElement("session_id"));
		// Node order is session_id, then source only for a child application, then start and
		// application.
		XMLSerialize.serialize((Element) call.getLastChild(),
				getSessionId());

		// Write source if application is a child
		String srcAppName = mData.getSrcAppName();
		if (srcAppName != null) {
			call.appendChild(document.createElement("source"));
			XMLSerialize.serialize((Element) call.getLastChild(),
					srcAppName);
		}

		// Write start
		call.appendChild(document.createElement("start"));
		XMLSerialize.serialize((Element) call.getLastChild(),
				getStartDate());

		// Write application
		call.appendChild(document.createElement("application"));
		XMLSerialize.serialize((Element) call.getLastChild(), appName);
		
	}
	
	/**
	 * Create the history node
	 * @param history
	 * @param document
	 */
	protected void serializeHistory( Element history, Document document) {
		// Element and exit-state histories are read by the same index, so they must be the same
		// length. The last entry is skipped; with 3 entries, only indexes 0 and 1 are written.
		ReadOnlyList elementHistory = getElementHistory();
		ReadOnlyList exitStateHistory = getExitStateHistory();
		for (int i = 0; i < elementHistory.size() - 1; i++) {
			// Get the name of this element and its exit state
			String elementName = (String) elementHistory.get(i);
			String exitState = (String) exitStateHistory.get(i);

			// Make visited node
			Element element = document.createElement("visited");
			history.appendChild(element);
			element.setAttribute("name", elementName);
			element.setAttribute("exit_state", exitState);
		}		
	}
	
	/**
	 * Create the element data node
	 * @param elementData
	 * @param document
	 */
	protected void serializeElementData( Element elementData, Document document) {
		// Only keys of the current subflow are written, grouped into one element node per element
		// name, in the key set's iteration order.
		Set<String> keys = mData.getElementDataKeySet();
		Map<String, Element> elementNodeMap = new HashMap<String, Element>();
		// With no current subflow the prefix is just "_===_". For example, the key
		// "_===_Menu_===_choice" yields element "Menu" and variable "choice". With subflow
		// "Billing" the prefix is "Billing_===_".
		String flowPrefix = (getCurrentSubflow() == null ? "" : getCurrentSubflow()) + "_===_";
		for (Iterator<String> i = keys.iterator(); i.hasNext();) {
			String key = i.next();

			// Keys have the form <subflow name>_===_<element name>_===_<variable name>:
			// the data of the elements of the current flow are written
			if (!key.startsWith(flowPrefix))
				continue;
			key = key.substring(flowPrefix.length());
			int index = key.indexOf("_===_");
			// A key with no separator left, or one that starts with it, has no element name and is
			// skipped.
			if (index > 0) {

				// Get the element and variable
				String elementName = key.substring(0, index);
				String variableName = key
						.substring(index
								+ "_===_"
										.length());

				// See if node already exists
				Element node = (Element) elementNodeMap.get(elementName);

				if (node == null) {
					// Make element node
					node = document.createElement("element");
					elementData.appendChild(node);
					node.setAttribute("name", elementName);
					elementNodeMap.put(elementName, node);
				}

				// Make variable node
				Element child = document.createElement("variable");
				node.appendChild(child);
				child.setAttribute("name", variableName);

				// Store the data type
				int type = 0;
				// If the type lookup throws, type stays 0 and is written as "string".
				try {
					type = mData.getElementDataType(elementName,
							variableName);
				} catch (LanrenorException ignored) {
				}
				// Codes follow ElementDataTypes. Any value other than 0, 1 or 2 is written as
				// "boolean".
				String typeStr = null;
				if (type == 0)
					typeStr = "string";
				else if (type == 1)
					typeStr = "int";
				else if (type == 2)
					typeStr = "float";
				else
					typeStr = "boolean";
				child.setAttribute("type", typeStr);

				// Add logging attribute
				String logStr = "false";
				// If the lookup throws, the variable is written with log="false".
				try {
					logStr = String.valueOf(mData.isLogable(
							elementName, variableName));
				} catch (LanrenorException ignored) {
				}
				child.setAttribute("log", logStr);

				// Write value
				XMLSerialize
						.serialize(child, getElementData(elementName,
								variableName));
			}
		}		
	}
	
	/**
	 * Create the session data node
	 * @param sessionData
	 * @param document
	 */
	protected void serializeSessionData( Element sessionData, Document document) {
		// Every session value is written as its toString() text under a variable node named by its
		// key.
		Set<String> sessionDataKeys = mData.getSessionDataKeySet();
		if (!sessionDataKeys.isEmpty()) {

			// Make session node
			Element node = document.createElement("session");
			sessionData.appendChild(node);
			for (Iterator<String> i = sessionDataKeys.iterator(); i.hasNext();) {
				String key = i.next();

				// Make variable node
				Element child = document.createElement("variable");
				node.appendChild(child);
				child.setAttribute("name", key);
				XMLSerialize.serialize(child,
						getSessionData(key).toString());
			}
		}		
	}
	
	/**
	 * Create the user data node
	 * @param userElement
	 * @param document
	 * @param user
	 */
	protected void serializeUser( Element userElement, Document document, User user) {
		
		// Demographics is appended only if at least one field is non-null. The account node is
		// always appended, even when empty, and the uid attribute needs a non-null uid.
		boolean addDemographicsTag = false;

		// Create demographics node
		Element demographics = document.createElement("demographics");
		Element account = document.createElement("account");

		Element child = null;

		// To avoid logging attributes that are null, get references
		// to all values because we may not need tags around them
		String name = user.getName();
		String birthday = user.getBirthday();
		String zipCode = user.getZipcode();
		String gender = user.getGender();
		String socialSecurity = user.getSocialSecurity();
		String country = user.getCountry();
		String language = user.getLanguage();

		String custom1 = user.getCustom1();
		String custom2 = user.getCustom2();
		String custom3 = user.getCustom3();
		String custom4 = user.getCustom4();

		String extUid = user.getExternalUid();
		Date acctCreatedDate = user.getCreationDate();
		Date acctModifiedDate = user.getModifiedDate();
		String acctNumber = user.getAccountNumber();
		String pin = user.getPin();

		// Add uid
		userElement.setAttribute("uid", user.getUid().toString());

		// This writes demographics information
		if (name != null) {
			addDemographicsTag = true;
			demographics.appendChild(document.createElement("name"));
			XMLSerialize.serialize(
					(Element) demographics.getLastChild(), name);
		}
		if (birthday != null) {
			addDemographicsTag = true;
			demographics.appendChild(document
					.createElement("birthday"));
			XMLSerialize.serialize(
					(Element) demographics.getLastChild(), birthday);
		}
		if (zipCode != null) {
			addDemographicsTag = true;
			demographics.appendChild(document.createElement("zip_code"));
			XMLSerialize.serialize(
					(Element) demographics.getLastChild(), zipCode);
		}
		if (gender != null) {
			addDemographicsTag = true;
			demographics.appendChild(document.createElement("gender"));
			XMLSerialize.serialize(
					(Element) demographics.getLastChild(), gender);
		}
		if (socialSecurity != null) {
			addDemographicsTag = true;
			demographics.appendChild(document
					.createElement("social_security"));
			XMLSerialize.serialize(
					(Element) demographics.getLastChild(),
					socialSecurity);
		}
		if (country != null) {
			addDemographicsTag = true;
			demographics.appendChild(document.createElement("country"));
			XMLSerialize.serialize(
					(Element) demographics.getLastChild(), country);
		}
		if (language != null) {
			addDemographicsTag = true;
			demographics.appendChild(document.createElement("language"));
			XMLSerialize.serialize(
					(Element) demographics.getLastChild(), language);
		}

		// Write the custom data fields
		if (custom1 != null) {
			addDemographicsTag = true;
			// The four custom fields share one tag name and are told apart only by the count
			// attribute, 1 to 4.
			child = document.createElement("custom");
			child.setAttribute("count", "1");
			demographics.appendChild(child);
			XMLSerialize.serialize(
					(Element) demographics.getLastChild(), custom1);
		}
		if (custom2 != null) {
			addDemographicsTag = true;
			child = document.createElement("custom");
			child.setAttribute("count", "2");
			demographics.appendChild(child);
			XMLSerialize.serialize(
					(Element) demographics.getLastChild(), custom2);
		}
		if (custom3 != null) {
			addDemographicsTag = true;
			child = document.createElement("custom");
			child.setAttribute("count", "3");
			demographics.appendChild(child);
			XMLSerialize.serialize(
					(Element) demographics.getLastChild(), custom3);
		}
		if (custom4 != null) {
			addDemographicsTag = true;
			child = document.createElement("custom");
			child.setAttribute("count", "4");
			demographics.appendChild(child);
			XMLSerialize.serialize(
					(Element) demographics.getLastChild(), custom4);
		}

		// Add demographics node to call log if there was something in it
		if (addDemographicsTag)
			userElement.appendChild(demographics);

		// Write account information
		if (extUid != null) {
			account.appendChild(document.createElement("external_uid"));
			XMLSerialize.serialize((Element) account.getLastChild(),
					extUid);
		}
		if (acctCreatedDate != null) {
			account.appendChild(document
					.createElement("account_created"));
			XMLSerialize.serialize((Element) account.getLastChild(),
					acctCreatedDate);
		}
		if (acctModifiedDate != null) {
			account.appendChild(document
					.createElement("account_modified"));
			XMLSerialize.serialize((Element) account.getLastChild(),
					acctModifiedDate);
		}
		if (acctNumber != null) {
			account
					.appendChild(document.createElement("account_number"));
			XMLSerialize.serialize((Element) account.getLastChild(),
					acctNumber);
		}
		if (pin != null) {
			account.appendChild(document.createElement("pin"));
			XMLSerialize.serialize((Element) account.getLastChild(),
					pin);
		}

		// Add account node to call log
		userElement.appendChild(account);
	}

	/**
	 * Create the user by ani node
	 * @param userByAniElement
	 * @param document
	 * @param userByAni
	 */
	protected void serializeUserByAni( Element userByAniElement, Document document, UserByAni userByAni) {
		// Each node is written only when its value is non-null.
		String num_calls = ((UserByAni) userByAni).getNumCalls()
				.toString();
		Date last_called = ((UserByAni) userByAni).getLastCalled();

		// Writes information about user by ani
		if (num_calls != null) {
			userByAniElement.appendChild(document
					.createElement("num_calls"));
			XMLSerialize.serialize(
					(Element) userByAniElement.getLastChild(), num_calls);
		}
		if (last_called != null) {
			userByAniElement.appendChild(document
					.createElement("last_called"));
			XMLSerialize.serialize(
					(Element) userByAniElement.getLastChild(), last_called);
		}
	}
}
