/*
 * Starts and stops a JMX debugging service for the server through one shared instance. start turns
 * on debug mode in EventFactory and adds one observer per event kind to the shared
 * DebugEventObservable. It then registers a config MBean and one activity MBean per event kind
 * with the platform MBean server, and exposes that server through an RMI registry and a JMX RMI
 * connector guarded by a local-only authenticator. stop undoes the same steps in reverse order.
 * Between the two calls, the getters hand out the activity objects that are registered as MBeans,
 * and clear calls clear on each of them.
 */
package com.lanrenor.server.debugger;

import com.lanrenor.server.controller.GlobalConfigLoader;
import com.lanrenor.server.debugger.activity.Activity;
import com.lanrenor.server.debugger.activity.callend.CallEndActivity;
import com.lanrenor.server.debugger.activity.callstart.CallStartActivity;
import com.lanrenor.server.debugger.activity.customdata.CustomDataActivity;
import com.lanrenor.server.debugger.activity.elementdata.ElementDataActivity;
import com.lanrenor.server.debugger.activity.elemententer.ElementEnterActivity;
import com.lanrenor.server.debugger.activity.elementexit.ElementExitActivity;
import com.lanrenor.server.debugger.activity.elementflag.ElementFlagActivity;
import com.lanrenor.server.debugger.activity.elementinteraction.ElementInteractionActivity;
import com.lanrenor.server.debugger.activity.error.ApplicationErrorActivity;
import com.lanrenor.server.debugger.activity.hotevent.HoteventActivity;
import com.lanrenor.server.debugger.activity.hotlink.HotlinkActivity;
import com.lanrenor.server.debugger.activity.httprequest.HttpRequestActivity;
import com.lanrenor.server.debugger.activity.httpresponse.HttpResponseActivity;
import com.lanrenor.server.debugger.activity.sessiondata.SessionDataActivity;
import com.lanrenor.server.debugger.activity.warning.ApplicationWarningActivity;
import com.lanrenor.server.debugger.listener.ActivityDebugEventObserver;
import com.lanrenor.server.debugger.listener.ApplicationErrorDebugEventObserver;
import com.lanrenor.server.debugger.listener.ApplicationWarningDebugEventObserver;
import com.lanrenor.server.debugger.listener.CallEndDebugEventObserver;
import com.lanrenor.server.debugger.listener.CallStartDebugEventObserver;
import com.lanrenor.server.debugger.listener.CustomDataDebugEventObserver;
import com.lanrenor.server.debugger.listener.ElementDataDebugEventObserver;
import com.lanrenor.server.debugger.listener.ElementEnterDebugEventObserver;
import com.lanrenor.server.debugger.listener.ElementExitDebugEventObserver;
import com.lanrenor.server.debugger.listener.ElementFlagDebugEventObserver;
import com.lanrenor.server.debugger.listener.ElementInteractionDebugEventObserver;
import com.lanrenor.server.debugger.listener.HoteventDebugEventObserver;
import com.lanrenor.server.debugger.listener.HotlinkDebugEventObserver;
import com.lanrenor.server.debugger.listener.HttpRequestDebugEventObserver;
import com.lanrenor.server.debugger.listener.HttpResponseDebugEventObserver;
import com.lanrenor.server.debugger.listener.SessionDataDebugEventObserver;
import com.lanrenor.server.debugger.util.DebugEventObservable;
import com.lanrenor.server.debugger.util.DebugException;
import com.lanrenor.server.debugger.util.DebugRuntimeException;
import com.lanrenor.server.logger.EventFactory;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RemoteServer;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.security.auth.Subject;

/**
 * This is the core class used by the Unified SVP
 * Application Debugger. It is responsible for starting up 
 * the debugger service and for associating each Observer 
 * with the associated Observable.
 */
public final class DebuggerAgent
{
	/**
	 * Copied once from GlobalConfigLoader.debuggerPort when the class loads, so a later change to
	 * that value has no effect on this agent. The same port serves the RMI registry and appears in
	 * the connector URL.
	 */
	private static int rmiRegistryPort = GlobalConfigLoader.debuggerPort;
	private static final String REMOTE_URL_BASE = "service:jmx:rmi:///jndi/rmi://";
	/** The connector lets in clients on this machine only. */
	private static final JMXAuthenticator LOCAL_ONLY = credentials ->
	{
		// The credentials the client sends are never read; admission rests only on the host of the
		// RMI call in progress. RemoteServer.getClientHost throws when the current thread is not
		// serving a remote call, which lands in the catch and so ends in refusal.
		try
		{
			InetAddress address = InetAddress.getByName(RemoteServer.getClientHost());
			// A loopback address, or one bound to a network interface of this machine, passes and
			// gets an empty Subject with no principals. Any other address falls through to the
			// exception below.
			if (address.isLoopbackAddress() || NetworkInterface.getByInetAddress(address) != null)
				return new Subject();
		}
		catch (Exception e)
		{
			// a client whose host is not known is refused
		}
		// Reached both for foreign hosts and after a lookup failure; the connector server then
		// rejects the connection.
		throw new SecurityException("The debugger takes connections from this machine only.");
	};
	/**
	 * These three are set by start and used by stop. They stay null until start runs, so stop
	 * before start fails on connectorServer and surfaces as a DebugException.
	 */
	private JMXConnectorServer connectorServer = null;
	private Registry registry = null;
	/**
	 * Taken from ManagementFactory in registerMBeans, which is why registerMBeans has to run
	 * before the connector is built in start.
	 */
	private MBeanServer server = null;

	/**
	 * Each field from here down is filled by registerMBeans with the object it also registers as
	 * an MBean. stop does not reset them, so a getter still returns the old object afterwards.
	 */
	private DebuggerConfig debuggerConfig = null;
	private ElementEnterActivity elementEnterActivity = null;
	private ElementExitActivity elementExitActivity = null;
	private ElementFlagActivity elementFlagActivity = null;
	private ElementInteractionActivity elementInteractionActivity = null;
 	private ElementDataActivity elementDataActivity = null;
 	
 	private Activity activity = null;
	private CallStartActivity callStartActivity = null;
	private CallEndActivity callEndActivity = null;
	private CustomDataActivity customDataActivity = null;
	private HttpRequestActivity httpRequestActivity = null;
	private HttpResponseActivity httpResponseActivity = null;
	private HotlinkActivity hotlinkActivity = null;
	private HoteventActivity hoteventActivity = null;
	private ApplicationErrorActivity applicationErrorActivity =null;
	private ApplicationWarningActivity applicationWarningActivity = null;
	private SessionDataActivity sessionDataActivity = null;
	
	/**
	 * Built eagerly when the class loads. The private constructor does nothing, so all state comes
	 * from start.
	 */
	private static DebuggerAgent instance = new DebuggerAgent();
	
	private DebuggerAgent()
	{
	}

	public static DebuggerAgent getInstance()
	{
		return instance;
	}

	/**
	 * The steps run in a fixed order: MBeans are registered before the connector is created, since
	 * that is where server gets set. The registry must exist on the port before
	 * connectorServer.start binds its stub there. Any failure, including the DebugRuntimeException
	 * from registerMBeans, comes out as one DebugException.
	 */
	public void start() throws DebugException 
	{
		try
		{
			EventFactory.setDebugMode(true);
			registerObservers();
			registerMBeans();
			// Creates a new registry inside this JVM on the configured port. An exception here,
			// such as the port being in use, ends start with a DebugException.
			registry = LocateRegistry.createRegistry(rmiRegistryPort);
			String remoteURL = REMOTE_URL_BASE + "localhost:" + rmiRegistryPort + "/jmxrmi";
			JMXServiceURL url = new JMXServiceURL(remoteURL);
			Map<String, Object> env = new HashMap<String, Object>(16);
			// With this key set, the connector server runs LOCAL_ONLY for every new client
			// connection before that client can reach any MBean.
			env.put(JMXConnectorServer.AUTHENTICATOR, LOCAL_ONLY);
			// The connector exposes server, which is the platform MBean server, so clients see the
			// debugger MBeans together with any others registered in this JVM.
			connectorServer = JMXConnectorServerFactory.newJMXConnectorServer(url, env, server);
			connectorServer.start();
		}
		catch (Exception e)
		{
			throw new DebugException("DebuggerAgent start failed!", e);
		}
	}

	/**
	 * Reverses start: debug mode goes off first, then the connector stops accepting clients. Next
	 * the registry is unexported with force set to true, so calls in progress do not hold it up,
	 * and finally the MBeans and observers are removed. An exception at any step ends stop with a
	 * DebugException and skips the steps after it.
	 */
	public void stop() throws DebugException
	{
		try
		{
			EventFactory.setDebugMode(false);
			connectorServer.stop();
			UnicastRemoteObject.unexportObject(registry, true);
			unregisterMBeans();
			unregisterObservers();
		}
		catch (Exception e)
		{
			throw new DebugException("DebuggerAgent stop failed!", e);
		}
	}

	/**
	 * Returns null until start has run registerMBeans, and the platform MBean server after that.
	 */
	public MBeanServer getMBeanServer()
	{
		return server;
	}

	/**
	 * Adds sixteen new observer instances to the shared DebugEventObservable, one per event kind
	 * including the general Activity. A new event kind needs an observer here, an MBean in
	 * registerMBeans, the matching name in unregisterMBeans and a getter.
	 */
	private void registerObservers()
	{
		DebugEventObservable observerable = DebugEventObservable.getInstance();
		observerable.addObserver(new ActivityDebugEventObserver());
		observerable.addObserver(new ApplicationErrorDebugEventObserver());
		observerable.addObserver(new ApplicationWarningDebugEventObserver());
		observerable.addObserver(new CallEndDebugEventObserver());
		observerable.addObserver(new CallStartDebugEventObserver());
		observerable.addObserver(new CustomDataDebugEventObserver());
		observerable.addObserver(new ElementDataDebugEventObserver());
		observerable.addObserver(new ElementEnterDebugEventObserver());
		observerable.addObserver(new ElementExitDebugEventObserver());
		observerable.addObserver(new ElementFlagDebugEventObserver());
		observerable.addObserver(new ElementInteractionDebugEventObserver());
		observerable.addObserver(new HoteventDebugEventObserver());
		observerable.addObserver(new HotlinkDebugEventObserver());
		observerable.addObserver(new HttpRequestDebugEventObserver());
		observerable.addObserver(new HttpResponseDebugEventObserver());
		observerable.addObserver(new SessionDataDebugEventObserver());
	}

	/**
	 * Removes observers with one removeObservers call instead of removing the sixteen added above
	 * one by one.
	 */
	private void unregisterObservers()
	{
		DebugEventObservable.getInstance().removeObservers();
	}

	/**
	 * Creates each activity object, keeps it in its field and registers it under a fixed
	 * ObjectName whose group key equals the class name. registerMBean rejects a name that is
	 * already registered, so a second start without stop fails here. Checked JMX exceptions are
	 * wrapped in the unchecked DebugRuntimeException, which start wraps again in a DebugException.
	 */
	private void registerMBeans()
	{
		try
		{
			server = ManagementFactory.getPlatformMBeanServer();
			debuggerConfig = new DebuggerConfig();
			// The config MBean takes its name from DebuggerConfigMBean.NAME. The activity names
			// below are written out in full and must stay identical to those in unregisterMBeans.
			server.registerMBean(debuggerConfig, new ObjectName(DebuggerConfigMBean.NAME));
			
			activity = new Activity();
			server.registerMBean(activity, new ObjectName("Cisco Unified Call Studio Voice Application Debugger:scope=Debugger,group=Activity"));

			applicationErrorActivity = new ApplicationErrorActivity();
			server.registerMBean(applicationErrorActivity, new ObjectName("Cisco Unified Call Studio Voice Application Debugger:scope=Debugger,group=ApplicationErrorActivity"));
			
			applicationWarningActivity = new ApplicationWarningActivity();
			server.registerMBean(applicationWarningActivity, new ObjectName("Cisco Unified Call Studio Voice Application Debugger:scope=Debugger,group=ApplicationWarningActivity"));
			
			callStartActivity  = new CallStartActivity();
			server.registerMBean(callStartActivity, new ObjectName("Cisco Unified Call Studio Voice Application Debugger:scope=Debugger,group=CallStartActivity"));
			
			callEndActivity  = new CallEndActivity();
			server.registerMBean(callEndActivity, new ObjectName("Cisco Unified Call Studio Voice Application Debugger:scope=Debugger,group=CallEndActivity"));
			
			elementDataActivity = new ElementDataActivity();
			server.registerMBean(elementDataActivity, new ObjectName("Cisco Unified Call Studio Voice Application Debugger:scope=Debugger,group=ElementDataActivity"));
			
			elementEnterActivity = new ElementEnterActivity();
			server.registerMBean(elementEnterActivity, new ObjectName("Cisco Unified Call Studio Voice Application Debugger:scope=Debugger,group=ElementEnterActivity"));
			
			elementExitActivity = new ElementExitActivity();
			server.registerMBean(elementExitActivity, new ObjectName("Cisco Unified Call Studio Voice Application Debugger:scope=Debugger,group=ElementExitActivity"));
			
			elementFlagActivity = new ElementFlagActivity();
			server.registerMBean(elementFlagActivity, new ObjectName("Cisco Unified Call Studio Voice Application Debugger:scope=Debugger,group=ElementFlagActivity"));
			
			elementInteractionActivity = new ElementInteractionActivity();
			server.registerMBean(elementInteractionActivity, new ObjectName("Cisco Unified Call Studio Voice Application Debugger:scope=Debugger,group=ElementInteractionActivity"));

			sessionDataActivity = new SessionDataActivity();
			server.registerMBean(sessionDataActivity, new ObjectName("Cisco Unified Call Studio Voice Application Debugger:scope=Debugger,group=SessionDataActivity"));
			
			customDataActivity = new CustomDataActivity();
			server.registerMBean(customDataActivity, new ObjectName("Cisco Unified Call Studio Voice Application Debugger:scope=Debugger,group=CustomDataActivity"));
			
			hoteventActivity = new HoteventActivity();
			server.registerMBean(hoteventActivity, new ObjectName("Cisco Unified Call Studio Voice Application Debugger:scope=Debugger,group=HoteventActivity"));
			
			hotlinkActivity = new HotlinkActivity();
			server.registerMBean(hotlinkActivity, new ObjectName("Cisco Unified Call Studio Voice Application Debugger:scope=Debugger,group=HotlinkActivity"));
			
			httpRequestActivity = new HttpRequestActivity();
			server.registerMBean(httpRequestActivity, new ObjectName("Cisco Unified Call Studio Voice Application Debugger:scope=Debugger,group=HttpRequestActivity"));
			
			httpResponseActivity = new HttpResponseActivity();
			server.registerMBean(httpResponseActivity, new ObjectName("Cisco Unified Call Studio Voice Application Debugger:scope=Debugger,group=HttpResponseActivity"));
		}
		catch (Exception e)
		{
			throw new DebugRuntimeException(e);
		}
	}

	/**
	 * Unregisters by name, so each string must match the one used at registration exactly. A name
	 * that is not registered throws, which stops the sequence there and leaves the later MBeans
	 * registered; the exception reaches stop wrapped in a DebugRuntimeException.
	 */
	private void unregisterMBeans()
	{
		try
		{
			server.unregisterMBean(new ObjectName(DebuggerConfigMBean.NAME));
			server.unregisterMBean(new ObjectName("Cisco Unified Call Studio Voice Application Debugger:scope=Debugger,group=Activity"));
			server.unregisterMBean(new ObjectName("Cisco Unified Call Studio Voice Application Debugger:scope=Debugger,group=ApplicationErrorActivity"));
			server.unregisterMBean(new ObjectName("Cisco Unified Call Studio Voice Application Debugger:scope=Debugger,group=ApplicationWarningActivity"));
			server.unregisterMBean(new ObjectName("Cisco Unified Call Studio Voice Application Debugger:scope=Debugger,group=CallStartActivity"));
			server.unregisterMBean(new ObjectName("Cisco Unified Call Studio Voice Application Debugger:scope=Debugger,group=CallEndActivity"));
			server.unregisterMBean(new ObjectName("Cisco Unified Call Studio Voice Application Debugger:scope=Debugger,group=ElementDataActivity"));
			server.unregisterMBean(new ObjectName("Cisco Unified Call Studio Voice Application Debugger:scope=Debugger,group=ElementEnterActivity"));
			server.unregisterMBean(new ObjectName("Cisco Unified Call Studio Voice Application Debugger:scope=Debugger,group=ElementExitActivity"));
			server.unregisterMBean(new ObjectName("Cisco Unified Call Studio Voice Application Debugger:scope=Debugger,group=ElementFlagActivity"));
			server.unregisterMBean(new ObjectName("Cisco Unified Call Studio Voice Application Debugger:scope=Debugger,group=ElementInteractionActivity"));
			server.unregisterMBean(new ObjectName("Cisco Unified Call Studio Voice Application Debugger:scope=Debugger,group=SessionDataActivity"));
			server.unregisterMBean(new ObjectName("Cisco Unified Call Studio Voice Application Debugger:scope=Debugger,group=CustomDataActivity"));
			server.unregisterMBean(new ObjectName("Cisco Unified Call Studio Voice Application Debugger:scope=Debugger,group=HoteventActivity"));
			server.unregisterMBean(new ObjectName("Cisco Unified Call Studio Voice Application Debugger:scope=Debugger,group=HotlinkActivity"));
			server.unregisterMBean(new ObjectName("Cisco Unified Call Studio Voice Application Debugger:scope=Debugger,group=HttpRequestActivity"));
			server.unregisterMBean(new ObjectName("Cisco Unified Call Studio Voice Application Debugger:scope=Debugger,group=HttpResponseActivity"));
		}
		catch (Exception e)
		{
			throw new DebugRuntimeException(e);
		}
	}

	/**
	 * Each getter returns the instance created by registerMBeans, so every one returns null until
	 * start has run.
	 */
	public ElementEnterActivity getElementEnterActivity()
	{
		return elementEnterActivity;
	}

	public ElementExitActivity getElementExitActivity()
	{
		return elementExitActivity;
	}

	public ElementFlagActivity getElementFlagActivity()
	{
		return elementFlagActivity;
	}

	public ElementInteractionActivity getElementInteractionActivity()
	{
		return elementInteractionActivity;
	}

	public CallStartActivity getCallStartActivity()
	{
		return callStartActivity;
	}

	public Activity getActivity()
	{
		return activity;
	}

	public CallEndActivity getCallEndActivity()
	{
		return callEndActivity;
	}

	public CustomDataActivity getCustomDataActivity()
	{
		return customDataActivity;
	}

	public HttpRequestActivity getHttpRequestActivity()
	{
		return httpRequestActivity;
	}

	public ApplicationErrorActivity getApplicationErrorActivity()
	{
		return applicationErrorActivity;
	}

	public ApplicationWarningActivity getApplicationWarningActivity()
	{
		return applicationWarningActivity;
	}

	public ElementDataActivity getElementDataActivity()
	{
		return elementDataActivity;
	}

	public HoteventActivity getHoteventActivity()
	{
		return hoteventActivity;
	}

	public HotlinkActivity getHotlinkActivity()
	{
		return hotlinkActivity;
	}

	public HttpResponseActivity getHttpResponseActivity()
	{
		return httpResponseActivity;
	}

	public SessionDataActivity getSessionDataActivity()
	{
		return sessionDataActivity;
	}

	/**
	 * Each field is dereferenced without a null check, so clear before start throws
	 * NullPointerException. After stop the fields still hold their objects, so clear still runs
	 * then.
	 */
	public void clear()
	{
		activity.clear();
		applicationErrorActivity.clear();
		applicationWarningActivity.clear();
		callEndActivity.clear();
		callStartActivity.clear();
		customDataActivity.clear();
		callStartActivity.clear();
		elementDataActivity.clear();
		elementEnterActivity.clear();
		elementExitActivity.clear();
		elementFlagActivity.clear();
		elementInteractionActivity.clear();
		hoteventActivity.clear();
		hotlinkActivity.clear();
		httpRequestActivity.clear();
		httpResponseActivity.clear();
		sessionDataActivity.clear();
	}
}
