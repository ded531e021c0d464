/*
 * Connects to the debugger's JMX connector server from outside the agent and exposes the resulting
 * MBeanServerConnection. openConnection builds the URL from host and port, sends credentials only
 * when a user name is set, and then switches debug mode on through a DebuggerConfigRemote proxy.
 * closeConnection turns debug mode off, clears the agent's activity data, and closes the
 * connector.
 */
package com.lanrenor.server.debugger;

import com.lanrenor.server.controller.GlobalConfigLoader;
import com.lanrenor.server.debugger.util.DebugRemoteException;

import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

/**
 * This class represents the JMX Client.
 */
public final class DebuggerClient
{
	private static final String REMOTE_URL_BASE = "service:jmx:rmi:///jndi/rmi://";
		
	private JMXServiceURL serverURL = null;
	private JMXConnector connector = null;
	private MBeanServerConnection connection = null;
	private DebuggerConfigRemote debuggerConfigRemote = null;
	private static DebuggerClient instance = new DebuggerClient();
	private String host = "localhost";
	/**
	 * Static and read once from the loader; setPort changes it for the next openConnection.
	 */
	private static int port = GlobalConfigLoader.debuggerPort;
	private String userName = null;
	private String password = null;
	private String remoteURL = null;

	private DebuggerClient()
	{
	}

	public static DebuggerClient getInstance()
	{
		return instance;
	}

	public void openConnection() throws DebugRemoteException
	{
		try
		{
			Map<String, String[]> env = new HashMap<String, String[]>(16);
			// With no user name, no credentials are sent; with a user name, a null password is
			// sent as a null array element.
			if (userName != null)
			{
				env.put(JMXConnector.CREDENTIALS, new String[] { userName, password });
			}
			remoteURL = REMOTE_URL_BASE + host + ':' + port + "/jmxrmi";
			serverURL = new JMXServiceURL(remoteURL);
			connector = JMXConnectorFactory.connect(serverURL, env);
			connection = connector.getMBeanServerConnection();
			// Must come after connection is assigned, because the proxy reads the connection
			// through getRemoteConnection on first use.
			debuggerConfigRemote = new DebuggerConfigRemote();
			debuggerConfigRemote.setDebugMode(true);
		}
		catch (Exception e)
		{
			String message = "Failed to initialize with JMXServiceURL '" + remoteURL + "'.";
			throw new DebugRemoteException(message, e);
		}
	}

	public MBeanServerConnection getRemoteConnection()
	{
		return connection;
	}

	/**
	 * Requires a successful openConnection. The two remote calls run before connector.close
	 * because the proxy sends them over that connection.
	 */
	public void closeConnection() throws DebugRemoteException
	{
		try
		{
			debuggerConfigRemote.setDebugMode(false);
			debuggerConfigRemote.clear();
			connector.close();
		}
		catch (Exception e)
		{
			String message = "Failed to close the connection with JMXServiceURL '" + remoteURL + "'.";
			throw new DebugRemoteException(message, e);
		}
	}

	public String getHost()
	{
		return host;
	}

	public void setHost(String host)
	{
		this.host = host;
	}
	
	/**
	 * @return Returns the password.
	 */
	public String getPassword()
	{
		return password;
	}

	/**
	 * @param password
	 * 		  The password to set.
	 */
	public void setPassword(String password)
	{
		this.password = password;
	}

	/**
	 * @return Returns the port to the RMI connector server
	 */
	public int getPort()
	{
		return port;
	}

	public void setPort(int aPort)
	{
		port = aPort;
	}

	/**
	 * @return Returns the userName.
	 */
	public String getUserName()
	{
		return userName;
	}

	/**
	 * @param userName
	 * 		  The userName to set.
	 */
	public void setUserName(String userName)
	{
		this.userName = userName;
	}
}
