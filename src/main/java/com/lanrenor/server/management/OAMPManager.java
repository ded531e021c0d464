/*
 * Servlet context listener that publishes the beans found by MBeanLoader on the platform MBean
 * server and keeps the per-application beans in step with admin events. On startup it loads the
 * global configuration, registers global beans under fixed names, then registers Settings, Command
 * and Data beans for every known application. It observes both admin managers: update adds beans
 * for new applications or removes one application's beans, and shutdown unregisters everything in
 * its domain.
 */
package com.lanrenor.server.management;

import com.lanrenor.server.controller.DirectoryStructure;
import com.lanrenor.server.controller.GlobalConfigLoader;
import com.lanrenor.server.logger.EventFactory;
import com.lanrenor.server.logger.LoggerManager;
import com.lanrenor.server.management.application.AbstractApplicationCommand;
import com.lanrenor.server.management.application.AbstractApplicationConfig;
import com.lanrenor.server.management.application.AbstractApplicationData;
import com.lanrenor.server.management.application.ApplicationCommandObject;
import com.lanrenor.server.management.application.ApplicationConfigObject;
import com.lanrenor.server.management.application.ApplicationDataObject;
import com.lanrenor.server.management.callservices.AbstractCallServicesInfo;
import com.lanrenor.server.management.callservices.CallServicesInfoObject;
import com.lanrenor.server.management.common.Config;
import com.lanrenor.server.management.event.ManagementApplicationAdminEvent;
import com.lanrenor.server.management.global.AbstractGlobalCommand;
import com.lanrenor.server.management.global.AbstractGlobalConfig;
import com.lanrenor.server.management.global.AbstractGlobalData;
import com.lanrenor.server.management.global.AbstractMetricsObserver;
import com.lanrenor.server.management.global.GlobalCommandObject;
import com.lanrenor.server.management.global.GlobalConfigObject;
import com.lanrenor.server.management.global.GlobalDataObject;
import com.cisco.ccbu.infra.jmx.AbstractDynamicMBean;

import java.lang.management.ManagementFactory;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Logger;

import javax.management.MBeanServer;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class OAMPManager implements ServletContextListener,  Observer {
	
	private static final Logger log = 
		Logger.getLogger(OAMPManager.class.getName());	

	/**
	 * Domain of every ObjectName registered here; both unregister methods select beans by
	 * comparing against it.
	 */
	private static final String DOMAIN = "Cisco Unified CVP VXML Server Application Management API";
	
	private MBeanServer server;
	List objectNames = new Vector(4);
 
	/**
	 * Subscribing here means admin events reach update as soon as the listener exists.
	 */
	public OAMPManager() {
		super();
		server = ManagementFactory.getPlatformMBeanServer();		
		GlobalEventAdminManager.getInstance().addObserver(this);
		ApplicationEventAdminManager.getInstance().addObserver(this);		
	}

	/**
	 * Each global bean type is wired to its shared object and registered under one fixed name, so
	 * one bean per type is expected. Any exception ends the loop and is only logged, so beans
	 * after it stay unregistered. Null slots fail every instanceof test and are skipped.
	 */
	private void registerGlobalBeans() {
		try {
			Object [] beans = MBeanLoader.getInstance().getBeans();

			int len = beans.length;

			for (int i = 0; i < len; i++) {

				Object bean = beans[i];
				ObjectName objName = null;

				if (bean instanceof AbstractCallServicesInfo) {
					((AbstractCallServicesInfo) bean).setCallServicesInfo(CallServicesInfoObject.getInstance());
					objName = new ObjectName(DOMAIN + ":scope=Info");
					server.registerMBean(bean, objName);
					
				} else if (bean instanceof AbstractGlobalConfig) {
					((AbstractGlobalConfig) bean).setGlobalConfig(GlobalConfigObject.getInstance());
					server.registerMBean(bean, new ObjectName(DOMAIN + ":scope=Global,group=Configuration"));

				} else if (bean instanceof AbstractGlobalCommand) {
					((AbstractGlobalCommand) bean).setGlobalCommand(GlobalCommandObject.getInstance());
					server.registerMBean(bean, new ObjectName(DOMAIN + ":scope=Global,group=Command"));

				} else if (bean instanceof AbstractGlobalData) {
					((AbstractGlobalData) bean).setGlobalData(GlobalDataObject.getInstance());
					server.registerMBean(bean, new ObjectName(DOMAIN + ":scope=Global,group=Data"));

				} else if (bean instanceof AbstractMetricsObserver) {
					// Metrics beans are registered and then subscribed to activity, metrics and
					// logger events, so they receive notifications from all three sources.
					AbstractMetricsObserver observerBean = (AbstractMetricsObserver)bean;
					server.registerMBean(bean, new ObjectName(DOMAIN + ":scope=Global,group=Metrics"));
					ApplicationEventActivityManager.getInstance().addObserver(observerBean);
					GlobalEventMetricsManager.getInstance().addObserver(observerBean);
					LoggerManager.getInstance().addObserver(observerBean);
				}
			}
		} catch (Exception e) {
			log.severe("Error initializing JMX: " + e.getMessage());
		}
	}

	/**
	 * Loaded beans serve only as templates: for each application name the register helpers create
	 * a fresh instance of the same class, which therefore needs a public no-argument constructor.
	 * Application names are re-read for each bean.
	 */
	private void registerApplicationBeans() {
		try {
			Object [] beans = MBeanLoader.getInstance().getBeans();

			int len = beans.length;
			for (int i = 0; i < len; i++) {

				Object bean = beans[i];
				Iterator it;
				Set appNames = DirectoryStructure.getInstance().getAllAppNames();
				if (bean instanceof AbstractApplicationConfig) {

					it = appNames.iterator();
					while (it.hasNext()) {
						registerApplicationConfigBean((String)it.next(), (AbstractApplicationConfig)bean);
					}

				} else if (bean instanceof AbstractApplicationCommand) {

					it = appNames.iterator();		
					while (it.hasNext()) {
						registerApplicationCommandBean((String)it.next(), (AbstractApplicationCommand)bean);
					}
				} else if (bean instanceof AbstractApplicationData) {

					it = appNames.iterator();		
					while (it.hasNext()) {
						registerApplicationDataBean((String)it.next(), (AbstractApplicationData)bean);
					}
				}
			}
		} catch (Exception e) {
			log.severe("Error initializing JMX: " + e.getMessage());
		}
	}
	
	/*
	 * Unregister mbeans for a specific voice application
	 */
	private void unregisterApplicationBeans(String appName) {
		try {
			// An unrestricted query returns every registered bean, so the filter below does the
			// selecting.
			Set beans = server.queryMBeans(null, null);
			
			Iterator it = beans.iterator();
			ObjectName on = null;
			
			while (it.hasNext()) {
				on = ((ObjectInstance)it.next()).getObjectName();
				// Matching domain, scope and name removes all groups of one application in one
				// pass: for app Foo, the Settings, Command and Data beans named with
				// scope=VoiceApplication,name=Foo.
				if (DOMAIN.equals(on.getDomain()) && "VoiceApplication".equals(on.getKeyProperty("scope"))
					&& on.getKeyProperty("name").equals(appName)) {
					server.unregisterMBean(on);
				}
			}		
		} catch (Exception e) {
			log.severe("Error unregistering mbeans: " + e.getMessage());
		}
	}
	
	/*
	 * Unregisters all the mbeans
	 */
	private void unregisterAllBeans() {
		try {
			Set beans = server.queryMBeans(null, null);
			
			Iterator it = beans.iterator();
			ObjectName on = null;
			
			while (it.hasNext()) {
				on = ((ObjectInstance)it.next()).getObjectName();
				// Removes every bean in DOMAIN, global and per-application alike.
				if (DOMAIN.equals(on.getDomain())) {
					server.unregisterMBean(on);
				}
			}
			
			// A second server, obtained from AbstractDynamicMBean, is cleaned too, but only for
			// beans in its own fixed domain.
			MBeanServer ccbuServer = AbstractDynamicMBean.getMBeanServer();
			
			Set ccbuBeans = ccbuServer.queryMBeans(null, null);
			
			Iterator ccbuBeansIterator = ccbuBeans.iterator();
			
			while (ccbuBeansIterator.hasNext()) {
				on = ((ObjectInstance)ccbuBeansIterator.next()).getObjectName();
				if ("com.cisco.ccbu".equals(on.getDomain())) {
					ccbuServer.unregisterMBean(on);
				}
			}
		} catch (Exception e) {
			log.severe("Error unregistering all mbeans: " + e.getMessage());
		}
	}	

	/**
	 * Errors are caught per application, so one failing application does not stop registration for
	 * the others.
	 */
	private void registerApplicationConfigBean(String appName, AbstractApplicationConfig instance) {
		try {
			AbstractApplicationConfig mbean = (AbstractApplicationConfig)
							instance.getClass().newInstance();
			mbean.init(appName, ApplicationConfigObject.getInstance());
			ObjectName obj = new ObjectName(DOMAIN + ":scope=VoiceApplication,name="
							+ appName + ",group=Settings");
			// Skipping names already registered makes repeat calls harmless; this lets update
			// re-run registration for all applications and only add beans for new ones.
			if (!server.isRegistered(obj)) {
				server.registerMBean(mbean, obj);
			}
		} catch (Exception e) {
			log.severe("Error initializing JMX: " + e.getMessage());
		}
	}

	/**
	 * Same pattern as registerApplicationConfigBean, with group Command and the shared
	 * ApplicationCommandObject.
	 */
	private void registerApplicationCommandBean(String appName, AbstractApplicationCommand instance) {
		try {
			AbstractApplicationCommand mbean = (AbstractApplicationCommand)
							instance.getClass().newInstance();
			mbean.init(appName, ApplicationCommandObject.getInstance());
			ObjectName obj = new ObjectName(DOMAIN + ":scope=VoiceApplication,name="
							+ appName + ",group=Command");
			if (!server.isRegistered(obj)) {
				server.registerMBean(mbean, obj);
			}
		} catch (Exception e) {
			log.severe("Error initializing JMX: " + e.getMessage());
		}
	}

	/**
	 * Same pattern as registerApplicationConfigBean, with group Data and the shared
	 * ApplicationDataObject.
	 */
	private void registerApplicationDataBean(String appName, AbstractApplicationData instance) {
		try {
			AbstractApplicationData mbean = (AbstractApplicationData)
							instance.getClass().newInstance();
			mbean.init(appName, ApplicationDataObject.getInstance());
			ObjectName obj = new ObjectName(DOMAIN + ":scope=VoiceApplication,name="
							+ appName + ",group=Data");
			if (!server.isRegistered(obj)) {
				server.registerMBean(mbean, obj);
			}
		} catch (Exception e) {
			log.severe("Error initializing JMX: " + e.getMessage());
		}
	}

	/*
	 * If an update method is called when applications are added or removed
	 */
	public void update(Observable o, Object arg) {
		try {
			// Other event classes are ignored. Type 1 re-runs full application registration,
			// relying on the isRegistered checks; type 5 removes one application's beans; any
			// other type does nothing.
			if (arg instanceof ManagementApplicationAdminEvent) {
				ManagementApplicationAdminEvent event = (ManagementApplicationAdminEvent)arg;
				int type = event.getActivityType();

				if (type == 1) {
					registerApplicationBeans();
				} else if (type == 5) {
					unregisterApplicationBeans(event.getApplicationName());
				}
			}
		} catch(Exception me) {
			// Failures go to the global system error handler rather than the class logger.
			EventFactory.handleGlobalSystemError("An error has occurred when the AM manager proesses an admin event.", me);
		}
	}

	/*(non-Javadoc)
	 * @see javax.servlet.ServletContextListener#contextInitialized(javax.servlet.ServletContextEvent)
	 */
	public void contextInitialized(ServletContextEvent event) {
		
		Config.init(event.getServletContext());
		
		// this listener runs before the Controller initializes the server: read the global
		// configuration now, or the logger thread pool the metrics bean makes ignores it
		try {
			GlobalConfigLoader.setGlobalConfiguration(DirectoryStructure.getInstance().getGlobalConfigFile());
		} catch (Exception e) {
			// A failure here is only logged; bean registration still proceeds.
			log.severe("Error initializing JMX: " + e.getMessage());
		}
		
		// Global beans go first; registerApplicationBeans then reuses the MBeanLoader singleton
		// already built, so the directory is scanned once.
		registerGlobalBeans();
		
		registerApplicationBeans();
	}

	/*(non-Javadoc)
	 * @see javax.servlet.ServletContextListener#contextDestroyed(javax.servlet.ServletContextEvent)
	 */
	public void contextDestroyed(ServletContextEvent event) {
		// Removal is by domain only, so any bean sharing DOMAIN goes, whoever registered it.
		unregisterAllBeans();
	}
}
