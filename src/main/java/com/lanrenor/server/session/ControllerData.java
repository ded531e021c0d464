/*
 * Holds the per-call state of one voice application session and keeps it reachable from the
 * servlet HttpSession, where the object stores itself under SESSION_KEY. Call identity (ANI, DNIS,
 * info digits, UUI, a generated or supplied call id) is normalised once in the constructor, while
 * element data, session data, scratch data, histories, action flags and the names of loaded
 * element configs are kept as session attributes and re-set after each change. Many methods
 * resolve their keys from the current element and current subflow attributes, so setCurrentElement
 * and setCurrentSubflow must run before the element-scoped calls they affect. Settings are shared
 * with the application until a setter clones them, TimeoutManager notifies the object through
 * update to end or invalidate a timed-out call, and a recorded owner thread id lets workers detect
 * that another thread has taken over the session.
 */
package com.lanrenor.server.session;

import com.lanrenor.core.util.Assert;
import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.util.VMain;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.MultipleThreadException;
import com.lanrenor.server.controller.Admin;
import com.lanrenor.server.controller.LanrenorServerConfiguration;
import com.lanrenor.server.controller.Controller;
import com.lanrenor.server.controller.DirectoryStructure;
import com.lanrenor.server.controller.ElementFrame;
import com.lanrenor.server.controller.SubflowFrame;
import com.lanrenor.server.controller.SubflowStack;
import com.lanrenor.server.controller.TimeoutManager;
import com.lanrenor.server.global.ApplicationAPI;
import com.lanrenor.server.licensing.LicenseManager;
import com.lanrenor.server.logger.ApplicationLoggerBase;
import com.lanrenor.server.logger.EventFactory;
import com.lanrenor.server.logger.GlobalLoggerBase;
import com.lanrenor.server.session.user.CallRecord;
import com.lanrenor.server.session.user.UserAPI;
import com.lanrenor.server.session.user.UserException;
import com.lanrenor.server.voiceElement.ActionElementBase;
import com.lanrenor.server.voiceElement.DecisionElementBase;
import com.lanrenor.server.voiceElement.ElementBase;
import com.lanrenor.server.voiceElement.SubflowCallElement;
import com.lanrenor.server.voiceElement.SubflowReturnElement;
import com.lanrenor.server.voiceElement.SubflowStartElement;
import com.lanrenor.server.voiceElement.VoiceElementBase;
import com.lanrenor.server.voiceElement.WebservicesElementBase;
import com.lanrenor.server.voiceElement.internal.ThrowElement;
import com.lanrenor.server.voicexml.VxmlInsertElement;
import com.lanrenor.server.xml.ActionElementConfig;
import com.lanrenor.server.xml.DecisionElementConfig;
import com.lanrenor.server.xml.Settings;
import com.lanrenor.server.xml.SubflowCallElementConfig;
import com.lanrenor.server.xml.SubflowReturnElementConfig;
import com.lanrenor.server.xml.SubflowStartElementConfig;
import com.lanrenor.server.xml.ThrowElementConfig;
import com.lanrenor.server.xml.VoiceElementConfig;
import com.lanrenor.server.xml.WebservicesElementConfig;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpSession;

import org.w3c.dom.Element;

/**
 * Implements Observer so TimeoutManager can call update for session timeouts, and Serializable so
 * the non-transient fields travel with the HttpSession; readObject rebuilds the transient
 * collections after a restore.
 */
public class ControllerData implements ElementDataTypes, Serializable, Observer {

    private static final long serialVersionUID = 2056679800294400786L;

    /** The GUID of the call */
    public static final String CALL_GUID_PARAMETER = "callid";
    public static final String CALL_ANI = "_ani";
    public static final String CALL_DNIS = "_dnis";
    public static final String CALL_ID_PARAMETER = "calling_application_call_id";
    public static final String APPLICATION_ORDER_PARAMETER = "calling_application_order";
    public static final String CALLING_APPLICATION_COOKIE = "calling_application_cookie";
    public static final String LOCAL_APPLICATION = "local_application";
    public static final String RESET_SUBDIALOG_JSESSION = "reset_subdialog_jsessionID";
    public static final String SOURCE_APPLICATION = "sourceApplication";
    /**
     * Joins subflow, element and variable names into flat element-data keys, and element name with
     * key for scratch data; a name that itself contains this separator would make keys that split
     * differently than intended.
     */
    public static final String DATA_SEPARATOR = "_===_";
    /**
     * Attribute name under which this object stores itself in the HttpSession; get(HttpSession)
     * reads it back and every field setter re-sets it so the container sees the changed object.
     */
    public static final String SESSION_KEY = "ControllerData";
    /**
     * Lower-cased with Locale.ENGLISH so the key is the same regardless of the JVM's default
     * locale, since some locales case-map letters differently.
     */
    public static final String XML_API_VERSION_SESSON_DATA_KEY =
            "Cisco".toLowerCase(Locale.ENGLISH) + "_xml_api_verson";
    /**
     * Stored for any absent or placeholder telephony value; NA_TELEPHONY_STR below is accepted
     * only as input and mapped to this value.
     */
    public static final String DEFAULT_TELEPHONY_STR = "NA";
    private static final String NA_TELEPHONY_STR = "N/A";

    /**
     * Message passed to Assert when get(HttpSession) receives a null session.
     */
    private static final String NULL_SESSION_ERROR =
            "An error occurred because the HttpSession has been invalidated. "
            + "This could have been caused by an action element whose execution time exceeded the "
            + "VoiceXML gateway's time limit for VoiceXML page requests.";

    /**
     * The two SESSION_TIMEOUT_ERROR parts are joined around the timeout in whole minutes by update
     * to build the warning logged on a timed-out call.
     */
    public static final String SESSION_TIMEOUT_ERROR1 = "A session has timed out after ";

    public static final String SESSION_TIMEOUT_ERROR2 = " minutes. This is most likely caused by " +
            "a start of call class or action element at the top of the callflow not completing before the voice browser's " +
            "fetch timeout occurred. To resolve it ensure this class executes in a timely manner or run it in the " +
            "background. Session timeouts may also occur under high load or if there are issues with a load balancer or voice browser.";
    /**
     * Keys of the HttpSession attributes that hold the per-call collections; the collections are
     * read live from the session, mutated in place and then written back with setAttribute under
     * the same key.
     */
    private static final String CURRENT_ELEMENT_SESSION_KEY = "mCurrentElement";
    private static final String CURRENT_ELEMENT_TIME_SESSION_KEY = "mCurrentElementTime";
    private static final String CURRENT_VXML_INSERT_SESSION_KEY = "mCurrentVxmlElement";
    private static final String VXML_HISTORY_SESSION_KEY = "mVoiceXMLHistory";
    private static final String ELEMENT_HISTORY_SESSION_KEY = "mElementHistory";
    private static final String EXIT_STATE_HISTORY_SESSION_KEY = "mExitStateHistory";
    private static final String ELEMENT_DATA_MAP_SESSION_KEY = "mPublicMap";
    private static final String SESSION_DATA_MAP_SESSION_KEY = "mSessionMap";
    private static final String LOADED_VOICE_CONFIG_SESSION_KEY = "mLoadedVoiceElementConfigs";
    private static final String LOADED_ACTION_CONFIG_SESSION_KEY = "mLoadedActionElementConfigs";
    private static final String LOADED_DECISION_CONFIG_SESSION_KEY = "mLoadedDecisionElementConfigs";
    private static final String LOADED_WEBSERVICES_CONFIG_SESSION_KEY = "mLoadedWebServicesElementConfigs";
    private static final String LOADED_THROW_CONFIG_SESSION_KEY = "mLoadedThrowElementConfigs";
    private static final String SCRATCH_DATA_SESSION_KEY = "mScratchMap";
    /**
     * Prefix only; the full attribute name appends the application name and the logger instance
     * name with no separator, as built in getSessionLoggerScratchData.
     */
    private static final String LOGGER_SCRATCH_DATA_SESSION_KEY = "mLoggerScratchMap";
    private static final String LOG_ELEMENT_DATA_SESSION_KEY = "mElementLog";
    private static final String ACTION_FLAGS_SESSION_KEY = "mActionFlags";
    private static final String USER_API_SESSION_KEY = "mUserAPI";


    /**
     * Subflow session keys.
     */
    private static final String CURRENT_ELEMENT_SUBFLOW_NAME_KEY = "mCurrentSubflowName";
    private static final String LOADED_SUBFLOW_RETURN_CONFIG_SESSION_KEY = "mLoadedSubflowReturnElementConfigs";
    private static final String LOADED_SUBFLOW_START_CONFIG_SESSION_KEY = "mLoadedSubflowStartElementConfigs";
    private static final String LOADED_SUBFLOW_CALL_CONFIG_SESSION_KEY = "mLoadedSubflowCallElementConfigs";

    /**
     * Transient, so it is null after deserialization until setHttpSession attaches a session
     * again; almost every method dereferences it.
     */
    private transient HttpSession mSession;
    /**
     * Per-element config objects keyed by element name; these maps are transient and readObject
     * recreates them empty, while the matching sets of loaded element names are kept in session
     * attributes.
     */
    transient HashMap<String, VoiceElementConfig> mVoiceElementConfigMap = new HashMap<String, VoiceElementConfig>();
    transient HashMap<String, ActionElementConfig> mActionElementConfigMap = new HashMap<String, ActionElementConfig>();
    transient HashMap<String, DecisionElementConfig> mDecisionElementConfigMap = new HashMap<String, DecisionElementConfig>();
    transient HashMap<String, WebservicesElementConfig> mWebservicesElementConfigMap =
            new HashMap<String, WebservicesElementConfig>(16);
    transient HashMap<String, ThrowElementConfig> mThrowElementConfigMap =
            new HashMap<String, ThrowElementConfig>(16);
    transient HashMap<String, SubflowReturnElementConfig> mSubflowReturnElementConfigMap =
            new HashMap<String, SubflowReturnElementConfig>(16);
    transient HashMap<String, SubflowStartElementConfig> mSubflowStartElementConfigMap =
            new HashMap<String, SubflowStartElementConfig>(16);
    transient HashMap<String, SubflowCallElementConfig> mSubflowCallElementConfigMap =
            new HashMap<String, SubflowCallElementConfig>(16);

    /**
     * May be the very Settings object the application configuration hands out;
     * ensureSessionSpecificSettings replaces it with a clone before any per-session change.
     */
    private Settings mSettings = null;
    String mAni;
    String mAreaCode;
    String mExchange;
    String mDnis;
    String mIIDigits;
    String mUui;
    String mCallGuid;//This is the GUID of the call
    Date mStartDate;
    String mCallId;
    String mSessionId;
    String mAppName;
    String howEnd = null;
    String httpSessionId = null;
    /**
     * 0 when the call did not come from another application, otherwise the caller's order plus
     * one, as set in the constructor.
     */
    Integer order = null;
    /**
     * Snapshot of licensed port usage taken by setPortsInUseAtCallStart; 0 until that runs.
     */
    Integer portsInUse = 0;
    String mSrcApp;
    boolean failedOver = false;
    int mErrorCount;
    boolean mTriedDefaultErrorAudio = false;
    boolean mTriedErrorVoiceElement = false;
    boolean mFinishedErrorVoiceElement = false;
    boolean mInsideVoiceElement = false;
    boolean mInsideVxmlInsertElement = false;
    boolean appCalledAsSubdialog = false;
    private boolean sessionInEnding = false;
    private String mRequestEncoding = null;
    private boolean invalidated = false;
    private boolean invalidatedToReturn = false;
    /**
     * Starts as "normal" and is replaced by setCallResult or setHowCallEnded.
     */
    private String callResult = "normal";

    Integer mAppId;

    private Integer mDatabaseCallID = null;

    VPreference mPref;
    /**
     * Transient, so a VMain response set here is not serialized; the String form in
     * customVxmlResponseXMLAPI is serialized with the object.
     */
    private transient VMain customVxmlResponse = null;
    private String customVxmlResponseXMLAPI=null;
    private boolean callInsideApplication = false;
    /**
     * Names of logger instances currently working on this session; every access synchronizes on
     * this set, and readObject recreates it because it is transient.
     */
    private transient HashSet<String> loggerWorkingFlag = new HashSet<String>();
    /**
     * Log events held back until purgeLogEvents sends them; this list is serialized with the
     * object.
     */
    private ArrayList<CachedLogEvent> loggerEventCache = new ArrayList<CachedLogEvent>();

    /**
     * Shared by all instances and read only through incrementCallIdCount, which supplies the last
     * segment of generated call ids; it starts at 0 whenever the class is loaded.
     */
    static transient long creationCount = 0L;
    /**
     * Id of the thread allowed to work on this session; the constructor sets it to the creating
     * thread, and after deserialization it is 0 because field initializers do not run for a
     * transient field.
     */
    private transient long mCurrentThreadID = Long.MAX_VALUE;
    private static final String MULTIPLE_THREAD_OWNERS_ERROR =
            "Another thread is currently working on this session.  This means, the original thread took too long to complete " +
                    "what it was doing.  To prevent abnormal behaviour, the original thread will exit immediately.  The call should not be affected.";

    /* Subflow state. */
    String mSubflowName = null;
    /**
     * Stack of subflow frames for nested subflow calls; gotoMainFlow empties it.
     */
    SubflowStack<SubflowFrame> subflowStack = new SubflowStack<SubflowFrame>();
    SubflowFrame currentFrame = null;
    /**
     * Subflow call parameters in insertion order; setSubflowParameters replaces the whole content
     * and getSubflowParameters hands out a copy.
     */
    LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();
    LinkedHashMap<String, SubflowReturnElementConfig.ReturnVariable> subflowReturn =
            new LinkedHashMap<String, SubflowReturnElementConfig.ReturnVariable>();

    /**
     * Fails through Assert with NULL_SESSION_ERROR when the session is null; returns null when
     * nothing was stored under SESSION_KEY.
     */
    public static ControllerData get(HttpSession aSession) {
        Assert.assertNotNull(NULL_SESSION_ERROR, aSession);
        return (ControllerData) aSession.getAttribute(SESSION_KEY);
    }

    /**
     * Reads the instance held by the API object's mData field, with no session lookup.
     */
    public static ControllerData get(ComponentAPI apiBase) {
        return apiBase.mData;
    }

    /**
     * Leaves mSession and the settings null, so session-backed methods can only be used once
     * setHttpSession has attached a session.
     */
    public ControllerData() {
    }

    /**
     * Normalises the call's identity, builds the ids, seeds every per-call collection in the
     * session, stores itself under SESSION_KEY and makes the creating thread the owner; the
     * session must not be null, since its id is read first.
     */
    public ControllerData(	Settings aSettings,
                           String aAni,
                           String aDnis,
                           String aIIDigits,
                           String aUui,
                           String aAppName,
                           String aSrcApp,
                           String callId,
                           Integer theOrder,
                           Integer aAppId,
                           HttpSession aSession)
    {
        mSettings = aSettings;

        mAppId = aAppId;

        httpSessionId = aSession.getId();

        // A failure to build the VPreference is swallowed and leaves mPref null, which
        // setCurrentElement checks before use.
        try {
            mPref = new VPreference(mSettings.getVoiceBrowser(), mSettings.getDefaultAudioPath());
        } catch (VException ignore) {
            ;
        }

        // saveAni must run before saveAreaCode, which derives area code and exchange from the
        // already normalised mAni.
        saveAni(aAni);
        saveAreaCode();
        saveDnis(aDnis);
        saveIIDigits(aIIDigits);
        saveUUI(aUui);

        mAppName = aAppName;
        mSrcApp = aSrcApp;

        // The start date is set before saveCallId, which puts its millisecond value into a
        // generated call id.
        mStartDate = new Date();

        saveCallId(callId);

        // Example: call id "10.0.0.5.12345.7" and application "MyApp" give session id
        // "10.0.0.5.12345.7.MyApp".
        mSessionId = mCallId + "." + mAppName;

        // Example: no caller order gives 0; a caller order of 2 gives 3.
        if (theOrder == null)
            order = 0;
        else
            order = theOrder.intValue() + 1;

        // Assigned before the attribute writes below, which all go through this field.
        mSession = aSession;

        // Seeds each collection the accessors below cast without null checks; no set is seeded
        // under LOADED_THROW_CONFIG_SESSION_KEY, so setThrowElementConfig creates one on first
        // use.
        mSession.setAttribute(VXML_HISTORY_SESSION_KEY, "");
        mSession.setAttribute(ELEMENT_HISTORY_SESSION_KEY, new ArrayList<String>());
        mSession.setAttribute(EXIT_STATE_HISTORY_SESSION_KEY, new ArrayList<String>());
        mSession.setAttribute(ELEMENT_DATA_MAP_SESSION_KEY, new HashMap<String, ElementDataStore>());
        mSession.setAttribute(SESSION_DATA_MAP_SESSION_KEY, new HashMap<String, Object>());
        mSession.setAttribute(LOADED_VOICE_CONFIG_SESSION_KEY, new HashSet<String>());
        mSession.setAttribute(LOADED_ACTION_CONFIG_SESSION_KEY, new HashSet<String>());
        mSession.setAttribute(LOADED_DECISION_CONFIG_SESSION_KEY, new HashSet<String>());
        mSession.setAttribute(LOADED_WEBSERVICES_CONFIG_SESSION_KEY, new HashSet<String>(16));
        mSession.setAttribute(SCRATCH_DATA_SESSION_KEY, new HashMap<String, Object>());
        mSession.setAttribute(LOG_ELEMENT_DATA_SESSION_KEY, new Vector<String>());
        mSession.setAttribute(ACTION_FLAGS_SESSION_KEY, new HashMap<String, CallRecord.Flag>());
        mSession.setAttribute(LOADED_SUBFLOW_RETURN_CONFIG_SESSION_KEY, new HashSet<String>(16));
        mSession.setAttribute(LOADED_SUBFLOW_START_CONFIG_SESSION_KEY, new HashSet<String>(16));
        mSession.setAttribute(LOADED_SUBFLOW_CALL_CONFIG_SESSION_KEY, new HashSet<String>(16));
        // The subflow name used in data keys comes from getSubflowName, which reads a session
        // attribute, not from this field.
        mSubflowName = "";

        /*	 ControllerData cannot know which loggers while be loaded, so create ScratchData for all the loggers.
					 aAppName is mAppName at the time of initialization.*/
        LanrenorServerConfiguration asc = LanrenorServerConfiguration.get(mAppName);

        // With no configuration found for the application, no logger scratch maps are created.
        if (asc != null) {
            for (String name : asc.getLoggers().keySet())
                setSessionLoggerScratchData(name, new HashMap<String, Object>());
        }

        // Stored before UserAPI is initialised, so the session already holds this object when
        // UserAPI.getInstance runs.
        mSession.setAttribute(SESSION_KEY, this);

        // The UserAPI is stored only when getInstance returns one; userManagementExists and
        // getUserAPI rely on this attribute.
        UserAPI ua = UserAPI.getInstance(mSession, aAppId);//this initializes the user api instance
        if (ua != null)
            aSession.setAttribute(USER_API_SESSION_KEY, UserAPI.getInstance(mSession, aAppId));
        // The constructing thread becomes the owner checked by isCurrentThreadOwner.
        mCurrentThreadID = Thread.currentThread().getId();
    }

    /**
     * Maps null, "", exact "N/A" or "NA" in any case to "NA"; for example "na" becomes "NA" while
     * "n/a" is kept unchanged, because "N/A" is compared case-sensitively.
     */
    private void saveAni(String aAni)
    {
        if (aAni == null || aAni.compareTo("") == 0 || aAni.compareTo(NA_TELEPHONY_STR) == 0 || aAni.equalsIgnoreCase(DEFAULT_TELEPHONY_STR))
        {
            mAni = DEFAULT_TELEPHONY_STR;
        }
        else
        {
            mAni = aAni;
        }
    }

    /**
     * Needs at least 10 characters; for example ANI "5551234567" gives area code "555" (characters
     * 0–2) and exchange "123" (characters 3–5), while "NA" or a 7-digit number sets both to "NA".
     */
    private void saveAreaCode()
    {
        if (mAni.equals(DEFAULT_TELEPHONY_STR) || mAni.length() < 10)
        {
            mAreaCode = DEFAULT_TELEPHONY_STR;
            mExchange = DEFAULT_TELEPHONY_STR;
        }
        else
        {
            mAreaCode = mAni.substring(0, 3);
            mExchange = mAni.substring(3, 6);
        }
    }

    /**
     * Same normalisation rules as saveAni, applied to DNIS.
     */
    private void saveDnis(String aDnis)
    {
        if (aDnis == null || aDnis.compareTo("") == 0 || aDnis.compareTo(NA_TELEPHONY_STR) == 0 ||aDnis.equalsIgnoreCase(DEFAULT_TELEPHONY_STR))
        {
            mDnis = DEFAULT_TELEPHONY_STR;
        }
        else
        {
            mDnis = aDnis;
        }
    }

    private void saveIIDigits(String aIIDigits)
    {
        if (aIIDigits == null || aIIDigits.compareTo("") == 0 ||aIIDigits.compareTo(NA_TELEPHONY_STR) == 0 ||aIIDigits.equalsIgnoreCase(DEFAULT_TELEPHONY_STR))
        {
            mIIDigits = DEFAULT_TELEPHONY_STR;
        }
        else
        {
            mIIDigits = aIIDigits;
        }
    }

    private void saveUUI(String aUui)
    {
        if (aUui == null || aUui.compareTo("") == 0 || aUui.compareTo(NA_TELEPHONY_STR) == 0 ||aUui.equalsIgnoreCase(DEFAULT_TELEPHONY_STR))
            mUui = DEFAULT_TELEPHONY_STR;
        else
            mUui = aUui;
    }

    /**
     * A supplied call id is used as given; otherwise one is built from the license manager's
     * system IP, falling back to the local host address, then to an empty string when the host
     * cannot be resolved.
     */
    private void saveCallId(String callId)
    {
        if (callId == null) {
            //	get the system ip
            String licenseIp = LicenseManager.getInstance().getSystemIp();
            if (licenseIp == null) {
                try {
                    licenseIp = InetAddress.getLocalHost().getHostAddress();
                }
                catch (UnknownHostException e) {
                    licenseIp = "";
                }
            }
            licenseIp = licenseIp.replace(':', '.');
            mCallId = licenseIp + "." + mStartDate.getTime() + "." + incrementCallIdCount();
        }
        else
            mCallId = callId;
    }

    /**
     * These accessors return the live collection stored in the session; callers mutate it in place
     * and then re-set the attribute, and a missing attribute yields null.
     */
    @SuppressWarnings("unchecked")
    private ArrayList<String> getSessionElementHistory()
    {
        return (ArrayList<String>) mSession.getAttribute(ELEMENT_HISTORY_SESSION_KEY);
    }

    @SuppressWarnings("unchecked")
    private ArrayList<String> getSessionExitStateHistory()
    {
        return (ArrayList<String>) mSession.getAttribute(EXIT_STATE_HISTORY_SESSION_KEY);
    }

    @SuppressWarnings("unchecked")
    private HashMap<String, ElementDataStore> getSessionElementDataMap()
    {
        return (HashMap<String, ElementDataStore>) mSession.getAttribute(ELEMENT_DATA_MAP_SESSION_KEY);
    }

    @SuppressWarnings("unchecked")
    private HashSet<String> getSessionLoadedVoiceConfig()
    {
        return (HashSet<String>) mSession.getAttribute(LOADED_VOICE_CONFIG_SESSION_KEY);
    }

    @SuppressWarnings("unchecked")
    private HashSet<String> getSessionLoadedActionConfig()
    {
        return (HashSet<String>) mSession.getAttribute(LOADED_ACTION_CONFIG_SESSION_KEY);
    }

    @SuppressWarnings("unchecked")
    private HashSet<String> getSessionLoadedDecisionConfig()
    {
        return (HashSet<String>) mSession.getAttribute(LOADED_DECISION_CONFIG_SESSION_KEY);
    }

    @SuppressWarnings("unchecked")
    private HashSet<String> getSessionLoadedWebservicesConfig()
    {
        return (HashSet<String>) mSession.getAttribute(LOADED_WEBSERVICES_CONFIG_SESSION_KEY);
    }

    @SuppressWarnings("unchecked")
    private HashSet<String> getSessionLoadedThrowConfig()
    {
        return (HashSet<String>) mSession.getAttribute(LOADED_THROW_CONFIG_SESSION_KEY);
    }

    @SuppressWarnings("unchecked")
    private HashSet<String> getSessionLoadedSubflowReturnElementConfig() {
        return (HashSet<String>) mSession.getAttribute(LOADED_SUBFLOW_RETURN_CONFIG_SESSION_KEY);
    }

    @SuppressWarnings("unchecked")
    private HashSet<String> getSessionLoadedSubflowStartElementConfig() {
        return (HashSet<String>) mSession.getAttribute(LOADED_SUBFLOW_START_CONFIG_SESSION_KEY);
    }

    @SuppressWarnings("unchecked")
    private HashSet<String> getSessionLoadedSubflowCallElementConfig() {
        return (HashSet<String>) mSession.getAttribute(LOADED_SUBFLOW_CALL_CONFIG_SESSION_KEY);
    }

    @SuppressWarnings("unchecked")
    private HashMap<String, Object> getSessionScratchData()
    {
        return (HashMap<String, Object>) mSession.getAttribute(SCRATCH_DATA_SESSION_KEY);
    }

    @SuppressWarnings("unchecked")
    private Vector<String> getSessionLogElementData()
    {
        return (Vector<String>) mSession.getAttribute(LOG_ELEMENT_DATA_SESSION_KEY);
    }

    @SuppressWarnings("unchecked")
    private HashMap<String, CallRecord.Flag> getSessionActionFlags()
    {
        return (HashMap<String, CallRecord.Flag>) mSession.getAttribute(ACTION_FLAGS_SESSION_KEY);
    }

    /**
     * Attribute name example: prefix "mLoggerScratchMap", application "App" and logger "L1" give
     * "mLoggerScratchMapAppL1".
     */
    @SuppressWarnings("unchecked")
    private HashMap<String, Object> getSessionLoggerScratchData(String loggerInstanceName) {
        return (HashMap<String, Object>) mSession.getAttribute(LOGGER_SCRATCH_DATA_SESSION_KEY +
                mAppName + loggerInstanceName);
    }

    private void setSessionLoggerScratchData(String loggerInstanceName, HashMap<String, Object> loggerScratchData) {
        mSession.setAttribute(LOGGER_SCRATCH_DATA_SESSION_KEY + mAppName + loggerInstanceName, loggerScratchData);
    }

    /**
     * Synchronized on the class so concurrent constructors get distinct values; post-increment
     * returns the value before incrementing, so the first generated id ends in ".0".
     */
    private synchronized static long incrementCallIdCount()
    {
        return creationCount++;
    }

    public String getAni()
    {
        return mAni;
    }

    public String getDnis()
    {
        return mDnis;
    }

    public String getIIDigits()
    {
        return mIIDigits;
    }

    public String getUui()
    {
        return mUui;
    }

    /**
     * Returns the stored Date itself, so a caller that changes it changes this session's start
     * date.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "EI_EXPOSE_REP")
    public Date getStartDate()
    {
        return mStartDate;
    }

    public String getSessionId()
    {
        return mSessionId;
    }

    public String getCallGuid()
    {
        return mCallGuid;
    }

    /**
     * @param callGuid The GUID to set.
     */
    public void setCallGuid(String callGuid)
    {
        this.mCallGuid = callGuid;
    }

    public HttpSession getHttpSession()
    {
        return mSession;
    }

    /**
     * Attaches a session and re-registers this call with the timeout manager, license manager,
     * application configuration and admin; passing null only clears the field.
     */
    public void setHttpSession(HttpSession aSession) throws LanrenorException
    {
        mSession = aSession;
        if(mSession!=null)
        {
            this.httpSessionId = mSession.getId();
            // Requires the session to hold "lanrenorTimeout" as a decimal string, which
            // setSessionTimeout writes; Integer.parseInt throws NumberFormatException otherwise.
            TimeoutManager.getInstance().addStamp(mSession.getId(), Integer.parseInt((String)(mSession.getAttribute("lanrenorTimeout"))));
            // Registers the object found under SESSION_KEY in the session as the timeout observer,
            // which is the instance update will be called on.
            TimeoutManager.getInstance().addObserver(get(mSession));

            LicenseManager.getInstance().restoreConnection(mSession);
            LanrenorServerConfiguration.get(mSession).setInSession(mSession);
            LanrenorServerConfiguration.get(mSession).addActiveSession(mSession);
            Admin.restoreConnection(this);
        }
    }

    public String getHttpSessionId()
    {
        return httpSessionId;
    }

    public String getApplicationName()
    {
        return mAppName;
    }

    public String getSrcAppName()
    {
        return this.mSrcApp;
    }

    /**
     * Maps an element instance to the numeric type used by previouslyLoadedElementConfig and
     * removeElementConfig; the first matching instanceof wins, so order matters for a class that
     * matches several, and anything unmatched gives -1.
     */
    public static int getElementType(ElementBase element) {
        if ((element instanceof ActionElementBase))
            return 4;
        else if ((element instanceof DecisionElementBase))
            return 3;
        else if ((element instanceof VoiceElementBase))
            return 1;
        else if ((element instanceof WebservicesElementBase))
            return 7;
        else if ((element instanceof SubflowReturnElement))
            return 8;
        else if ((element instanceof SubflowStartElement))
            return 9;
        else if ((element instanceof SubflowCallElement))
            return 10;
        else if ((element instanceof ThrowElement))
            return 11;
        return -1;
    }

    /**
     * The current element is held as a session attribute and keys every element-scoped method
     * below; null until setCurrentElement runs.
     */
    public String getCurrentElement()
    {
        return (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);
    }

    /**
     * Wraps the live history list; later additions are visible through the wrapper.
     */
    public ReadOnlyList getElementHistory()
    {
        return new ReadOnlyList(getSessionElementHistory());
    }

    public ReadOnlyList getExitStateHistory()
    {
        return new ReadOnlyList(getSessionExitStateHistory());
    }

    /**
     * True once setActionFlag ran while this element was current, even if the stored flag is null.
     */
    public boolean hasActionFlag(String actionName)
    {
        HashMap<String, CallRecord.Flag> tActionFlags = getSessionActionFlags();

        return tActionFlags.containsKey(actionName);
    }

    /**
     * Collects the current subflow's variables of one element that are marked for logging; the
     * outer lock on the data map is re-entered by isLogable, which is allowed because Java
     * monitors are reentrant.
     */
    public Map<String, String> getAllLogableElementData(String elementName) {
        Map<String, String> map = new HashMap<String, String>();
        Map<String, ElementDataStore> elementDataMap = getSessionElementDataMap();
        synchronized (elementDataMap)
        {
            String subflowName = getSubflowName();
            for (Map.Entry<String, ElementDataStore> entry : elementDataMap.entrySet())
            {
                String key = (String) entry.getKey();

                // Example: in the main flow the subflow name is "", so element "Menu" matches keys
                // starting "_===_Menu_===_", and key "_===_Menu_===_value" yields variable
                // "value".
                if (key.startsWith(subflowName + DATA_SEPARATOR + elementName + DATA_SEPARATOR))
                {
                    ElementDataStore elemData = (ElementDataStore) entry.getValue();
                    String variableName =
                            key.substring(	(subflowName + DATA_SEPARATOR + elementName + DATA_SEPARATOR).length());
                    String variableValue = elemData.value;

                    boolean isLogableVar = false;
                    // isLogable throws only when the key is missing from the map, and the
                    // exception is swallowed so such a variable is treated as not logged.
                    try {
                        isLogableVar = isLogable(elementName, variableName);
                    } catch (LanrenorException ignore) {
                    }
                    if (isLogableVar)
                        map.put(variableName, variableValue);
                }
            }
        }
        return map;
    }

    public HashMap<String, String> getAllElementData(String elementName)
    {
        boolean secureLogging = false;
        return getAllElementData(elementName, secureLogging);
    }

    /**
     * Returns the stored ElementDataStore objects, not copies, so callers see value and type
     * together.
     */
    public Map<String, ElementDataStore> getAllElementDataAndTypes(String elementName)
    {
        Map<String, ElementDataStore> map = new HashMap<String, ElementDataStore>(16);
        Map<String, ElementDataStore> elementDataMap = getSessionElementDataMap();

        String subflowName = getSubflowName();
        synchronized (elementDataMap)
        {
            for (Map.Entry<String, ElementDataStore> entry : elementDataMap.entrySet())
            {
                String key = (String) entry.getKey();

                // Keys ending in "_secureLogging" are excluded here; only getAllElementData with
                // secureLogging true returns them.
                if (key.startsWith(subflowName + DATA_SEPARATOR + elementName + DATA_SEPARATOR) &&
                        !key.endsWith("_secureLogging"))
                {
                    ElementDataStore elemData = (ElementDataStore)entry.getValue();
                    String name =
                            key.substring((subflowName + DATA_SEPARATOR + elementName + DATA_SEPARATOR).length()).trim();
                    // Names are trimmed and the "element_data_created" entry is left out of the
                    // result.
                    if(!"element_data_created".equals(name))
                        map.put(name, elemData);
                }
            }
        }
        return map;
    }


    /**
     * Splits an element's variables by the "_secureLogging" suffix: true returns only suffixed
     * keys, false only the others; the suffix stays in the returned name, e.g.
     * "pin_secureLogging".
     */
    public HashMap<String, String> getAllElementData(String elementName, boolean secureLogging) {
        HashMap<String, String> map = new HashMap<String, String>();
        HashMap<String, ElementDataStore> elementDataMap = getSessionElementDataMap();
        String subflowName = getSubflowName();
        synchronized (elementDataMap)
        {
            for (Map.Entry<String, ElementDataStore> entry : elementDataMap.entrySet())
            {
                String key = (String) entry.getKey();
                if (secureLogging)
                {
                    if (key.startsWith(subflowName + DATA_SEPARATOR + elementName + DATA_SEPARATOR) &&
                            key.endsWith("_secureLogging"))
                    {
                        ElementDataStore elemData = (ElementDataStore)entry.getValue();
                        map.put(key.substring((subflowName + DATA_SEPARATOR + elementName + DATA_SEPARATOR).length()),
                                elemData.value);
                    }
                }
                else
                {
                    if (key.startsWith(subflowName + DATA_SEPARATOR + elementName + DATA_SEPARATOR) &&
                            !key.endsWith("_secureLogging"))
                    {
                        ElementDataStore elemData = (ElementDataStore)entry.getValue();
                        map.put(key.substring((subflowName + DATA_SEPARATOR + elementName + DATA_SEPARATOR).length()),
                                elemData.value);
                    }
                }
            }
        }
        return map;
    }

    /**
     * Looks up one variable of the element in the current subflow and returns null when it is
     * absent.
     */
    public String getElementData(String elementName, String variableName)
    {
        HashMap<String, ElementDataStore> elementDataMap = getSessionElementDataMap();
        String subflowName = getSubflowName();

        synchronized (elementDataMap)
        {
            ElementDataStore pub = (ElementDataStore)
                    elementDataMap.get(subflowName + DATA_SEPARATOR + elementName + DATA_SEPARATOR +
                            variableName);

            if (pub != null)
                return pub.value;
            else
                return null;
        }
    }

    /**
     * Unlike getElementData this throws when the variable is absent; the message joins subflow and
     * element with ".", giving ".Menu" in the main flow.
     */
    public int getElementDataType(String elementName, String variableName) throws LanrenorException
    {
        HashMap<String, ElementDataStore> elementDataMap = getSessionElementDataMap();
        String subflowName = getSubflowName();

        synchronized (elementDataMap)
        {
            ElementDataStore pub = (ElementDataStore)
                    elementDataMap.get(subflowName + DATA_SEPARATOR + elementName + DATA_SEPARATOR + variableName);

            if(pub == null)
                throw new LanrenorException("The variable " + variableName + " does not exist in element " +
                        subflowName + "." + elementName);

            return pub.type;
        }
    }

    /**
     * Returns the live session map, not a copy.
     */
    public HashMap<String, Object> getAllSessionData()
    {
        return getSessionDataMap();
    }

    public Object getSessionData(String key)
    {
        HashMap<String, Object> sessionDataMap = getSessionDataMap();

        synchronized (sessionDataMap)
        {
            return sessionDataMap.get(key);
        }

    }

    /**
     * A null value removes the key, so null can never be stored as session data.
     */
    public void setSessionData(String key, Object data)
    {
        HashMap<String, Object> sessionDataMap = getSessionDataMap();

        synchronized (sessionDataMap)
        {
            if (data == null)
                sessionDataMap.remove(key);
            else
                sessionDataMap.put(key, data);

            // Re-set so the container registers the change to the mutated map.
            mSession.setAttribute(SESSION_DATA_MAP_SESSION_KEY, sessionDataMap);
        }
    }

    public void removeAllSessionData()
    {
        HashMap<String, Object> sessionDataMap = getSessionDataMap();

        synchronized (sessionDataMap)
        {
            sessionDataMap.clear();

            mSession.setAttribute(	SESSION_DATA_MAP_SESSION_KEY, sessionDataMap);
        }
    }

    public void addToLog(String dataName, String dataValue)
    {
        addToLog(dataName, dataValue, false);
    }

    /**
     * The cache flag is handed to EventFactory, which decides whether the event is sent now or
     * kept back.
     */
    public void addToLog(String dataName, String dataValue, boolean cache)
    {
        EventFactory.handleCustomEvent(this, dataName, dataValue, cache);
    }

    // this class is to cache logger event. It's necessary to also store the Date of the event before caching,
    // as the Date is later sent in the log event
    private static class CachedLogEvent
    {
        Calendar date;
        String name;
        String value;

        CachedLogEvent(Calendar d, String n, String v)
        {
            this.date = d;
            this.name = n;
            this.value = v;
        }
    }

    /**
     * Keeps the original event time so purgeLogEvents can send it later with that time; the list
     * is not synchronized.
     */
    public void cacheLogEvent(Calendar date, String name, String value)
    {
        this.loggerEventCache.add(new CachedLogEvent(date, name, value));
    }

    /**
     * Sends cached events in the order they were added, each with its stored time, then clears the
     * cache; example: three cached events produce three sends and a return value of 3, while an
     * empty cache returns 0 without sending.
     */
    public int purgeLogEvents()
    {
        int size = this.loggerEventCache.size();
        if(size==0) return size;
        for(int i=0;i<this.loggerEventCache.size();i++)
        {
            CachedLogEvent ev = this.loggerEventCache.get(i);
            EventFactory.sendEventToLoggers(this, ev.date, ev.name, ev.value);
        }
        this.loggerEventCache.clear();
        return size;
    }

    /**
     * Goes through EventFactory.handleWarning, the same call logWarning makes, tagged with the
     * current element.
     */
    public void logError(String error) {
        EventFactory.handleWarning(this, getCurrentElement(), error);
    }

    public void logWarning(String warning) {
        EventFactory.handleWarning(this, getCurrentElement(), warning);
    }

    /**
     * True only when the constructor stored a UserAPI instance in the session.
     */
    public boolean userManagementExists()
    {
        return (mSession.getAttribute(USER_API_SESSION_KEY) != null);
    }

    /**
     * Always ends with a file separator, so callers can append names directly; example:
     * "<home>/applications/MyApp/" from getApplicationDirectory.
     */
    public String getLanrenorHome()
    {
        return DirectoryStructure.getInstance().getLanrenorHome() + File.separator;
    }

    public String getApplicationDirectory() {
        return getLanrenorHome() + "applications" + File.separator + getApplicationName() + File.separator;
    }

    public UserAPI getUserAPI()
    {
        return (UserAPI) mSession.getAttribute(USER_API_SESSION_KEY);
    }

    /**
     * Settings reads go straight to mSettings, which is the application's shared object until one
     * of the setters below clones it.
     */
    public boolean isSubdialog()
    {
        return mSettings.isSubdialog();
    }

    public String getMaintainer()
    {
        return mSettings.getMaintainer();
    }

    /**
     * Setter pattern: clone shared settings first so other sessions are unaffected, change the
     * copy, then re-set SESSION_KEY so the container stores this changed object.
     */
    public void setMaintainer(String maintainer)
    {
        ensureSessionSpecificSettings();
        mSettings.setMaintainer(maintainer);
        mSession.setAttribute(SESSION_KEY, this);
    }

    public String getDocumentLanguage()
    {
        return mSettings.getDocLanguage();
    }

    public boolean useDefaultLanguageForNull() {
        return mSettings.useDefaultLanguageForNull();
    }

    public void setDocumentLanguage(String language)
    {
        ensureSessionSpecificSettings();
        mSettings.setDocLanguage(language);
        mSession.setAttribute(SESSION_KEY, this);
    }

    public String getDocumentEncoding()
    {
        return mSettings.getDocEncoding();
    }

    public void setDocumentEncoding(String encoding)
    {
        ensureSessionSpecificSettings();
        mSettings.setDocEncoding(encoding);
        mSession.setAttribute(SESSION_KEY, this);
    }

    public String getErrorAudioMessage() {
        return mSettings.getErrorAudioMessage();
    }

    public String getErrorAudioFile() {
        return mSettings.getErrorAudioFile();
    }

    public String getSuspendedAudioMessage() {
        return mSettings.getSuspendedAudioMessage();
    }

    public String getSuspendedAudioFile() {
        return mSettings.getSuspendedAudioFile();
    }

    public String getInitialOnHoldAudioFile() {
        return mSettings.getInitialOnHoldAudioFile();
    }

    public String getMainOnHoldAudioFile() {
        return mSettings.getMainOnHoldAudioFile();
    }

    public String getDefaultAudioPath() {
        return mSettings.getDefaultAudioPath();
    }

    /**
     * The VPreference is rebuilt for the new path; if that fails the previous mPref is kept, since
     * the assignment never happens.
     */
    public void setDefaultAudioPath(String path)
    {
        ensureSessionSpecificSettings();
        mSettings.setDefaultAudioPath(path);
        try {
            mPref = new VPreference(mSettings.getVoiceBrowser(), path);
        } catch (VException ignore) {
            ;
        }
        mSession.setAttribute(SESSION_KEY, this);
    }

    public int getSessionTimeout()
    {
        return mSettings.getSessionTimeout();
    }

    /**
     * Updates settings, the TimeoutManager stamp and the "lanrenorTimeout" attribute together; the
     * attribute is stored as a string because setHttpSession parses it back with Integer.parseInt.
     */
    public void setSessionTimeout(int timeout)
    {
        ensureSessionSpecificSettings();
        mSettings.setSessionTimeout(timeout);
        TimeoutManager.getInstance().resetStamp(this.httpSessionId, timeout);
        mSession.setAttribute("lanrenorTimeout", Integer.toString(timeout));
        mSession.setAttribute(SESSION_KEY, this);
    }

    public String getCaching()
    {
        return this.mSettings.getCaching();
    }
    public String getVoiceBrowser()
    {
        return mSettings.getVoiceBrowser();
    }

    public String getUserManagementDB()
    {
        return mSettings.getUserManagementDB();
    }

    public String getUserManagementJNDI()
    {
        return mSettings.getUserManagementJNDI();
    }

    public String getOnStartCallClass() {
        return mSettings.getOnStartCallClass();
    }

    public String getOnStartCallURI() {
        return mSettings.getOnStartCallURI();
    }

    public boolean getOnStartCallBackground() {
        return mSettings.getOnStartCallBackground();
    }

    public String getOnEndCallClass() {
        return mSettings.getOnEndCallClass();
    }

    public String getOnEndCallURI() {
        return mSettings.getOnEndCallURI();
    }

    public HashMap<String, String> getRootDocumentVariables()
    {
        return mSettings.getVxmlVariables();
    }

    public HashMap<String, String> getRootDocumentProperties()
    {
        return mSettings.getVxmlProperties();
    }

    public ArrayList<String> getRootDocumentJavascripts()
    {
        return mSettings.getJavascripts();
    }

    public String[] getOnStartAppClasses()
    {
        return mSettings.getOnStartAppClasses();
    }

    public String[] getOnEndAppClasses()
    {
        return mSettings.getOnEndAppClasses();
    }

    /**
     * Rebuilds mPref for the new browser with the current audio path; a VException is swallowed
     * and keeps the old mPref.
     */
    public void setVoiceBrowser(String browser) throws LanrenorException
    {
        ensureSessionSpecificSettings();
        mSettings.setVoiceBrowser(browser);
        try
        {
            mPref = new VPreference(mSettings.getVoiceBrowser(), mSettings.getDefaultAudioPath());
        }
        catch (VException ignore)
        {
        }

        mSession.setAttribute(SESSION_KEY, this);
    }

    public void addRootDocumentVariable(String name, String value)
    {
        ensureSessionSpecificSettings();
        mSettings.addVxmlVariable(name, value);
        mSession.setAttribute(SESSION_KEY, this);
    }

    public void addRootDocumentProperty(String name, String value)
    {
        ensureSessionSpecificSettings();
        mSettings.addVxmlProperty(name, value);
        mSession.setAttribute(SESSION_KEY, this);
    }

    public void addRootDocumentJavascript(String javascript)
    {
        ensureSessionSpecificSettings();
        mSettings.addJavascript(javascript);
        mSession.setAttribute(SESSION_KEY, this);
    }
    public void deleteRootDocumentVariable(String name) {
        ensureSessionSpecificSettings();
        mSettings.deleteVxmlVariable(name);
        mSession.setAttribute(SESSION_KEY, this);
    }

    public void deleteAllRootDocumentVariables() {
        ensureSessionSpecificSettings();
        mSettings.deleteAllVxmlVariables();
        mSession.setAttribute(SESSION_KEY, this);
    }

    public void deleteRootDocumentProperty(String name) {
        ensureSessionSpecificSettings();
        mSettings.deleteVxmlProperty(name);
        mSession.setAttribute(SESSION_KEY, this);
    }

    public void deleteAllRootDocumentProperties() {
        ensureSessionSpecificSettings();
        mSettings.deleteAllVxmlProperties();
        mSession.setAttribute(SESSION_KEY, this);
    }

    /**
     * Removes by position in the settings' javascript list.
     */
    public void deleteRootDocumentJavascript(int index) {
        ensureSessionSpecificSettings();
        mSettings.deleteJavascript(index);
        mSession.setAttribute(SESSION_KEY, this);
    }

    public void deleteAllRootDocumentJavascripts() {
        ensureSessionSpecificSettings();
        mSettings.deleteAllJavascripts();
        mSession.setAttribute(SESSION_KEY, this);
    }

    public VPreference getPreference() {
        return mPref;
    }

    /**
     * The VMain is kept in a transient field, so it does not survive serialization of this object.
     */
    public void setCustomVxmlResponse(VMain customVxmlResponse) {
        this.customVxmlResponse = customVxmlResponse;
        this.mSession.setAttribute(SESSION_KEY, this);
    }

    public String getHowCallEnded() {
        return this.howEnd;
    }

    public String getCallResult() {
        return this.callResult;
    }

    /**
     * Defaults to type 0 and no logging.
     */
    public void setElementData(String elementName, String variableName, String variableValue)
            throws LanrenorException
    {
        this.setElementData(elementName, variableName, variableValue, 0, false);
    }

    /**
     * Stores a variable for a named element in the current subflow; a null value deletes it and
     * removes it from the log list, and a null variable name or a type outside 0–3 throws.
     */
    public void setElementData(String elementName, String variableName, String variableValue, int type, boolean log)
            throws LanrenorException
    {
        if(variableName == null)
        {
            throw new LanrenorException("The variableName parameter cannot be null when " +
                    "setting element data.");
        }

        if(type != 0 && type != 1 && type != 2 && type != 3)
        {
            throw new LanrenorException("Invalid type for element data variable " + variableName +
                    ".  Element data type must be PD_STRING, PD_INT, PD_FLOAT or PD_BOOLEAN.");
        }

        String subflowName = getSubflowName();
        // Example: main flow, element "Menu", variable "value" give key "_===_Menu_===_value";
        // inside subflow "Sub1" the key is "Sub1_===_Menu_===_value".
        String key = subflowName + DATA_SEPARATOR + elementName + DATA_SEPARATOR + variableName;
        Vector<String> tElementLog = getSessionLogElementData();
        HashMap<String, ElementDataStore> elementDataMap = getSessionElementDataMap();
        boolean changeToElementLog = true;

        if (variableValue == null){
            removeData(key, tElementLog, elementDataMap, changeToElementLog);  
        }
        else{
            addData(variableValue, type, log, key, tElementLog, elementDataMap, changeToElementLog);
        }
    }

	/**
	 * Overwrites any existing entry for the key, then updates the log list; each structure is
	 * changed under its own lock, so the two updates are not one atomic step.
	 */
	private void addData(String variableValue, int type, boolean log, String key,
						 Vector<String> tElementLog, HashMap<String, ElementDataStore> elementDataMap,
						 boolean changeToElementLog) {
		ElementDataStore pub = new ElementDataStore(variableValue, type);

		synchronized (elementDataMap)
		{
		    elementDataMap.put(key, pub);
		    mSession.setAttribute(	ELEMENT_DATA_MAP_SESSION_KEY, elementDataMap);
		}

		synchronized (tElementLog)
		{
		    // log true adds the key once, and a key already present leaves the log unchanged; log
		    // false removes the key, so re-setting a logged variable without log stops it being
		    // logged.
		    if (log)
		    {
		        if (!tElementLog.contains(key))
		            tElementLog.add(key);
		        else
		            changeToElementLog = false;
		    }
		    else
		        tElementLog.remove(key);


		    // The log attribute is re-set only when the list changed, or when log was false.
		    if (changeToElementLog)
		        mSession.setAttribute(	LOG_ELEMENT_DATA_SESSION_KEY, tElementLog);
		}
	}

	/**
	 * Removes both the value and its log entry; callers pass changeToElementLog true, so the log
	 * attribute is always re-set.
	 */
	private void removeData(String key, Vector<String> tElementLog,
							HashMap<String, ElementDataStore> elementDataMap, boolean changeToElementLog) {
		synchronized (elementDataMap){
			elementDataMap.remove(key);
			mSession.setAttribute(ELEMENT_DATA_MAP_SESSION_KEY, elementDataMap);
		}

		synchronized (tElementLog){
		    tElementLog.remove(key);
		    if (changeToElementLog)
		    	mSession.setAttribute(LOG_ELEMENT_DATA_SESSION_KEY, tElementLog);
		}
	}

    public void setElementData(String variableName, String variableValue)
            throws LanrenorException
    {
        this.setElementData(variableName, variableValue, 0, false);
    }
    
    /**
     * Same as the named-element overload but the element name comes from the current element
     * attribute.
     */
    public void setElementData(String variableName, String variableValue, int type, boolean log)
            throws LanrenorException
    {
        if(variableName == null)
        {
            throw new LanrenorException("The variableName parameter cannot be null when " +
                    "setting element data.");
        }

        if(type != 0 && type != 1 && type != 2 && type != 3)
        {
            throw new LanrenorException("Invalid type for element data variable " + variableName +
                    ".  Element data type must be PD_STRING, PD_INT, PD_FLOAT or PD_BOOLEAN.");
        }

        String subflowName = getSubflowName();
        // If no current element is set, string concatenation puts "null" into the key, e.g.
        // "_===_null_===_value".
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);
        String key = subflowName + DATA_SEPARATOR + tCurrentElement + DATA_SEPARATOR + variableName;
        Vector<String> tElementLog = getSessionLogElementData();
        HashMap<String, ElementDataStore> elementDataMap = getSessionElementDataMap();
        boolean changeToElementLog = true;

        if (variableValue == null){
            removeElementData(elementDataMap, tElementLog, key, changeToElementLog);
        }
        else{
            addData(variableValue, type, log, key, tElementLog, elementDataMap, changeToElementLog);
        }
    }

	/**
	 * Same steps as removeData, with the parameters in a different order.
	 */
	private void removeElementData(HashMap<String, ElementDataStore> elementDataMap,
								   Vector<String> tElementLog, String key, boolean changeToElementLog) {
		synchronized (elementDataMap)
		{
		    elementDataMap.remove(key);
		    mSession.setAttribute(	ELEMENT_DATA_MAP_SESSION_KEY, elementDataMap);
		}

		synchronized (tElementLog)
		{
		    tElementLog.remove(key);

		    if (changeToElementLog)
		        mSession.setAttribute(	LOG_ELEMENT_DATA_SESSION_KEY, tElementLog);
		}
	}

    /**
     * Moves a variable of the current element to a new name, keeping its value, type and log
     * status; a missing old name throws.
     */
    public void renameElementData(String variableName, String newVariableName) throws LanrenorException
    {
        String subflowName = getSubflowName();
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);
        HashMap<String, ElementDataStore> elementDataMap = getSessionElementDataMap();
        Vector<String> tElementLog = getSessionLogElementData();
        String oldKey = subflowName + DATA_SEPARATOR + tCurrentElement + DATA_SEPARATOR + variableName;
        String newKey = subflowName + DATA_SEPARATOR + tCurrentElement + DATA_SEPARATOR + newVariableName;

        synchronized (elementDataMap)
        {
            if(!elementDataMap.containsKey(oldKey))
                throw new LanrenorException("The variable " + variableName + " does not exist in element " +
                        subflowName + "." + tCurrentElement);

            // HashMap.put replaces any existing variable under the new name.
            ElementDataStore elemData = (ElementDataStore) elementDataMap.remove(oldKey);
            elementDataMap.put(newKey, elemData);
            mSession.setAttribute(ELEMENT_DATA_MAP_SESSION_KEY, elementDataMap);
        }

        synchronized (tElementLog)
        {
            // Vector.remove returns true when the old key was logged, so only then is the new key
            // added to the log.
            boolean log = tElementLog.remove(oldKey);

            if (log)
                tElementLog.add(newKey);

            mSession.setAttribute(LOG_ELEMENT_DATA_SESSION_KEY, tElementLog);
        }
    }

    /**
     * Records a flag for the current element with the current time, keyed by element name so a
     * later call replaces the earlier flag.
     */
    public void setActionFlag()
    {
        CallRecord.Flag flag = null;
        HashMap<String, CallRecord.Flag> tActionFlags = getSessionActionFlags();
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);
        try {
            // If the flag cannot be built, null is stored under the element name, so hasActionFlag
            // still reports true and getActionFlagList contains a null entry.
            flag = new CallRecord.Flag(tCurrentElement, new Date());
        } catch (UserException ignore) {
            ;
        }
        tActionFlags.put(tCurrentElement, flag);

        // The flag event is raised before the updated flag map is re-set in the session.
        EventFactory.handleElementFlag(this, tCurrentElement);

        mSession.setAttribute(	ACTION_FLAGS_SESSION_KEY, tActionFlags);
    }

    /**
     * Only marks the object; it does not touch the HttpSession itself, and callers read the mark
     * through sessionInvalidated.
     */
    public void invalidateSession()
    {
        this.invalidated = true;
    }

    /**
     * Also records whether the voice browser should continue, read back through
     * sessionInvalidatedToReturn.
     */
    public void invalidateSession(boolean ivrToContinue)
    {
        this.invalidated = true;
        this.invalidatedToReturn = ivrToContinue;
    }

    /**
     * Config getters look up the current element's entry in a transient map and return null when
     * none was set in this JVM instance.
     */
    public ActionElementConfig getActionElementConfig()
    {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);
        return (ActionElementConfig) mActionElementConfigMap.get(tCurrentElement);
    }

    /**
     * Config setters cache the object under the current element and record the element name in the
     * session-held set that previouslyLoadedActionElementConfig checks.
     */
    public void setActionElementConfig(ActionElementConfig anActionElementConfig)
    {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);
        mActionElementConfigMap.put(tCurrentElement, anActionElementConfig);
        HashSet<String> tLoadedActionElementConfigs = getSessionLoadedActionConfig();
        tLoadedActionElementConfigs.add(tCurrentElement);
        mSession.setAttribute(LOADED_ACTION_CONFIG_SESSION_KEY, tLoadedActionElementConfigs);
    }

    public DecisionElementConfig getDecisionElementConfig()
    {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);
        return (DecisionElementConfig) mDecisionElementConfigMap.get(tCurrentElement);
    }

    public void setDecisionElementConfig(DecisionElementConfig aDecisionElementConfig)
    {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);
        mDecisionElementConfigMap.put(tCurrentElement, aDecisionElementConfig);
        HashSet<String> tLoadedDecisionElementConfigs = getSessionLoadedDecisionConfig();
        tLoadedDecisionElementConfigs.add(tCurrentElement);
        mSession.setAttribute(LOADED_DECISION_CONFIG_SESSION_KEY, tLoadedDecisionElementConfigs);
    }

    public ThrowElementConfig getThrowElementConfig()
    {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);
        return (ThrowElementConfig) mThrowElementConfigMap.get(tCurrentElement);
    }

    public void setThrowElementConfig(ThrowElementConfig aThrowElementConfig)
    {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);
        mThrowElementConfigMap.put(tCurrentElement, aThrowElementConfig);
        HashSet<String> tLoadedThrowElementConfigs = getSessionLoadedThrowConfig();
        // The constructor seeds no set under this key, so the first call creates one here.
        if(tLoadedThrowElementConfigs == null)
        {
            tLoadedThrowElementConfigs = new HashSet<String>();
        }
        tLoadedThrowElementConfigs.add(tCurrentElement);
        mSession.setAttribute(LOADED_THROW_CONFIG_SESSION_KEY, tLoadedThrowElementConfigs);
    }


    public WebservicesElementConfig getWebservicesElementConfig()
    {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);
        return (WebservicesElementConfig) mWebservicesElementConfigMap.get(tCurrentElement);
    }

    public void setWebservicesElementConfig(WebservicesElementConfig aWebservicesElementConfig) {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);
        mWebservicesElementConfigMap.put(tCurrentElement, aWebservicesElementConfig);
        HashSet<String> tLoadedWebservicesElementConfigs = getSessionLoadedWebservicesConfig();
        tLoadedWebservicesElementConfigs.add(tCurrentElement);
        mSession.setAttribute(LOADED_WEBSERVICES_CONFIG_SESSION_KEY,
                tLoadedWebservicesElementConfigs);
    }

    public SubflowReturnElementConfig getSubflowReturnElementConfig() {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);
        return (SubflowReturnElementConfig) mSubflowReturnElementConfigMap.get(tCurrentElement);
    }

    public void setSubflowReturnElementConfig(SubflowReturnElementConfig aSubflowReturnElementConfig) {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);
        mSubflowReturnElementConfigMap.put(tCurrentElement, aSubflowReturnElementConfig);
        HashSet<String> tLoadedSubflowReturnElementConfigs = getSessionLoadedSubflowReturnElementConfig();
        tLoadedSubflowReturnElementConfigs.add(tCurrentElement);
        mSession.setAttribute(LOADED_SUBFLOW_RETURN_CONFIG_SESSION_KEY,
                tLoadedSubflowReturnElementConfigs);
    }

    public SubflowStartElementConfig getSubflowStartElementConfig() {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);
        return (SubflowStartElementConfig) mSubflowStartElementConfigMap.get(tCurrentElement);
    }

    public void setSubflowStartElementConfig(SubflowStartElementConfig aSubflowStartElementConfig) {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);
        mSubflowStartElementConfigMap.put(tCurrentElement, aSubflowStartElementConfig);
        HashSet<String> tLoadedSubflowStartElementConfigs = getSessionLoadedSubflowStartElementConfig();
        tLoadedSubflowStartElementConfigs.add(tCurrentElement);
        mSession.setAttribute(LOADED_SUBFLOW_START_CONFIG_SESSION_KEY,
                tLoadedSubflowStartElementConfigs);
    }

    public SubflowCallElementConfig getSubflowCallElementConfig() {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);
        return (SubflowCallElementConfig) mSubflowCallElementConfigMap.get(tCurrentElement);
    }

    public void setSubflowCallElementConfig(SubflowCallElementConfig anElementConfig) {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);
        mSubflowCallElementConfigMap.put(tCurrentElement, anElementConfig);
        HashSet<String> tLoadedSubflowCallElementConfigs = getSessionLoadedSubflowCallElementConfig();
        tLoadedSubflowCallElementConfigs.add(tCurrentElement);
        mSession.setAttribute(LOADED_SUBFLOW_CALL_CONFIG_SESSION_KEY,
                tLoadedSubflowCallElementConfigs);
    }

    /**
     * Returned map is a new map built from the internal one.
     */
    public HashMap<String, Object> getAllScratchData()
    {
        HashMap<String, Object> map = new HashMap<String, Object>();
        HashMap<String, Object> scratchData = getSessionScratchData();
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);

        // Keys are "element_===_key" with no subflow part, so the prefix is stripped; e.g.
        // "Menu_===_count" yields "count", and same-named elements in different subflows share
        // scratch data.
        for (Map.Entry<String, Object> entry : scratchData.entrySet()) {
            String key = (String) entry.getKey();

            if (key.startsWith(tCurrentElement + DATA_SEPARATOR))
                map.put(key.substring((tCurrentElement + DATA_SEPARATOR).length()), entry.getValue());
        }

        return map;
    }

    /**
     * Returns null when the current element has no entry under this key.
     */
    public Object getScratchData(String aKey)
    {
        HashMap<String, Object> tScratchMap = getSessionScratchData();
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);

        return tScratchMap.get(tCurrentElement + DATA_SEPARATOR + aKey);
    }

    public String getVoiceXMLHistory()
    {
        return (String) mSession.getAttribute(VXML_HISTORY_SESSION_KEY);
    }

    public VoiceElementConfig getVoiceElementConfig()
    {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);
        return (VoiceElementConfig) mVoiceElementConfigMap.get(tCurrentElement);
    }

    public void setVoiceElementConfig(VoiceElementConfig aVoiceElementConfig)
    {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);
        mVoiceElementConfigMap.put(tCurrentElement, aVoiceElementConfig);
        HashSet<String> tLoadedVoiceElementConfigs = getSessionLoadedVoiceConfig();
        tLoadedVoiceElementConfigs.add(tCurrentElement);
        mSession.setAttribute(	LOADED_VOICE_CONFIG_SESSION_KEY, tLoadedVoiceElementConfigs);
    }

    /**
     * A null value removes the entry instead of storing null.
     */
    public void setScratchData(String aKey, Object aValue)
    {
        if (aValue == null)
            removeScratchData(aKey);
        else {
            HashMap<String, Object> scratchData = getSessionScratchData();
            String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);
            scratchData.put(tCurrentElement + DATA_SEPARATOR + aKey, aValue);
            mSession.setAttribute(SCRATCH_DATA_SESSION_KEY, scratchData);
        }
    }
    public void removeScratchData(String aKey)
    {
        HashMap<String, Object> scratchData = getSessionScratchData();
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);
        scratchData.remove(tCurrentElement + DATA_SEPARATOR + aKey);
        mSession.setAttribute(SCRATCH_DATA_SESSION_KEY, scratchData);
    }

    /**
     * Copies the keys to an array first, so removing entries during the loop does not break the
     * iteration.
     */
    public void removeScratchData()
    {
        HashMap<String, Object> scratchData = getSessionScratchData();
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);
        Object[] keys = scratchData.keySet().toArray();
        String key = null;

        for (int i = 0; i < keys.length; i++)
        {
            key = (String) keys[i];

            if (key.startsWith(tCurrentElement + DATA_SEPARATOR))
                scratchData.remove(key);
        }
        mSession.setAttribute(SCRATCH_DATA_SESSION_KEY, scratchData);
    }

    public String getAreaCode()
    {
        return mAreaCode;
    }

    public String getExchange()
    {
        return mExchange;
    }

    public String getCallId()
    {
        return mCallId;
    }

    /**
     * Re-set under SESSION_KEY so the container stores the changed field; the flag setters below
     * do the same.
     */
    public void setDatabaseCallID(Integer callID)
    {
        mDatabaseCallID = callID;
        mSession.setAttribute(SESSION_KEY, this);
    }

    public Integer getDatabaseCallID()
    {
        return mDatabaseCallID;
    }

    public void setInsideVoiceElement(boolean setting)
    {
        mInsideVoiceElement = setting;
        mSession.setAttribute(SESSION_KEY, this);
    }

    public boolean isInsideVoiceElement()
    {
        return mInsideVoiceElement;
    }

    public void setInsideVxmlInsertElement(boolean setting)
    {
        mInsideVxmlInsertElement = setting;
        mSession.setAttribute(SESSION_KEY, this);
    }

    public void setRequestEncoding(String requestEncoding)
    {
        mRequestEncoding = requestEncoding;
        mSession.setAttribute(SESSION_KEY, this);
    }

    public String getRequestEncoding()
    {
        return mRequestEncoding;
    }

    public boolean isInsideVxmlInsertElement()
    {
        return mInsideVxmlInsertElement;
    }

    public void setAppCalledAsSubdialog(boolean calledAsSubdialog)
    {
        appCalledAsSubdialog = calledAsSubdialog;
        mSession.setAttribute(SESSION_KEY, this);
    }

    public boolean isAppCalledAsSubdialog()
    {
        return appCalledAsSubdialog;
    }

    /**
     * Each call returns a new wrapper around this object; state is shared through this instance,
     * not the wrapper.
     */
    public VoiceElementData getVoiceElementData()
    {
        return new VoiceElementData(this);
    }

    public ActionElementData getActionElementData()
    {
        return new ActionElementData(this);
    }

    public DecisionElementData getDecisionElementData()
    {
        return new DecisionElementData(this);
    }

    public WebservicesElementData getWebservicesElementData()
    {
        return new WebservicesElementData(this);
    }

    public ThrowElementData getThrowElementData()
    {
        return new ThrowElementData(this);
    }

    public SubflowReturnElementData getSubflowReturnElementData() {
        return new SubflowReturnElementData(this);
    }

    public SubflowStartElementData getSubflowStartElementData() {
        return new SubflowStartElementData(this);
    }

    public SubflowCallElementData getSubflowCallElementData() {
        return new SubflowCallElementData(this);
    }

    public ElementAPI getElementAPI()
    {
        return new ElementAPI(this);
    }

    public ActionAPI getActionAPI()
    {
        return new ActionAPI(this);
    }

    public CallStartAPI getCallStartAPI()
    {
        return new CallStartAPI(this);
    }

    public CallEndAPI getCallEndAPI()
    {
        return new CallEndAPI(this);
    }

    public boolean errorAudioMessageContainsSSML()
    {
        return mSettings.errorAudioMessageContainsSSML();
    }

    public boolean suspendedAudioMessageContainsSSML()
    {
        return mSettings.suspendedAudioMessageContainsSSML();
    }

    /**
     * Changes the element that scoped data, scratch data and config lookups use, and keeps the
     * VPreference's element name in step when one exists.
     */
    public void setCurrentElement(String aCurrentElement)
    {
        mSession.setAttribute(CURRENT_ELEMENT_SESSION_KEY, aCurrentElement);

        if (mPref != null)
        {
            mPref.setElementName(aCurrentElement);
        }
    }

    public String getCurrentElementTime()
    {
        return (String) mSession.getAttribute(CURRENT_ELEMENT_TIME_SESSION_KEY);
    }

    /**
     * The time is stored as a string attribute as given, with no parsing or checking.
     */
    public void setCurrentElementTime(String aCurrentElementTime)
    {
        mSession.setAttribute(CURRENT_ELEMENT_TIME_SESSION_KEY, aCurrentElementTime);
    }

    public void setCurrentVxmlInsertElement(VxmlInsertElement aCurrentVxmlInsertElement)
    {
        mSession.setAttribute(CURRENT_VXML_INSERT_SESSION_KEY, aCurrentVxmlInsertElement);
    }

    public VxmlInsertElement getCurrentVxmlInsertElement()
    {
        return (VxmlInsertElement) mSession.getAttribute(CURRENT_VXML_INSERT_SESSION_KEY);
    }

    public boolean triedDefaultErrorAudio()
    {
        return mTriedDefaultErrorAudio;
    }

    public void setTriedDefaultErrorAudio(boolean tried)
    {
        mTriedDefaultErrorAudio = tried;
        mSession.setAttribute(SESSION_KEY, this);
    }

    public boolean triedErrorVoiceElement()
    {
        return mTriedErrorVoiceElement;
    }

    public void setTriedErrorVoiceElement(boolean tried)
    {
        mTriedErrorVoiceElement = tried;
        mSession.setAttribute(SESSION_KEY, this);
    }

    public boolean finishedErrorVoiceElement()
    {
        return mFinishedErrorVoiceElement;
    }

    public void setFinishedErrorVoiceElement(boolean finished)
    {
        mFinishedErrorVoiceElement = finished;
        mSession.setAttribute(SESSION_KEY, this);
    }

    public Integer getOrder()
    {
        return this.order;
    }

    /**
     * Prefixes a non-empty subflow name with "."; e.g. subflow "Sub1" and element "Menu" are
     * recorded as "Sub1.Menu", while null or "" records "Menu".
     */
    public void addToElementHistory(String subflowName, String aHistory) {
        ArrayList<String> tElementHistory = getSessionElementHistory();
        if ((subflowName != null) && (!subflowName.isEmpty()))
            aHistory = subflowName + "." + aHistory;
        tElementHistory.add(aHistory);
        mSession.setAttribute(	ELEMENT_HISTORY_SESSION_KEY, tElementHistory);
    }

    /**
     * Same as above but takes the subflow from the current subflow attribute.
     */
    public void addToElementHistory(String aHistory) {
        ArrayList<String> tElementHistory = getSessionElementHistory();
        String subflowName = getSubflowName();
        if ((subflowName != null) && (!subflowName.isEmpty()))
            aHistory = subflowName + "." + aHistory;
        tElementHistory.add(aHistory);
        mSession.setAttribute(ELEMENT_HISTORY_SESSION_KEY, tElementHistory);
    }

    /**
     * The session parameter is not read; the history comes from the field's session.
     */
    public ReadOnlyList getElementHistory(HttpSession mSession)
    {
        return new ReadOnlyList(getSessionElementHistory());
    }

    /**
     * Appends by string concatenation to the stored text, which the constructor and
     * clearVoiceXMLHistory set to "".
     */
    public void addToVoiceXMLHistory(String aHistory)
    {
        String tVoiceXMLHistory = (String) mSession.getAttribute(VXML_HISTORY_SESSION_KEY);
        tVoiceXMLHistory += aHistory;
        mSession.setAttribute(	VXML_HISTORY_SESSION_KEY, tVoiceXMLHistory);
    }

    public void clearVoiceXMLHistory()
    {
        mSession.setAttribute(VXML_HISTORY_SESSION_KEY, "");
    }

    public void addToExitStateHistory(String aHistory)
    {
        ArrayList<String> tExitStateHistory = getSessionExitStateHistory();
        tExitStateHistory.add(aHistory);
        mSession.setAttribute(	EXIT_STATE_HISTORY_SESSION_KEY, tExitStateHistory);
    }

    /**
     * Reads the list from the field's session but writes it back to the session passed in, whose
     * parameter name shadows the field.
     */
    public void addToExitStateHistory(String aHistory, HttpSession mSession)
    {
        ArrayList<String> tExitStateHistory = getSessionExitStateHistory();
        tExitStateHistory.add(aHistory);
        mSession.setAttribute(	EXIT_STATE_HISTORY_SESSION_KEY, tExitStateHistory);
    }

    public ReadOnlyList getExitStateHistory(HttpSession mSession)
    {
        return new ReadOnlyList(getSessionExitStateHistory());
    }

    /**
     * Returned set is not a copy, but to maintain multithreaded safety, getElementDataMap() should
     * be synchronized around any non-read-only operations on the map.
     */
    public Set<String> getElementDataKeySet()
    {
        return getSessionElementDataMap().keySet();
    }

    /**
     * Returned map is not a copy, but to maintain multithreaded safety, getElementDataMap() should
     * be synchronized around any non-read-only operations on the map.
     */
    public HashMap<String, ElementDataStore> getElementDataMap()
    {
        return getSessionElementDataMap();
    }

    /**
     * Returned set is a copy of the logged element data keys.
     */
    public Set<String> getLogElementDataKeySet() {
        return new HashSet<String>(getSessionLogElementData());
    }

	/**
	 * Same key format as the instance lookup, applied to a caller-supplied map without locking.
	 */
	public static String getElementData(String subflowName, String elementName, String variableName, Map<String, ElementDataStore> aPublicMap) {
		ElementDataStore pub = ((ElementDataStore) aPublicMap.get(subflowName + DATA_SEPARATOR + elementName
				+ DATA_SEPARATOR + variableName));

		if (pub != null)
			return pub.value;
		else
			return null;
	}

    /**
     * Returned map is not a copy, but to maintain multithreaded safety, getSessionDataMap() should
     * be synchronized around any non-read-only operations on the map.
     */
    @SuppressWarnings("unchecked")
    public HashMap<String, Object> getSessionDataMap()
    {
        return (HashMap<String, Object>) mSession.getAttribute(SESSION_DATA_MAP_SESSION_KEY);
    }

    /**
     * Returned set is not a copy, but to maintain multithreaded safety, getSessionDataMap() should
     * be synchronized around any non-read-only operations on the map.
     */
    public Set<String> getSessionDataKeySet()
    {
        // The lock covers only the keySet call; the returned set is a live view backed by the map.
        HashMap<String, Object> sessionDataMap = getSessionDataMap();

        synchronized (sessionDataMap)
        {
            return sessionDataMap.keySet();
        }
    }

    public static Object getSessionData(String key, Map<String, Object> sessionMap)
    {
        return sessionMap.get(key);
    }

    /**
     * True when the current element's name is in the session-held set; that set survives
     * serialization while the transient config map does not, so this can be true while the getter
     * returns null.
     */
    public boolean previouslyLoadedVoiceElementConfig()
    {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);
        HashSet<String> tLoadedVoiceElementConfigs = getSessionLoadedVoiceConfig();
        return tLoadedVoiceElementConfigs.contains(tCurrentElement);
    }

    /**
     * Removes both the cached config and the name, so the next previouslyLoaded check reports
     * false.
     */
    public void removeVoiceElementConfig()
    {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);
        mVoiceElementConfigMap.remove(tCurrentElement);
        HashSet<String> tLoadedVoiceElementConfigs = getSessionLoadedVoiceConfig();
        tLoadedVoiceElementConfigs.remove(tCurrentElement);
        mSession.setAttribute(	LOADED_VOICE_CONFIG_SESSION_KEY, tLoadedVoiceElementConfigs);
    }

    public boolean previouslyLoadedActionElementConfig()
    {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);

        HashSet<String> tLoadedActionElementConfigs = getSessionLoadedActionConfig();
        return tLoadedActionElementConfigs.contains(tCurrentElement);
    }

    public void removeActionElementConfig()
    {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);
        mActionElementConfigMap.remove(tCurrentElement);
        HashSet<String> tLoadedActionElementConfigs = getSessionLoadedActionConfig();
        tLoadedActionElementConfigs.remove(tCurrentElement);
        mSession.setAttribute(	LOADED_ACTION_CONFIG_SESSION_KEY, tLoadedActionElementConfigs);
    }

    public boolean previouslyLoadedDecisionElementConfig()
    {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);

        HashSet<String> tLoadedDecisionElementConfigs = getSessionLoadedDecisionConfig();
        return tLoadedDecisionElementConfigs.contains(tCurrentElement);
    }

    public boolean previouslyLoadedWebservicesElementConfig()
    {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);

        Set<String> tLoadedWebservicesElementConfigs = getSessionLoadedWebservicesConfig();
        return tLoadedWebservicesElementConfigs.contains(tCurrentElement);
    }

    public void removeDecisionElementConfig()
    {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);

        mDecisionElementConfigMap.remove(tCurrentElement);
        HashSet<String> tLoadedDecisionElementConfigs = getSessionLoadedDecisionConfig();
        tLoadedDecisionElementConfigs.remove(tCurrentElement);
        mSession.setAttribute(	LOADED_DECISION_CONFIG_SESSION_KEY, tLoadedDecisionElementConfigs);
    }

    public void removeWebservicesElementConfig() {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);
        mWebservicesElementConfigMap.remove(tCurrentElement);
        HashSet<String> tLoadedWebservicesElementConfigs = getSessionLoadedWebservicesConfig();
        tLoadedWebservicesElementConfigs.remove(tCurrentElement);
        mSession.setAttribute( LOADED_WEBSERVICES_CONFIG_SESSION_KEY,
                tLoadedWebservicesElementConfigs);
    }

    /**
     * Null-safe because the throw-config set may not exist yet.
     */
    public boolean previouslyLoadedThrowElementConfig()
    {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);
        Set<String> tLoadedThrowElementConfigs = getSessionLoadedThrowConfig();
        if(tLoadedThrowElementConfigs!=null)
        {
            return tLoadedThrowElementConfigs.contains(tCurrentElement);
        }
        return false;
    }
    public void removeThrowElementConfig()
    {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);
        mThrowElementConfigMap.remove(tCurrentElement);
        HashSet<String> tLoadedThrowElementConfigs = getSessionLoadedThrowConfig();
        tLoadedThrowElementConfigs.remove(tCurrentElement);
        mSession.setAttribute(LOADED_THROW_CONFIG_SESSION_KEY, tLoadedThrowElementConfigs);
    }

    public boolean previouslyLoadedSubflowCallElementConfig() {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);
        Set<String> tLoadedSubflowCallElementConfigs =
                getSessionLoadedSubflowCallElementConfig();
        return tLoadedSubflowCallElementConfigs.contains(tCurrentElement);
    }

    public void removeSubflowCallElementConfig()
    {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);
        mSubflowCallElementConfigMap.remove(tCurrentElement);
        HashSet<String> tLoadedSubflowCallElementConfigs =
                getSessionLoadedSubflowCallElementConfig();
        tLoadedSubflowCallElementConfigs.remove(tCurrentElement);
        mSession.setAttribute(	LOADED_SUBFLOW_CALL_CONFIG_SESSION_KEY,
                tLoadedSubflowCallElementConfigs);
    }

    public boolean previouslyLoadedSubflowReturnElementConfig()
    {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);
        Set<String> tLoadedSubflowReturnElementConfigs = getSessionLoadedSubflowReturnElementConfig();
        return tLoadedSubflowReturnElementConfigs.contains(tCurrentElement);
    }

    public void removeSubflowReturnElementConfig()
    {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);
        mSubflowReturnElementConfigMap.remove(tCurrentElement);
        HashSet<String> tLoadedSubflowReturnElementConfigs = getSessionLoadedSubflowReturnElementConfig();
        tLoadedSubflowReturnElementConfigs.remove(tCurrentElement);
        mSession.setAttribute(LOADED_SUBFLOW_RETURN_CONFIG_SESSION_KEY,
                tLoadedSubflowReturnElementConfigs);
    }

    public boolean previouslyLoadedSubflowStartElementConfig()
    {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);
        Set<String> tLoadedSubflowStartElementConfigs = getSessionLoadedSubflowStartElementConfig();
        return tLoadedSubflowStartElementConfigs.contains(tCurrentElement);
    }

    public void removeSubflowStartElementConfig()
    {
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);
        mSubflowStartElementConfigMap.remove(tCurrentElement);
        HashSet<String> tLoadedSubflowStartElementConfigs = getSessionLoadedSubflowStartElementConfig();
        tLoadedSubflowStartElementConfigs.remove(tCurrentElement);
        mSession.setAttribute( LOADED_SUBFLOW_START_CONFIG_SESSION_KEY,
                tLoadedSubflowStartElementConfigs);
    }

    /**
     * Handles types 1, 3, 4, 7, 8 and 9 from getElementType; for 10, 11 or any other value no set
     * is chosen and false is returned.
     */
    public boolean previouslyLoadedElementConfig(int type, String elementName)
    {
        Set<String> tLoadedElementConfigs = null;

        // type values as returned by getElementType
        switch (type)
        {
            case 1:
                tLoadedElementConfigs = getSessionLoadedVoiceConfig();
                break;

            case 3:
                tLoadedElementConfigs = getSessionLoadedDecisionConfig();
                break;

            case 4:
                tLoadedElementConfigs = getSessionLoadedActionConfig();
                break;

            case 7:
                tLoadedElementConfigs = getSessionLoadedWebservicesConfig();
                break;

            case 8:
                tLoadedElementConfigs = getSessionLoadedSubflowReturnElementConfig();
                break;

            case 9:
                tLoadedElementConfigs = getSessionLoadedSubflowStartElementConfig();
                break;
        }

        if(tLoadedElementConfigs != null){
            return tLoadedElementConfigs.contains(elementName);
        }
        return false;
    }

    /**
     * Handles types 1, 3, 4, 7, 8, 9, 10 and 11, removing both the cached config and the loaded
     * name; any other type does nothing.
     */
    public void removeElementConfig(int type, String elementName)
    {
        HashSet<String> tLoadedElementConfigs = null;

        // type values as returned by getElementType
        switch (type) {
            case 1:
                mVoiceElementConfigMap.remove(elementName);
                tLoadedElementConfigs = getSessionLoadedVoiceConfig();
                tLoadedElementConfigs.remove(elementName);
                mSession.setAttribute(LOADED_VOICE_CONFIG_SESSION_KEY, tLoadedElementConfigs);
                break;

            case 3:
                mDecisionElementConfigMap.remove(elementName);
                tLoadedElementConfigs = getSessionLoadedDecisionConfig();
                tLoadedElementConfigs.remove(elementName);
                mSession.setAttribute(LOADED_DECISION_CONFIG_SESSION_KEY, tLoadedElementConfigs);
                break;

            case 4:
                mActionElementConfigMap.remove(elementName);
                tLoadedElementConfigs = getSessionLoadedActionConfig();
                tLoadedElementConfigs.remove(elementName);
                mSession.setAttribute( LOADED_ACTION_CONFIG_SESSION_KEY, tLoadedElementConfigs);
                break;

            case 7:
                mWebservicesElementConfigMap.remove(elementName);
                tLoadedElementConfigs = getSessionLoadedWebservicesConfig();
                tLoadedElementConfigs.remove(elementName);
                mSession.setAttribute(LOADED_WEBSERVICES_CONFIG_SESSION_KEY,
                        tLoadedElementConfigs);
                break;

            case 8:
                mSubflowReturnElementConfigMap.remove(elementName);
                tLoadedElementConfigs = getSessionLoadedSubflowReturnElementConfig();
                tLoadedElementConfigs.remove(elementName);
                mSession.setAttribute(LOADED_SUBFLOW_RETURN_CONFIG_SESSION_KEY,
                        tLoadedElementConfigs);
                break;

            case 9:
                mSubflowStartElementConfigMap.remove(elementName);
                tLoadedElementConfigs = getSessionLoadedSubflowStartElementConfig();
                tLoadedElementConfigs.remove(elementName);
                mSession.setAttribute(LOADED_SUBFLOW_START_CONFIG_SESSION_KEY,
                        tLoadedElementConfigs);
                break;

            case 10:
                mSubflowCallElementConfigMap.remove(elementName);
                tLoadedElementConfigs = getSessionLoadedSubflowCallElementConfig();
                tLoadedElementConfigs.remove(elementName);
                mSession.setAttribute(LOADED_SUBFLOW_CALL_CONFIG_SESSION_KEY,
                        tLoadedElementConfigs);
                break;

            case 11:
                mThrowElementConfigMap.remove(elementName);
                tLoadedElementConfigs = getSessionLoadedThrowConfig();
                tLoadedElementConfigs.remove(elementName);
                mSession.setAttribute(LOADED_THROW_CONFIG_SESSION_KEY,	tLoadedElementConfigs);
                break;
        }
    }

    /**
     * Throws when the variable does not exist; the log list is read while holding the data-map
     * lock, not the list's own lock.
     */
    public boolean isLogable(String elementName, String variableName) throws LanrenorException
    {
        String subflowName = getSubflowName();
        String key = subflowName + DATA_SEPARATOR + elementName + DATA_SEPARATOR + variableName;
        HashMap<String, ElementDataStore> elementDataMap = getSessionElementDataMap();
        Vector<String> tElementLog = getSessionLogElementData();

        synchronized (elementDataMap)
        {
            ElementDataStore pub = (ElementDataStore) elementDataMap.get(key);
            if (pub == null)
                throw new LanrenorException(	"The variable " + variableName + " does not exist in element " + elementName);

            return tElementLog.contains(key);

        }
    }

    /**
     * Reports and clears the logged variables of one element in the current subflow; the values
     * stay in the data map, only their log entries are dropped.
     */
    public void logLogData(String element)
    {
        String subflowName = getSubflowName();
        Vector<String> tElementLog = getSessionLogElementData();
        HashMap<String, ElementDataStore> elementDataMap = getSessionElementDataMap();
        Object[] keys = tElementLog.toArray();
        Vector<String> newElementLog = new Vector<String>();
        String theElementKey = subflowName + DATA_SEPARATOR + element + DATA_SEPARATOR;
        int theElementKeyLen = theElementKey.length();
        ArrayList<String> elementDataNames = new ArrayList<String>();
        ArrayList<String> elementDataValues = new ArrayList<String>();
        ArrayList<Integer> elementDataTypes = new ArrayList<Integer>();

        // Partitions the log: keys for this element go to the report lists, all others are kept
        // for the new log list.
        for (int i = 0; i < keys.length; i++)
        {
            String currentKey = (String) keys[i];

            if (currentKey.startsWith(theElementKey))
            {
                String currentVarName = currentKey.substring(theElementKeyLen);

                ElementDataStore store = (ElementDataStore) elementDataMap.get(currentKey);

                elementDataNames.add(currentVarName);
                elementDataValues.add(store.value);
                elementDataTypes.add(Integer.valueOf(store.type));
            }
            else
                newElementLog.add(currentKey);
        }

        // Called even when the element has no logged variables, with empty lists.
        EventFactory.handleElementData(this, element, elementDataNames, elementDataValues, elementDataTypes);

        // Replaces the log attribute with the remaining keys, so each logged variable is reported
        // once per logLogData call.
        mSession.setAttribute(	LOG_ELEMENT_DATA_SESSION_KEY, newElementLog);
    }

    public void setCallResult(String callResult){
        this.callResult = callResult;
        this.mSession.setAttribute(SESSION_KEY, this);
    }

    /**
     * Sets both end fields without re-setting SESSION_KEY, unlike setCallResult.
     */
    public void setHowCallEnded(String howEnd, String callResult)
    {
        this.howEnd = howEnd;
        this.callResult = callResult;
    }

    /**
     * The String form is serialized with the object and returned by getCustomVxmlResponseXMLAPI.
     */
    public void setCustomVxmlResponse(String customVxmlResponse) {
        this.customVxmlResponseXMLAPI = customVxmlResponse;
        this.mSession.setAttribute(SESSION_KEY, this);
    }

    public VMain getCustomVxmlResponse()
    {
        return this.customVxmlResponse;
    }

    public String getCustomVxmlResponseXMLAPI()
    {
        return this.customVxmlResponseXMLAPI;
    }

    public boolean sessionInvalidated()
    {
        return invalidated;
    }

    public boolean sessionInvalidatedToReturn()
    {
        return invalidatedToReturn;
    }

    /**
     * Sum of ports in use and on-hold sessions at this moment; e.g. 12 in use and 3 on hold store
     * 15.
     */
    public void setPortsInUseAtCallStart()
    {
        portsInUse = LicenseManager.getInstance().getPortsInUse() +
                LicenseManager.getInstance().getOnHoldSessions();
        mSession.setAttribute(SESSION_KEY, this);
    }

    public Integer getPortsInUseAtCallStart()
    {
        return portsInUse;
    }

    /**
     * Returns a new list of the flag values, which may contain null from setActionFlag.
     */
    public ArrayList<CallRecord.Flag> getActionFlagList() throws LanrenorException
    {
        HashMap<String, CallRecord.Flag> actionFlags = getSessionActionFlags();
        return new ArrayList<CallRecord.Flag>(actionFlags.values());
    }

    public void settingsToXML( Element aNode, float version )
    {
        mSettings.toXML(aNode, version);
    }

    /**
     * Every registered observer receives each notification, so the session id comparison filters
     * to this call; a null subject is ignored.
     */
    public void update(Observable o, Object subject)
    {
        TimeoutManager.TimeObject info = (TimeoutManager.TimeObject)subject;
        if(info == null)
            return; //unknown time stamp

        if(httpSessionId != null && httpSessionId.equals(info.sessionID)){//timed out stamp found
            // A stamp marked for invalidation stops observing and invalidates the session through
            // Controller.
            if(info.invalidateWhenTriggered){
                TimeoutManager.getInstance().remove(httpSessionId);
                TimeoutManager.getInstance().deleteObserver(this);

                Controller.invalidateSession(mSession);

            }
            else if(mSession.getAttribute("isInEndingState")==null){
                // Integer division to whole minutes; e.g. 300000 ms gives 5 and 90000 ms gives 1.
                // The timeout is reported only when the session has no "isInEndingState"
                // attribute.
                long timeoutInMinutes = info.timeoutInMilliSecs / (60 * 1000);
                StringBuilder sb = new StringBuilder(32);
                sb.append(SESSION_TIMEOUT_ERROR1).append(timeoutInMinutes).append(SESSION_TIMEOUT_ERROR2);
                EventFactory.handleWarning(this, getCurrentElement(), sb.toString());
                EventFactory.handleVXMLSessionTimeout(this, getCurrentElement(), sb.toString());
                // Ends the call with how-ended "app_session_complete" and result "timeout".
                Controller.onEndCall(this, "app_session_complete", "timeout", false);
            }
        }
    }

    /**
     * Writes an arbitrary session attribute, outside the keyed collections above.
     */
    public void setInSession(String name, Object value){
        mSession.setAttribute(name,value);
    }

    public void removeSessionAttribute(String attribute){
        mSession.removeAttribute(attribute);
    }


    /**
     * Deletes every variable and log entry of the current element in the current subflow, matched
     * by key prefix.
     */
    public void removeAllElementData(){
        String subflowName = getSubflowName();
        String tCurrentElement = (String) mSession.getAttribute(CURRENT_ELEMENT_SESSION_KEY);
        String strPrefixKey = subflowName + DATA_SEPARATOR + tCurrentElement + DATA_SEPARATOR;

        HashMap<String, ElementDataStore> elementDataMap = getSessionElementDataMap();

        synchronized (elementDataMap)
        {
            // Removal through the iterator avoids ConcurrentModificationException while scanning
            // the key set.
            Iterator<String> keyIterator = elementDataMap.keySet().iterator();
            while(keyIterator.hasNext()){
                String key = keyIterator.next();
                if(key.startsWith(strPrefixKey))
                    keyIterator.remove();
            }
            mSession.setAttribute(	ELEMENT_DATA_MAP_SESSION_KEY, elementDataMap);
        }

        Vector<String> tElementLog = getSessionLogElementData();

        synchronized (tElementLog)
        {
            Iterator<String> keyLogIterator = tElementLog.iterator();
            while(keyLogIterator.hasNext()){
                String keyLog = keyLogIterator.next();
                if(keyLog.startsWith(strPrefixKey))
                    keyLogIterator.remove();

            }
            mSession.setAttribute(	LOG_ELEMENT_DATA_SESSION_KEY, tElementLog);
        }
    }

    public ApplicationAPI getApplicationAPI() {
        return new ApplicationAPI(this);
    }

    public LoggerAPI getLoggerAPI(String loggerInstanceName) {
        return new LoggerAPI(this, loggerInstanceName);
    }

    /**
     * Marks a logger instance as working on this session; calls on the same name are idempotent
     * because the flags are a set.
     */
    public void setLoggerWorkingFlag(String loggerInstanceName) {
        synchronized (this.loggerWorkingFlag) {
            this.loggerWorkingFlag.add(loggerInstanceName);
        }
    }

    public void unsetLoggerWorkingFlag(String loggerInstanceName) {
        synchronized (this.loggerWorkingFlag) {
            this.loggerWorkingFlag.remove(loggerInstanceName);
        }
    }

    public boolean isLoggerWorkingForThisSession(String loggerInstanceName) {
        synchronized (this.loggerWorkingFlag) {
            return this.loggerWorkingFlag.contains(loggerInstanceName);
        }
    }

    public boolean isCallInsideApplication() {
        return callInsideApplication;
    }

    public void setInsideApplication(boolean insideApp) {
        this.callInsideApplication = insideApp;
    }

    /**
     * Plain flag with no session re-set, so it lives only in this object.
     */
    public void setSessioninEnding(boolean sessioninEnding) {
        this.sessionInEnding = sessioninEnding;
    }

    public boolean isSessionInEnding(){
        return (sessionInEnding);
    }

    /**
     * The per-logger map must exist, since the method synchronizes on it; the constructor creates
     * one for each configured logger.
     */
    public Object getLoggerScratchData(String loggerInstanceName, String variableName) {
        HashMap<String, Object> tScratchMap = getSessionLoggerScratchData(loggerInstanceName);
        synchronized (tScratchMap) {
            return tScratchMap.get(variableName);
        }
    }

    public HashMap<String, Object> getAllLoggerScratchData(String loggerInstanceName) {
        return getSessionLoggerScratchData(loggerInstanceName);
    }

    /**
     * A null value removes the variable instead of storing null.
     */
    public void setLoggerScratchData(String loggerInstanceName, String variableName, Object variableValue) {
        if (variableValue == null)
            removeLoggerScratchData(loggerInstanceName, variableName);
        else {
            HashMap<String, Object> tScratchMap = getSessionLoggerScratchData(loggerInstanceName);
            synchronized (tScratchMap) {
                tScratchMap.put(variableName, variableValue);
                setSessionLoggerScratchData(loggerInstanceName, tScratchMap);
            }
        }
    }

    public void removeLoggerScratchData(String loggerInstanceName, String variableName) {
        HashMap<String, Object> tScratchMap = getSessionLoggerScratchData(loggerInstanceName);
        synchronized (tScratchMap) {
            tScratchMap.remove(variableName);
            setSessionLoggerScratchData(loggerInstanceName, tScratchMap);
        }
    }

    public void removeAllLoggerScratchData(String loggerInstanceName) {
        HashMap<String, Object> tScratchMap = getSessionLoggerScratchData(loggerInstanceName);
        synchronized (tScratchMap) {
            tScratchMap.clear();
            setSessionLoggerScratchData(loggerInstanceName, tScratchMap);
        }
    }

    /**
     * Application loggers come from this application's configuration; global loggers come from the
     * static configuration.
     */
    public ApplicationLoggerBase getLogger(String loggerInstanceName) {
        return LanrenorServerConfiguration.get(this).getLogger(loggerInstanceName);
    }

    public GlobalLoggerBase getGlobalLogger(String loggerInstanceName) {
        return LanrenorServerConfiguration.getGlobalLogger(loggerInstanceName);
    }

    public HashMap<String, ApplicationLoggerBase> getLoggers() {
        return LanrenorServerConfiguration.get(this).getLoggers();
    }

    public HashMap<String, GlobalLoggerBase> getGlobalLoggers() {
        return LanrenorServerConfiguration.getGlobalLoggers();
    }

    /**
     * Copy-on-write for settings: the first customisation replaces the shared application Settings
     * with a clone so other sessions keep their values.
     */
    private void ensureSessionSpecificSettings()
    {
        Settings defaultAppSettings = LanrenorServerConfiguration.get(mSession).getSettings();

        // An identity comparison, so once mSettings is a clone it is never cloned again.
        if(mSettings == defaultAppSettings)
        {
            // session not been customized
            Settings clonedSettings = (Settings)mSettings.clone();
            mSettings = clonedSettings;
        }
    }

    /** Called when this object is serialized. */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        // Writes only non-transient fields; the config maps, session, VMain response and logger
        // flags are left out.
        out.defaultWriteObject();
    }

    /** Recreates the transient config maps and logger flags after deserialization. */
    private void readObject(java.io.ObjectInputStream in)
            throws IOException, ClassNotFoundException
    {
        // mSession and customVxmlResponse stay null and mCurrentThreadID is 0 after this, so
        // setHttpSession and setCurrentThreadID are needed before normal use.
        in.defaultReadObject();

        mVoiceElementConfigMap = new HashMap<String, VoiceElementConfig>();
        mActionElementConfigMap = new HashMap<String, ActionElementConfig>();
        mDecisionElementConfigMap = new HashMap <String, DecisionElementConfig>();
        mWebservicesElementConfigMap =  new HashMap <String, WebservicesElementConfig>(16);
        mThrowElementConfigMap = new HashMap<String, ThrowElementConfig>(16);
        mSubflowReturnElementConfigMap = new HashMap<String, SubflowReturnElementConfig>(16);
        mSubflowStartElementConfigMap = new HashMap<String, SubflowStartElementConfig>(16);
        mSubflowCallElementConfigMap = new HashMap<String, SubflowCallElementConfig>(16);
        loggerWorkingFlag = new HashSet<String>();
    }

    /**
     * Makes the calling thread the owner; isCurrentThreadOwner then fails for any other thread.
     */
    public synchronized void setCurrentThreadID()
    {
        mCurrentThreadID = Thread.currentThread().getId();
    }

    /**
     * Throws MultipleThreadException when called from a thread other than the recorded owner,
     * signalling that the calling thread should stop.
     */
    public synchronized void isCurrentThreadOwner() throws MultipleThreadException
    {
        if(mCurrentThreadID != Thread.currentThread().getId())
            throw new MultipleThreadException(MULTIPLE_THREAD_OWNERS_ERROR);
    }

    /**
     * Session attribute naming the subflow being executed; null means the main flow.
     */
    public String getCurrentSubflow() {
        return (String) mSession.getAttribute(CURRENT_ELEMENT_SUBFLOW_NAME_KEY);
    }
    public void setCurrentSubflow(String subflowName) {
        mSession.setAttribute(CURRENT_ELEMENT_SUBFLOW_NAME_KEY, subflowName);
    }

    /**
     * Turns a null subflow into "", so main-flow keys start with the separator.
     */
    private String getSubflowName() {
        String subflowName = getCurrentSubflow();
        if(subflowName == null) {
            subflowName = "";
        }
        return subflowName;
    }

    public void pushSubflowFrame(SubflowFrame frame) {
        subflowStack.push(frame);
    }

    public SubflowFrame popSubflowFrame() {
        return subflowStack.pop();
    }

    /**
     * Pops frames until pop returns null, taken as an empty stack, then clears the current subflow
     * so keys resolve to the main flow.
     */
    public void gotoMainFlow() {
        SubflowFrame sfFrame;
        do {
            sfFrame = popSubflowFrame();
            if(sfFrame == null) {
                break;
            }
        } while (true);
        // back to the main flow
        setCurrentSubflow(null);
    }

    public SubflowFrame getNextSubflowFrame() {
        return subflowStack.getNextStackFrame();
    }

    /**
     * Records the element's type and name on the current frame; with no current frame, such as in
     * the main flow, nothing is recorded.
     */
    public void addElementToStack(String elementName, ElementBase element) {
        int type = ControllerData.getElementType(element);
        SubflowFrame frame = subflowStack.getCurrentStackFrame();
        if(frame != null) {
            frame.addElement(type, elementName);
        }
    }

    /**
     * Returns null when there is no current frame, so callers must check before iterating.
     */
    public Iterator<ElementFrame> getStackElementIterator() {
        SubflowFrame frame = subflowStack.getCurrentStackFrame();
        if(frame != null) {
            return frame.getElementIterator();
        }
        return null;
    }

    /**
     * Only sets the field; the subflow stack is not changed.
     */
    public void setCurrentSubflowFrame(SubflowFrame subflowFrame) {
        currentFrame = subflowFrame;
    }

    /**
     * Clears before copying, so null leaves no parameters at all.
     */
    public void setSubflowParameters(LinkedHashMap<String, String> paramsIn) {
        parameters.clear();
        if(paramsIn == null) {
            return;
        }
        parameters.putAll(paramsIn);
    }

    /**
     * clone gives a shallow copy in the same insertion order, so callers cannot change the stored
     * map.
     */
    @SuppressWarnings("unchecked")
    public Map<String, String> getSubflowParameters() {
        return (Map<String, String>)parameters.clone();
    }

    /**
     * Same replace-all rule as setSubflowParameters, for the return variables.
     */
    public void setSubflowReturnValues(LinkedHashMap<String, SubflowReturnElementConfig.ReturnVariable> paramsIn) {
        subflowReturn.clear();
        if(paramsIn == null) {
            return;
        }
        subflowReturn.putAll(paramsIn);
    }

    @SuppressWarnings("unchecked")
    public Map<String, SubflowReturnElementConfig.ReturnVariable> getSubflowReturnValues() {
        return (Map<String, SubflowReturnElementConfig.ReturnVariable>)subflowReturn.clone();
    }
}
