package com.lanrenor.server.controller;

import com.lanrenor.core.xml.XmlAccessUtil;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.global.ApplicationEndAPI;
import com.lanrenor.server.global.ApplicationStartAPI;
import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.global.LoggerGlobalAPI;
import com.lanrenor.server.logger.ApplicationLoggerBase;
import com.lanrenor.server.logger.EventFactory;
import com.lanrenor.server.logger.GlobalLoggerBase;
import com.lanrenor.server.proxy.EndApplicationInterface;
import com.lanrenor.server.proxy.StartApplicationInterface;
import com.lanrenor.server.rules.Rule;
import com.lanrenor.server.session.ControllerData;
import com.lanrenor.server.userManagement.UserManagementLoggerAPI;
import com.lanrenor.server.userManagement.UserManagementLoggerFactory;
import com.lanrenor.server.voiceElement.ElementBase;
import com.lanrenor.server.webservices.ServicesConfiguration;
import com.lanrenor.server.xml.CallFlow;
import com.lanrenor.server.xml.ElementConfigException;
import com.lanrenor.server.xml.LanrenorErrorHandler;
import com.lanrenor.server.xml.Settings;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * The configuration of one loaded revision of an application: its settings,
 * its call flows, its class loader, its elements, its loggers and its
 * application data.
 * <p>
 * Deploying an application loads its first revision; updating it loads a new
 * revision that new calls use, while the calls that started on an older
 * revision stay on it until they end. A revision no longer current is
 * retired (its end of application classes run, its loggers destroyed) once
 * its last session has ended.
 * <p>
 * The class also holds the server-wide registry: the current revision of each
 * application, the revision of each session, the global data and the global
 * loggers.
 */
public class LanrenorServerConfiguration {

	/** The name of the session attribute that ties a session to its revision. */
	private static final String SESSION_REFERENCE_KEY = "LANRENOR_SERVER_CONFIGURATION_SESSION";

	/*
	 * The logger classes whose console logging the debugger switches.
	 */
	private static final String ACTIVITY_LOGGER_CLASS = "com.lanrenor.logger.application.activity.ActivityLogger";
	private static final String ERROR_LOGGER_CLASS = "com.lanrenor.logger.application.error.ApplicationErrorLogger";
	private static final String DEBUG_LOGGER_CLASS = "com.lanrenor.logger.application.debug.ApplicationDebugLogger";

	/** Deploy mode of {@link #initialize(String, int)}. */
	private static final int DEPLOY = 1;

	/** The current revision of each application, by application name. */
	private static final Map<String, LanrenorServerConfiguration> currentConfigurations =
		Collections.synchronizedMap(new HashMap<String, LanrenorServerConfiguration>());

	/** The revision each session uses, by session id. */
	private static final Map<String, LanrenorServerConfiguration> sessionConfigurations =
		Collections.synchronizedMap(new HashMap<String, LanrenorServerConfiguration>());

	/** Every revision not yet retired, current or not. */
	private static final List<LanrenorServerConfiguration> revisions =
		Collections.synchronizedList(new ArrayList<LanrenorServerConfiguration>());

	/** The data shared by all applications. */
	private static final Map<String, Object> globalData =
		Collections.synchronizedMap(new HashMap<String, Object>());

	/** The global loggers, by logger instance name. */
	private static HashMap<String, GlobalLoggerBase> globalLoggers = new LinkedHashMap<String, GlobalLoggerBase>();

	/** The class loader of the common classes, parent of every application class loader. */
	private static ClassLoader commonClassLoader = null;

	/** False when the common class loader must be created again (after the common classes changed). */
	private static boolean commonClassLoaderCurrent = false;

	/** The class loader of the logger classes. */
	private static ClassLoader loggerClassLoader = null;

	/** The name of the application. */
	private final String appName;

	/** The settings of the application, shared by the calls until they change them. */
	private final Settings settings;

	/** The main call flow, owning the subflows. */
	private final CallFlow callFlow;

	/** The class loader of the application's own classes. */
	private ClassLoader classLoader;

	/**
	 * The elements of each call flow: subflow name ("" for the main flow) ->
	 * element class name -> the one instance of that class in that flow.
	 */
	private HashMap<String, HashMap<String, ElementBase>> elements;

	/** The application loggers, by logger instance name. */
	private final HashMap<String, ApplicationLoggerBase> loggers = new LinkedHashMap<String, ApplicationLoggerBase>();

	/** The application data. */
	private final Map<String, Object> applicationData = Collections.synchronizedMap(new HashMap<String, Object>());

	/** Counts the sessions using this revision. */
	private final InstanceCounter instanceCounter = new InstanceCounter();

	/** Counts the sessions of this revision whose call has not ended. */
	private final ActiveSessionCounter activeSessionCounter = new ActiveSessionCounter();

	/** The ids of the sessions using this revision. */
	private final Set<String> sessionIds = new HashSet<String>();

	/** True once the revision has been retired. */
	private boolean retired = false;

	/** The number of events queued for this revision's loggers and not yet logged. */
	private int loggerEvents = 0;

	private final Object loggerEventsLock = new Object();

	/** The id of the application in the user management database, null without user management. */
	private Integer appId = null;

	/** The web service configurations already read, by subflow and element name. */
	private final HashMap<String, ServicesConfiguration> webservicesConfigurations = new HashMap<String, ServicesConfiguration>();

	/** The XML decision rules already read, by subflow and element name. */
	private final HashMap<String, Rule> cachedRules = new HashMap<String, Rule>();

	/**
	 * Loads a revision of an application: its settings and call flows, its class
	 * loader, its elements and, if its settings ask for it, its user management
	 * tables.
	 * 
	 * @param applicationName the name of the application
	 * @exception LanrenorException if the application cannot be loaded
	 */
	private LanrenorServerConfiguration(String applicationName) throws LanrenorException {
		appName = applicationName;
		settings = new Settings(appName, new LanrenorErrorHandler(appName));
		callFlow = new CallFlow(appName, new LanrenorErrorHandler(appName));
		// The class loader has to exist before loadElements, which reads the field to load the
		// element classes.
		classLoader = createApplicationClassLoader();
		elements = loadElements();

		// User management is set up only when the settings give both a database and a JNDI name.
		if (settings.getUserManagementDB() != null && settings.getUserManagementJNDI() != null) {
			try {
				UserManagementLoggerFactory.createDbTables(this);
				int id = UserManagementLoggerAPI.addApplication(this);
				// When addApplication returns -1, the id is looked up with getApplication.
				if (id == -1) {
					id = UserManagementLoggerAPI.getApplication(this);
				}
				appId = Integer.valueOf(id);
			} catch (LanrenorException e) {
				// Tables made before the failure are cleaned up, then the load fails.
				UserManagementLoggerFactory.cleanUp(this);
				throw e;
			}
		}
	}

	/*---------------------------------------------------
	 * LOADING, UPDATING AND RELEASING
	 *---------------------------------------------------*/

	/**
	 * Loads every application found under the applications folder and the
	 * global loggers, at start up. Each application loaded is reported to
	 * {@link Admin#initializeApp(String, boolean)}; an application that fails to
	 * load is written to the start up error log and the others still load.
	 */
	public static void initializeAll() {
		// The global loggers are started first, so they already exist while the applications load.
		startGlobalLoggers();

		Iterator<String> it = DirectoryStructure.getInstance().getAllAppNames().iterator();
		while (it.hasNext()) {
			String appName = it.next();
			try {
				boolean withErrors = initialize(appName, DEPLOY);
				try {
					// initialize has already made the revision current, so a failed report
					// releases it again before the error is logged.
					Admin.initializeApp(appName, withErrors);
				} catch (LanrenorException e) {
					destroy(appName);
					throw e;
				}
			} catch (Throwable t) {
				StartUpErrorLog.logStartUpError(t, "The application '" + appName
						+ "' could not be loaded. The error was: " + t.getMessage(), false);
			}
		}
	}

	/**
	 * Loads a new revision of an application and makes it the one new calls
	 * use. On an update, the calls using the previous revision stay on it; the
	 * previous revision is retired when its last session ends (at once if it has
	 * none).
	 * 
	 * @param appName the name of the application
	 * @param mode 1 to deploy the application, 0 to update it
	 * @return true if the application was loaded but with errors (a logger that
	 *         could not be started, a start of application class that failed
	 *         without cancelling the deployment)
	 * @exception LanrenorException if the application could not be loaded or a
	 *            start of application class cancelled it; the previous
	 *            revision, if any, stays in use
	 */
	public static synchronized boolean initialize(String appName, int mode) throws LanrenorException {
		// If the constructor throws, nothing is registered yet and the previous revision stays
		// current.
		LanrenorServerConfiguration config = new LanrenorServerConfiguration(appName);
		String action = mode == DEPLOY ? "deploying" : "updating";
		// The loggers start before the revision is current; their API is handed this revision
		// directly.
		boolean withErrors = config.startLoggers(action);

		// The revision is made current before the start classes run so that their API reaches it
		// by name. New calls that arrive meanwhile already get this revision.
		LanrenorServerConfiguration oldConfig = currentConfigurations.put(appName, config);
		try {
			if (config.runOnStartAppClasses(action)) {
				withErrors = true;
			}
		} catch (LanrenorException e) {
			// a start of application class cancelled: the previous revision, if any, stays in use
			if (oldConfig != null) {
				currentConfigurations.put(appName, oldConfig);
			} else {
				currentConfigurations.remove(appName);
			}
			// The cancelled revision was never added to revisions and no session uses it, so only
			// its loggers and user management tables need undoing. Its end of application classes
			// do not run.
			config.destroyLoggers();
			UserManagementLoggerFactory.cleanUp(config);
			throw e;
		}
		// Only a revision whose start classes succeeded is counted among the revisions.
		revisions.add(config);
		if (oldConfig != null) {
			// The old revision is retired at once when no session uses it; otherwise its last
			// session retires it.
			oldConfig.retireIfUnused();
		}
		return withErrors;
	}

	/**
	 * Releases an application: new calls no longer find it. Its revisions are
	 * retired as soon as no session uses them.
	 * 
	 * @param appName the name of the application
	 */
	public static synchronized void destroy(String appName) {
		// Once the revision is no longer current, getActive is false for it, so retireIfUnused or
		// its last session's end can retire it.
		LanrenorServerConfiguration config = currentConfigurations.remove(appName);
		if (config != null) {
			config.retireIfUnused();
		}
	}

	/**
	 * Makes the next application class loader built use a new class loader for
	 * the common classes, so that changed common classes are picked up by
	 * {@link #updateCommonClasses()}.
	 */
	public static synchronized void resetCommonClassLoaderFlag() {
		// Revisions already loaded keep their class loaders until updateCommonClasses is called on
		// each of them.
		commonClassLoaderCurrent = false;
	}

	/**
	 * Rebuilds the class loader of this revision over the current common
	 * classes, and creates and initializes its elements again with it.
	 * 
	 * @exception LanrenorException if an element class cannot be loaded or initialized
	 */
	public synchronized void updateCommonClasses() throws LanrenorException {
		// The loader is replaced first because loadElements loads the element classes through the
		// field.
		classLoader = createApplicationClassLoader();
		elements = loadElements();
	}

	/*---------------------------------------------------
	 * LOOKUPS
	 *---------------------------------------------------*/

	/**
	 * @param appName the name of an application
	 * @return the revision of the application that new calls use, null if the application is not loaded
	 */
	public static LanrenorServerConfiguration get(String appName) {
		return currentConfigurations.get(appName);
	}

	/**
	 * @param session the HTTP session of a call
	 * @return the revision the call uses; for a session not yet tied to a
	 *         revision, the current revision of the application of its call
	 */
	public static LanrenorServerConfiguration get(HttpSession session) {
		// A session that is not yet tied to a revision, or whose call data is missing, falls back
		// to the current revision, or to null.
		LanrenorServerConfiguration config = sessionConfigurations.get(session.getId());
		if (config == null) {
			ControllerData contData = ControllerData.get(session);
			if (contData != null) {
				config = currentConfigurations.get(contData.getApplicationName());
			}
		}
		return config;
	}

	/**
	 * @param contData the data of a call
	 * @return the revision the call uses; for a call not yet tied to a
	 *         revision, the current revision of its application
	 */
	public static LanrenorServerConfiguration get(ControllerData contData) {
		LanrenorServerConfiguration config = sessionConfigurations.get(contData.getHttpSessionId());
		if (config == null) {
			config = currentConfigurations.get(contData.getApplicationName());
		}
		return config;
	}

	/**
	 * @param sessionId the id of an HTTP session
	 * @return the revision the session uses, null if it is tied to none
	 */
	public static LanrenorServerConfiguration getBySessionId(String sessionId) {
		return sessionConfigurations.get(sessionId);
	}

	/**
	 * @return the current revision of every loaded application
	 */
	public static List<LanrenorServerConfiguration> getAllAppHandles() {
		// Copying iterates the map, and iterating a synchronized map requires holding its lock.
		synchronized (currentConfigurations) {
			return new ArrayList<LanrenorServerConfiguration>(currentConfigurations.values());
		}
	}

	/**
	 * @param appName the name of an application
	 * @return the number of sessions whose call is still going on, over every
	 *         revision of the application
	 */
	public static int getActiveCallerCountForAllRevisions(String appName) {
		int count = 0;
		// The list lock is held while iterating, as a synchronized list requires.
		synchronized (revisions) {
			for (LanrenorServerConfiguration config : revisions) {
				if (config.appName.equals(appName)) {
					count += config.activeSessionCounter.getActiveSessionCount();
				}
			}
		}
		return count;
	}

	/**
	 * @return true if this is the revision of its application that new calls use
	 */
	public boolean getActive() {
		// This is an identity check, so it turns false as soon as a newer revision replaces this
		// one or the application is destroyed.
		return currentConfigurations.get(appName) == this;
	}

	/*---------------------------------------------------
	 * SESSIONS
	 *---------------------------------------------------*/

	/**
	 * Ties a session to this revision: the session keeps using it until it
	 * ends, and counts in its {@link InstanceCounter}.
	 * 
	 * @param session the HTTP session of a call
	 */
	public void setInSession(HttpSession session) {
		String sessionId = session.getId();
		session.setAttribute(InstanceCounter.KEY, instanceCounter);
		// The session is added to this revision's set before it is mapped to it, so once the
		// mapping exists this revision cannot be retired as unused.
		synchronized (this) {
			sessionIds.add(sessionId);
		}
		LanrenorServerConfiguration previous = sessionConfigurations.put(sessionId, this);
		// A session moved from another revision is removed from that revision, which may retire
		// it.
		if (previous != null && previous != this) {
			previous.removeSession(sessionId);
		}
		// The reference is bound only once per session. Replacing it would call valueUnbound on
		// the old one and remove the mapping just made.
		if (session.getAttribute(SESSION_REFERENCE_KEY) == null) {
			session.setAttribute(SESSION_REFERENCE_KEY, new SessionReference());
		}
	}

	/**
	 * Counts a session among the active callers of this revision until the
	 * {@link ActiveSessionCounter} is removed from it (the call ends) or the
	 * session ends.
	 * 
	 * @param session the HTTP session of a call
	 */
	public void addActiveSession(HttpSession session) {
		session.setAttribute(ActiveSessionCounter.KEY, activeSessionCounter);
	}

	/**
	 * @return the counter of the sessions using this revision
	 */
	public InstanceCounter getInstanceCounter() {
		return instanceCounter;
	}

	/*
	 * Forgets a session that no longer uses this revision, and retires the
	 * revision if it was its last session and the revision is no longer current.
	 */
	private void removeSession(String sessionId) {
		// sessionIds is a plain HashSet guarded by this revision's lock.
		synchronized (this) {
			sessionIds.remove(sessionId);
		}
		// Retirement is checked outside the lock, because retiring runs user classes and waits on
		// the loggers.
		retireIfUnused();
	}

	/*
	 * Retires this revision if it is not current and no session uses it.
	 */
	private void retireIfUnused() {
		synchronized (this) {
			// The check and the flag are set under one lock, so only one caller goes on to retire
			// the revision.
			if (retired || !sessionIds.isEmpty() || getActive()) {
				return;
			}
			retired = true;
		}
		// Removed first so the revision no longer counts in getActiveCallerCountForAllRevisions.
		revisions.remove(this);
		// The end of application classes run while the loggers still exist. Pending events are
		// drained before the loggers are destroyed.
		runOnEndAppClasses();
		waitForLoggerEvents();
		destroyLoggers();
		UserManagementLoggerFactory.cleanUp(this);
	}

	/**
	 * Bound in each session tied to a revision; when the session ends, the
	 * session is forgotten and its revision retired if it is no longer needed.
	 */
	private static class SessionReference implements HttpSessionBindingListener, Serializable {

		private static final long serialVersionUID = 1L;

		public void valueBound(HttpSessionBindingEvent aEvent) {
		}

		public void valueUnbound(HttpSessionBindingEvent aEvent) {
			// An instance bound under any other attribute name is ignored.
			if (!SESSION_REFERENCE_KEY.equals(aEvent.getName())) {
				return;
			}
			String sessionId = aEvent.getSession().getId();
			// The mapping is removed, so a second unbinding of the same session finds nothing and
			// does no work.
			LanrenorServerConfiguration config = sessionConfigurations.remove(sessionId);
			if (config != null) {
				config.removeSession(sessionId);
			}
		}
	}

	/*---------------------------------------------------
	 * SETTINGS, CALL FLOWS, CLASSES
	 *---------------------------------------------------*/

	/**
	 * @return the name of the application
	 */
	public String getAppName() {
		return appName;
	}

	/**
	 * @return the id of the application in the user management database, null
	 *         if the application has no user management
	 */
	public Integer getAppId() {
		return appId;
	}

	/**
	 * @return the settings of the application, as loaded
	 */
	public Settings getSettings() {
		return settings;
	}

	/**
	 * @param subflowName the name of a subflow, null or "" for the main flow
	 * @return the call flow, null if there is no such subflow
	 */
	public CallFlow getCallFlow(String subflowName) {
		if (subflowName == null || subflowName.length() == 0) {
			return callFlow;
		}
		return callFlow.getSubflow(subflowName);
	}

	/**
	 * Gives the element that runs an element of a call flow.
	 * 
	 * @param subflowName the subflow of the element, null or "" for the main flow
	 * @param elementName the name of the element
	 * @return the one instance of the element's class in that flow
	 * @exception LanrenorException if the flow has no such element
	 */
	public ElementBase getElement(String subflowName, String elementName) throws LanrenorException {
		// A null subflow and "" both mean the main flow, which is stored under "".
		String flowName = subflowName == null ? "" : subflowName;
		String className = getCallFlow(flowName).getElementClass(elementName);
		if (className == null) {
			throw new LanrenorException("The call flow has no element named \"" + elementName + "\".");
		}
		// Elements are stored by class name, so all elements of a flow that share a class share
		// one instance.
		return elements.get(flowName).get(className);
	}

	/**
	 * @return the class loader of the application's classes
	 *         (<code>java/application</code> and <code>java/util</code>), whose
	 *         parent loads the common classes
	 */
	public ClassLoader getClassLoader() {
		return classLoader;
	}

	/**
	 * Gives the configuration of a web service element, read once.
	 * 
	 * @param subflowName the subflow of the element, null or "" for the main flow
	 * @param elementName the name of the element
	 * @return the configuration
	 * @exception LanrenorException if the configuration cannot be read
	 * @exception ElementConfigException if the configuration is not valid
	 */
	public ServicesConfiguration getWebservicesConfguration(String subflowName, String elementName)
			throws LanrenorException, ElementConfigException {
		String key = cacheKey(subflowName, elementName);
		// The lock is held during the read, so a configuration is read only once, but reads for
		// other elements wait. A read that throws is not cached and is tried again on the next
		// call.
		synchronized (webservicesConfigurations) {
			ServicesConfiguration config = webservicesConfigurations.get(key);
			if (config == null) {
				String directory = DirectoryStructure.getInstance().getElementConfigDirectory(appName);
				if (subflowName != null && subflowName.length() > 0) {
					directory += subflowName + File.separator;
				}
				config = new ServicesConfiguration(directory, elementName);
				webservicesConfigurations.put(key, config);
			}
			return config;
		}
	}

	/**
	 * Gives the rule of an XML decision element, read once from its file
	 * (<code>data/misc/[subflow/]element.xml</code>, validated against its DTD).
	 * 
	 * @param subflowName the subflow of the element, null or "" for the main flow
	 * @param elementName the name of the element
	 * @return the rule
	 * @exception LanrenorException if the rule file cannot be read, breaks its DTD or is not a valid rule
	 */
	public Rule getCachedRule(String subflowName, String elementName) throws LanrenorException {
		String key = cacheKey(subflowName, elementName);
		// As with the web service configurations, a rule file that fails is not cached and is read
		// again on the next call.
		synchronized (cachedRules) {
			Rule rule = cachedRules.get(key);
			if (rule == null) {
				String file = DirectoryStructure.getInstance().getDataMiscDirectory(appName);
				if (subflowName != null && subflowName.length() > 0) {
					file += subflowName + File.separator;
				}
				file += elementName + ".xml";
				LanrenorErrorHandler handler = new LanrenorErrorHandler(appName);
				handler.resetFilePath(file);
				Document doc = null;
				try {
					doc = XmlAccessUtil.getDocument(new File(file), handler);
				} catch (SAXException e) {
					throw new LanrenorException("There was a problem parsing the XML decision file " + file
							+ ". The error was: " + e.getMessage(), e);
				} catch (ParserConfigurationException e) {
					throw new LanrenorException("There was a problem parsing the XML decision file " + file
							+ ". The error was: " + e.getMessage(), e);
				} catch (IOException e) {
					throw new LanrenorException("There was a problem finding or opening the XML decision file "
							+ file + ". The error was: " + e.getMessage(), e);
				}
				// The parse does not throw DTD errors; they are collected by the handler and
				// checked here.
				if (handler.foundError()) {
					throw new LanrenorException(handler.getErrorMsg(), false);
				}
				try {
					rule = new Rule(doc.getDocumentElement(), elementName);
				} catch (LanrenorException e) {
					throw new LanrenorException("The XML decision file " + file + " is not valid: "
							+ e.getMessage(), e);
				}
				cachedRules.put(key, rule);
			}
			return rule;
		}
	}

	private static String cacheKey(String subflowName, String elementName) {
		// A null subflow and "" give the same key. For example, (null, "Start") gives "/Start" and
		// ("sub", "Start") gives "sub/Start" where the separator is "/".
		return (subflowName == null ? "" : subflowName) + File.separator + elementName;
	}

	/*
	 * The class loader of the application: java/application and java/util
	 * (each with its classes folder and the jars of its lib folder), over the
	 * common class loader.
	 */
	private ClassLoader createApplicationClassLoader() throws LanrenorException {
		DirectoryStructure ds = DirectoryStructure.getInstance();
		ArrayList<URL> urls = new ArrayList<URL>();
		// java/application comes before java/util in the URLs, but URLClassLoader asks its parent
		// first, so common classes of the same name win over both.
		addClassFolders(urls, new File(ds.getApplicationJavaAppDirectory(appName), "classes"),
				new File(ds.getApplicationJavaAppDirectory(appName), "lib"));
		addClassFolders(urls, new File(ds.getApplicationJavaUtilDirectory(appName), "classes"),
				new File(ds.getApplicationJavaUtilDirectory(appName), "lib"));
		return new URLClassLoader(urls.toArray(new URL[urls.size()]), getCommonClassLoader());
	}

	/*
	 * The class loader of the home's common folder (classes and lib), created
	 * again after resetCommonClassLoaderFlag().
	 */
	private static synchronized ClassLoader getCommonClassLoader() throws LanrenorException {
		// The loader is rebuilt lazily at the next call after a reset. Revisions built earlier
		// keep the old one.
		if (commonClassLoader == null || !commonClassLoaderCurrent) {
			String common = DirectoryStructure.getInstance().getCommonDirectory();
			ArrayList<URL> urls = new ArrayList<URL>();
			addClassFolders(urls, new File(common, "classes"), new File(common, "lib"));
			commonClassLoader = new URLClassLoader(urls.toArray(new URL[urls.size()]),
					LanrenorServerConfiguration.class.getClassLoader());
			commonClassLoaderCurrent = true;
		}
		return commonClassLoader;
	}

	/*
	 * The class loader of the home's loggers folder (classes and lib).
	 */
	private static synchronized ClassLoader getLoggerClassLoader() throws LanrenorException {
		// The loader is built once and shared by application and global loggers. Its parent is the
		// server's loader, so logger classes see neither common nor application classes.
		if (loggerClassLoader == null) {
			DirectoryStructure ds = DirectoryStructure.getInstance();
			ArrayList<URL> urls = new ArrayList<URL>();
			addClassFolders(urls, new File(ds.getLoggerClassesDirectory()), new File(ds.getLoggerLibDirectory()));
			loggerClassLoader = new URLClassLoader(urls.toArray(new URL[urls.size()]),
					LanrenorServerConfiguration.class.getClassLoader());
		}
		return loggerClassLoader;
	}

	/*
	 * Adds a folder of class files and the jar files of a lib folder.
	 */
	private static void addClassFolders(List<URL> urls, File classes, File lib) throws LanrenorException {
		try {
			if (classes.isDirectory()) {
				urls.add(classes.toURI().toURL());
			}
			// listFiles returns null when lib is missing or not a folder. Its order is not
			// defined, so the order of the jars depends on the file system.
			File[] jars = lib.listFiles();
			if (jars != null) {
				for (int i = 0; i < jars.length; i++) {
					// The file name is lowercased so that ".JAR" and ".ZIP" also match.
					String name = jars[i].getName().toLowerCase();
					if (jars[i].isFile() && (name.endsWith(".jar") || name.endsWith(".zip"))) {
						urls.add(jars[i].toURI().toURL());
					}
				}
			}
		} catch (MalformedURLException e) {
			throw new LanrenorException("The class folder " + classes + " cannot be used: " + e.getMessage(), e);
		}
	}

	/*
	 * Creates each element class of each call flow once, with the application
	 * class loader, and initializes it with its call flow.
	 */
	private HashMap<String, HashMap<String, ElementBase>> loadElements() throws LanrenorException {
		HashMap<String, HashMap<String, ElementBase>> loaded = new HashMap<String, HashMap<String, ElementBase>>();
		// The main flow's subflow name is "", which is the key getElement uses for it.
		loaded.put(callFlow.getSubflowName(), loadElements(callFlow));
		for (CallFlow subflow : callFlow.getSubflows().values()) {
			loaded.put(subflow.getSubflowName(), loadElements(subflow));
		}
		return loaded;
	}

	private HashMap<String, ElementBase> loadElements(CallFlow flow) throws LanrenorException {
		String where = flow.getSubflowName().length() == 0 ? "the main call flow"
				: "the subflow '" + flow.getSubflowName() + "'";
		HashMap<String, ElementBase> flowElements = new LinkedHashMap<String, ElementBase>();
		for (String elementName : flow.getElementNames()) {
			String className = flow.getElementClass(elementName);
			// Each class is created once per flow and initialized with that flow. Errors name the
			// first element that uses the class.
			if (flowElements.containsKey(className)) {
				continue;
			}

			Object instance = null;
			try {
				// Static initializers run under the application loader. Any failure, including a
				// linkage error, an initializer error or the lack of a usable no-argument
				// constructor, is caught below.
				instance = Class.forName(className, true, classLoader).getDeclaredConstructor().newInstance();
			} catch (ClassNotFoundException e) {
				throw new LanrenorException("The class '" + className + "' of the element '" + elementName
						+ "' in " + where + " of the application '" + appName + "' could not be found.", e);
			} catch (Throwable t) {
				throw new LanrenorException("The class '" + className + "' of the element '" + elementName
						+ "' in " + where + " of the application '" + appName
						+ "' could not be instantiated. The error was: " + t.getClass().getName() + ": "
						+ t.getMessage(), t);
			}
			if (!(instance instanceof ElementBase)) {
				throw new LanrenorException("The class '" + className + "' of the element '" + elementName
						+ "' in " + where + " of the application '" + appName + "' is not an element.");
			}

			ElementBase element = (ElementBase) instance;
			element.init(flow, DirectoryStructure.getInstance(), appName, new LanrenorErrorHandler(appName),
					settings.getDocLanguage());
			flowElements.put(className, element);
		}
		return flowElements;
	}

	/*---------------------------------------------------
	 * START AND END OF APPLICATION
	 *---------------------------------------------------*/

	/*
	 * Runs the start of application classes of the settings in their order,
	 * this revision being already current so that their API reaches it. A class
	 * that fails is reported; when the settings say that its error cancels the
	 * deployment, the failure is thrown and the classes after it do not run.
	 * 
	 * @return true if a class failed without cancelling the deployment
	 */
	private boolean runOnStartAppClasses(String action) throws LanrenorException {
		boolean withErrors = false;
		String[] classes = settings.getOnStartAppClasses();
		boolean[] errorCancelsDeploy = settings.getOnStartAppErrorCancelsDeploy();
		// errorCancelsDeploy is indexed in step with classes.
		for (int i = 0; i < classes.length; i++) {
			try {
				// A class that does not implement the interface fails with ClassCastException and
				// is handled like any other failure.
				StartApplicationInterface startApp = (StartApplicationInterface) Class
						.forName(classes[i], true, classLoader).getDeclaredConstructor().newInstance();
				startApp.onStartApplication(new ApplicationStartAPI(appName));
			} catch (Throwable t) {
				String message = "The start of application class '" + classes[i] + "' of the application '"
						+ appName + "' failed while " + action + " the application. The error was: "
						+ t.getClass().getName() + ": " + t.getMessage();
				// The failure is reported before the check, so it is reported whether or not it
				// cancels the deployment.
				EventFactory.handleGlobalSystemError(message, t);
				if (errorCancelsDeploy[i]) {
					throw new LanrenorException(message, t);
				}
				withErrors = true;
			}
		}
		return withErrors;
	}

	/*
	 * Runs the end of application classes of the settings in their order. A
	 * class that fails is reported and the others still run.
	 */
	private void runOnEndAppClasses() {
		String[] classes = settings.getOnEndAppClasses();
		for (int i = 0; i < classes.length; i++) {
			try {
				EndApplicationInterface endApp = (EndApplicationInterface) Class
						.forName(classes[i], true, classLoader).getDeclaredConstructor().newInstance();
				// The API is given this revision, because by now get(appName) gives a newer
				// revision or none.
				endApp.onEndApplication(new ApplicationEndAPI(this));
			} catch (Throwable t) {
				EventFactory.handleGlobalSystemError("The end of application class '" + classes[i]
						+ "' of the application '" + appName + "' failed. The error was: "
						+ t.getClass().getName() + ": " + t.getMessage(), t);
			}
		}
	}

	/*---------------------------------------------------
	 * LOGGERS
	 *---------------------------------------------------*/

	/*
	 * Creates and initializes the loggers the settings name, each with its
	 * configuration file from data/application. A logger that cannot be
	 * started is reported and left out.
	 * 
	 * @return true if a logger could not be started
	 */
	private boolean startLoggers(String action) {
		boolean withErrors = false;
		String dataDirectory = DirectoryStructure.getInstance().getApplicationDataAppDirectory(appName);
		for (Map.Entry<String, String> entry : settings.getLoggerClasses().entrySet()) {
			String name = entry.getKey();
			try {
				ApplicationLoggerBase logger = (ApplicationLoggerBase) Class
						.forName(entry.getValue(), true, getLoggerClassLoader()).getDeclaredConstructor()
						.newInstance();
				String configuration = settings.getLoggerConfiguration(name);
				// When there is no configuration, the logger gets a null file.
				File configurationFile = configuration == null ? null : new File(dataDirectory, configuration);
				logger.init(name, settings.getLoggerEnforceCallEventOrder(name), configurationFile, appName,
						new LoggerApplicationAPI(this, name));
				// Only a logger whose init succeeded is added, so a failed logger is never
				// destroyed later.
				loggers.put(name, logger);
			} catch (Throwable t) {
				withErrors = true;
				EventFactory.handleGlobalSystemError("The logger '" + name + "' (class " + entry.getValue()
						+ ") of the application '" + appName + "' could not be started while " + action
						+ " the application and is not used. The error was: " + t.getClass().getName() + ": "
						+ t.getMessage(), t);
			}
		}
		return withErrors;
	}

	/*
	 * Destroys the application loggers.
	 */
	private void destroyLoggers() {
		for (Map.Entry<String, ApplicationLoggerBase> entry : loggers.entrySet()) {
			try {
				// Each logger is destroyed on its own, so one failure does not stop the others.
				entry.getValue().destroy(new LoggerApplicationAPI(this, entry.getKey()));
			} catch (Throwable t) {
				EventFactory.handleGlobalSystemError("The logger '" + entry.getKey() + "' of the application '"
						+ appName + "' failed while being destroyed. The error was: " + t.getClass().getName()
						+ ": " + t.getMessage(), t);
			}
		}
	}

	/*
	 * Creates and initializes the global loggers of the global configuration,
	 * each with its configuration file from conf. A logger that cannot be
	 * started is written to the start up error log and left out.
	 */
	private static void startGlobalLoggers() {
		DirectoryStructure ds = DirectoryStructure.getInstance();
		HashMap<String, GlobalLoggerBase> started = new LinkedHashMap<String, GlobalLoggerBase>();
		// This reads the maps filled by GlobalConfigLoader.setGlobalConfiguration; before that
		// call they are empty and no global logger starts.
		for (Map.Entry<String, String> entry : GlobalConfigLoader.globalLoggerClasses.entrySet()) {
			String name = entry.getKey();
			try {
				GlobalLoggerBase logger = (GlobalLoggerBase) Class
						.forName(entry.getValue(), true, getLoggerClassLoader()).getDeclaredConstructor()
						.newInstance();
				String configuration = GlobalConfigLoader.globalLoggerConfigurations.get(name);
				File configurationFile = configuration == null ? null
						: new File(ds.getGlobalConfigPath(), configuration);
				logger.init(name, configurationFile, new LoggerGlobalAPI(name));
				started.put(name, logger);
			} catch (Throwable t) {
				StartUpErrorLog.logStartUpError(t, "The global logger '" + name + "' (class " + entry.getValue()
						+ ") could not be started and is not used. The error was: " + t.getClass().getName()
						+ ": " + t.getMessage(), false);
			}
		}
		// The map is swapped in whole, so readers see either the old set or the new one.
		globalLoggers = started;
	}

	/**
	 * @param loggerInstanceName the name of an application logger
	 * @return the logger, null if this revision has none of that name
	 */
	public ApplicationLoggerBase getLogger(String loggerInstanceName) {
		return loggers.get(loggerInstanceName);
	}

	/**
	 * @return the application loggers, by logger instance name
	 */
	public HashMap<String, ApplicationLoggerBase> getLoggers() {
		return loggers;
	}

	/**
	 * @param loggerInstanceName the name of a global logger
	 * @return the logger, null if there is none of that name
	 */
	public static GlobalLoggerBase getGlobalLogger(String loggerInstanceName) {
		return globalLoggers.get(loggerInstanceName);
	}

	/**
	 * @return the global loggers, by logger instance name
	 */
	public static HashMap<String, GlobalLoggerBase> getGlobalLoggers() {
		return globalLoggers;
	}

	/**
	 * Switches the console logging of the activity, error and debug loggers of
	 * this revision, as the debugger asks.
	 * 
	 * @param activity console logging of the activity logger
	 * @param error console logging of the error logger
	 * @param debug console logging of the debug logger
	 */
	public void updateLoggerConfig(Boolean activity, Boolean error, Boolean debug) {
		for (ApplicationLoggerBase logger : loggers.values()) {
			// Loggers are matched by class name, since their classes come from the logger loader.
			// Only these exact classes are switched, not their subclasses.
			String className = logger.getClass().getName();
			if (ACTIVITY_LOGGER_CLASS.equals(className)) {
				logger.setConsoleLoggingEnabled(activity.booleanValue());
			} else if (ERROR_LOGGER_CLASS.equals(className)) {
				logger.setConsoleLoggingEnabled(error.booleanValue());
			} else if (DEBUG_LOGGER_CLASS.equals(className)) {
				logger.setConsoleLoggingEnabled(debug.booleanValue());
			}
		}
	}

	/**
	 * Counts an event queued for one of this revision's loggers.
	 */
	public void incrementLoggerEvents() {
		synchronized (loggerEventsLock) {
			// Every increment must be matched by a decrement, or waitForLoggerEvents blocks the
			// retirement of this revision.
			loggerEvents++;
		}
	}

	/**
	 * Counts an event of this revision's loggers as logged.
	 */
	public void decrementLoggerEvents() {
		synchronized (loggerEventsLock) {
			loggerEvents--;
			// notifyAll wakes a retirement waiting in waitForLoggerEvents.
			loggerEventsLock.notifyAll();
		}
	}

	/*
	 * Waits until every event queued for this revision's loggers has been logged.
	 */
	private void waitForLoggerEvents() {
		synchronized (loggerEventsLock) {
			// The count is checked again after each wake-up, which also covers spurious wake-ups.
			while (loggerEvents > 0) {
				try {
					loggerEventsLock.wait();
				} catch (InterruptedException e) {
					// On interrupt the flag is restored and the wait stops, so the loggers may be
					// destroyed with events still queued.
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	/*---------------------------------------------------
	 * APPLICATION AND GLOBAL DATA
	 *---------------------------------------------------*/

	/**
	 * @param name the name of application data
	 * @return its value, null if there is none
	 */
	public Object getApplicationData(String name) {
		return applicationData.get(name);
	}

	/**
	 * @return the names of the application data
	 */
	public String[] getApplicationDataNames() {
		synchronized (applicationData) {
			// The lock keeps the size and the copied keys consistent with each other.
			return applicationData.keySet().toArray(new String[applicationData.size()]);
		}
	}

	/**
	 * @param name the name of application data
	 * @param value its value
	 */
	public void setApplicationData(String name, Object value) {
		applicationData.put(name, value);
	}

	/**
	 * @param name the name of application data to remove
	 */
	public void removeApplicationData(String name) {
		applicationData.remove(name);
	}

	/**
	 * Removes all the application data.
	 */
	public void removeAllApplicationData() {
		applicationData.clear();
	}

	/**
	 * @param name the name of global data
	 * @return its value, null if there is none
	 */
	public static Object getGlobalData(String name) {
		return globalData.get(name);
	}

	/**
	 * @return the names of the global data
	 */
	public static String[] getGlobalDataNames() {
		synchronized (globalData) {
			return globalData.keySet().toArray(new String[globalData.size()]);
		}
	}

	/**
	 * @param name the name of global data
	 * @param value its value
	 */
	public static void setGlobalData(String name, Object value) {
		globalData.put(name, value);
	}

	/**
	 * @param name the name of global data to remove
	 */
	public static void removeGlobalData(String name) {
		globalData.remove(name);
	}

	/**
	 * Removes all the global data.
	 */
	public static void removeAllGlobalData() {
		globalData.clear();
	}
}
