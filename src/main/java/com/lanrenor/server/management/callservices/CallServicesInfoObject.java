/*
 * Lazily created singleton that reports information about the server. It gives the build numbers
 * of installed components, fixed product name and version strings, licensing values read from
 * ServerInfoManager, and a server name taken from a system property.
 */
package com.lanrenor.server.management.callservices;

import com.lanrenor.server.controller.Controller;
import com.lanrenor.server.controller.DirectoryStructure;
import com.lanrenor.server.licensing.ServerInfoManager;
import com.lanrenor.server.management.global.ServerSideBuildNumberLister;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

/**
 * Provides general information about the call services server.
 *
 */
public final class CallServicesInfoObject {

	private static CallServicesInfoObject instance = null;
	
	private CallServicesInfoObject() {
	}
	
	public Vector getComponentVersions() throws java.io.IOException {
	
        String rootPath = Controller.getRootPath();
		StringBuffer bf = new StringBuffer(rootPath);
		// A trailing separator is added so the next step always strips the same kind of suffix.
		if (rootPath != null && !rootPath.endsWith(File.separator)) {
			bf.append(File.separator);
		}
		
		rootPath = bf.toString();

		int iLanrenorDirectoryLength = "CVP".length();
		// Removes four characters from the end (the three-character directory name plus one
		// separator), so a root of /srv/web/ABC/ becomes /srv/web/, which is passed on as the web
		// apps path.
		String webAppsPath = rootPath.substring(0, rootPath.length() - (iLanrenorDirectoryLength + File.pathSeparator.length()));
		
		return ServerSideBuildNumberLister.listBuildNumbers(DirectoryStructure.getInstance().getGlobalAdminDirectory(), webAppsPath);
	}
	
    public static synchronized CallServicesInfoObject getInstance() {
        if (instance == null) {
            instance = new CallServicesInfoObject();
        }

        return instance;
    }
	
    public String getProductName(){
   	   return "Cisco Unified CVP VXML Server";
   }
	
    public String getProductVersion(){
      return "v10.5(1)"; 
   }

   public String getLicensedPorts() {
      return ServerInfoManager.getInstance().getProductInfoValues()[2];
   }

   public String getLicenseExpirationDate() {
      return ServerInfoManager.getInstance().getProductInfoValues()[3];
   }

   public String[] getLicensedGWAdapters() {
      return ServerInfoManager.getInstance().getSupporedBrowserNames();
   }

   
   public String getApplicationServer() {
   	
       // The request's result is discarded and every exception is swallowed. The return value
       // therefore comes only from the ServerName system property, which is null if that property
       // is unset.
       try {
           // request the local info page; any failure is ignored
       	URL url = new URL("http://localhost:7000/CVP/Info");
           URLConnection conn = url.openConnection();
           conn.getInputStream();
       } catch (Exception e) {
       }
   	
       return System.getProperty("ServerName");
   }
	
}
