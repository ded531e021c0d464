/*
 * Base for the licensing HTML pages, holding the display constants they put into their Velocity
 * contexts and helpers that subclasses share. getLoginProperty reads the login properties file
 * that CreateAccountPage writes in the global config directory. The two app-server methods return
 * parallel arrays of labels and values for a server-information display.
 */
package com.lanrenor.server.licensing;

import com.lanrenor.server.controller.Controller;
import com.lanrenor.server.controller.DirectoryStructure;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class GenericHtmlPage implements HtmlPage {
	/**
	 * CreateAccountPage writes this file and getLoginProperty reads it, so both sides resolve the
	 * same path under the global config directory.
	 */
	protected static final String LOGIN_FILE_NAME = "login.properties";
	// have these so that we control them from one place and not at various places in code
	protected static final String COMPANY_NAME = "Cisco";
	protected static final String PRODUCT_NAME = "Cisco Unified CVP VXML Server";
	protected static final String WEBAPP_NAME = "CVP";	  
	
	// header colors as hex digits without the leading '#'
	protected static final String HEADER_BG_COLOR = "FFFFFF";
	protected static final String HEADER_FG_COLOR = "000000";
	
	protected static final String SUPPORT_NAME = "$callservices.licensing.wheretogo.name}";
	protected static final String SUPPORT_URL = "http://www.cisco.com/go/license";
	protected static final String MANUAL_ACTIVATION_MESSAGE = "A software activation key is required to enable the system. Please go to the Cisco Software registration website at http://www.cisco.com/go/license to obtain the product authorization key. <p/>To deploy licenses to multiple VXML Servers, The Cisco Unified Customer Voice Portal Operations Console is recommended. The console provides the capability to manage multiple systems from one workstation.";
	
	
	/**
	 * Callers tell the outcomes apart by accountDataLoaded: it is "true" after the file is read,
	 * "false" when the file does not exist, and absent when an IOException is swallowed before
	 * either value is set. A key of that name inside the file itself is overwritten.
	 */
	protected Properties getLoginProperty() {
		String configFolder = DirectoryStructure.getInstance().getGlobalConfigPath();
		String propPath = configFolder + File.separator + LOGIN_FILE_NAME;
		File propFile = new File(propPath);
		Properties properties = new Properties();
		try {
			if(propFile.exists()){
				FileInputStream fis = new FileInputStream(propFile);
				properties.load(fis);
				fis.close();
				properties.setProperty("accountDataLoaded", "true");
			} else {
				properties.setProperty("accountDataLoaded", "false");
			}
		} catch (IOException e) {
		}
		return properties;
	}
	
	public String[] getAppServerInfoNames()
	{
	  /* these are the values passed from the server to Velocity for display in the page */
	  String[] names =
	  {
	    "Application Server",
	    "Servlet API Version",
	    "Server Host Name",
	    "Server IP Address",
	    "Server Port",
	    "Server Startup Time"
	  };
	  return names;
	}
	
	public String[] getAppServerInfoValues(HttpServletRequest request,
	                                   HttpServletResponse response)
	  throws ServletException, IOException
	{
	  // Values are placed by index to match the names array, so index 4 holds the port (for
	  // example, 8080 becomes "8080"); reordering either list breaks the pairing.
	  String[] names = (String[])getAppServerInfoNames();
	  String[] values = new String[names.length];
	  
	    // These come from JVM system properties and are null when those properties are not set.
	    String serverName = System.getProperty("ServerName");
	    String serverVersion = System.getProperty("ServerVersion");
	    int serverPort = request.getServerPort();
	    String address = request.getLocalAddr();
	    String host = request.getLocalName();
	   
	  values[0] = serverName;
	  values[1] = serverVersion;
	  values[2] = host;
	  values[3] = address;
	  values[4] = Integer.toString(serverPort);
	  values[5] = Controller.getStartupDate().toString();
	 	  
	  return values;
	}
}
