package com.lanrenor.server.management.global;

import com.lanrenor.server.controller.Controller;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * The wrapper for displaying the Unified CVP build numbers at the
 * command line interface.
 */
public final class ServerSideBuildNumberLister
{
    static final String CORE_ELEMENTS = "elements.jar";
    
    static final String SAYITSMART_PLUGINS = "SayItSmart.jar";

    
    /**
     * Only static methods; no instances are created.
     */
    private ServerSideBuildNumberLister() {}
    
    
    /**
     * Lists the build numbers of the Unified CVP web application, API, administration,
     * management, elements, Say It Smart plugins, loggers and installed gateway adapters.
     * 
     * @param currentDir The location where this is being run from. 
     * @param webAppsDir The Tomcat webapps directory.
     * @return Vector Contains all of the resources with build numbers ready for display at the command prompt.
     */ 
    public static Vector listBuildNumbers(String currentDir, String webAppsDir)
    {
        Vector results = new Vector(16);
        // Adds a trailing separator when missing, e.g. "/opt/tomcat/webapps" becomes
        // "/opt/tomcat/webapps/". Null stays null so the web application line can print its usage
        // hint.
        StringBuffer bf = new StringBuffer(webAppsDir == null ? "" : webAppsDir);
        if (webAppsDir != null && !webAppsDir.endsWith(File.separator)) {
        	bf.append(File.separator);
        }
        webAppsDir = webAppsDir == null ? null : bf.toString();
        
        
        results.add( "Cisco Unified CVP VXML Server v10.5(1) Files");
        results.add( "--------------------------------------------------");

        // The web application is looked up under the webapps folder; everything else is looked up
        // relative to currentDir.
        results.addAll(showLanrenorWarVersion(webAppsDir));
        results.addAll(showFrameworkJarVersion(currentDir));
        results.addAll(showAdminVersion(currentDir));
        results.addAll(showManagementVersion(currentDir));
        
        results.add( " ");
        results.add( "Unified CVP Elements / Say It Smart Plugins / Loggers");
        results.add("----------------------------------------------------------------------");
        results.addAll(showCoreElementVersions(currentDir));
        results.addAll(showSayItSmartVersions(currentDir));
        results.addAll(showLoggerVersions(currentDir));

        // A Character, not a String, goes in here.
        results.add(Character.valueOf(' '));
        // The line separator prefix puts a blank line before the heading.
        results.add(System.getProperty("line.separator") + "Installed Gateway Adapters");
        results.add(System.getProperty("line.separator") + "------------------------------------------");
        results.addAll(showGatewayAdapterVersions(currentDir));

        return results;
    }
    
    /**
     * Displays the version information for CVP.war file.  
     * 
     * @param currentDir The Tomcat webapps directory.
     * @return A Vector containing the version information for the Lanrenor web application.
     */
    private static Vector showLanrenorWarVersion(String currentDir)
    {
    	Vector results = new Vector(4);
        
    	// Null means no webapps folder was passed to the script, so an example invocation is shown
    	// instead of a version.
    	if ( currentDir == null )
    	{
            String osName = System.getProperty("os.name");
            String scriptExample = null;
            // Chooses the example form for the platform the script runs on.
            if (osName != null && osName.toLowerCase().indexOf("windows") != -1 ) {
                scriptExample = "getVersions.bat \"C:\\Cisco\\CVP\\VXMLServer\\Tomcat\"";
            }
            else {
                scriptExample = "getVersions.sh /usr/local/apache-tomcat-5.5.23";
            }
    		results.add("Cisco Unified CVP VXML Server: Unable to obtain version because the location of CVP.war was not passed as an argument to the script (for example: " + scriptExample + 
    				")." + System.getProperty("line.separator"));
    		return results;
    	}
    	
    	// webAppsDir already ends in a separator, so this path has a doubled one; java.io.File
    	// normalizes it.
    	String jarFilePath = currentDir + File.separator + "CVP" + ".war";
    	File jarFile = new File(jarFilePath);
    	String build = null;
    	String temp = "Cisco Unified CVP VXML Server: ";

    	try {
    		// A missing war, missing manifest or missing section makes this throw, which switches
    		// to the fallback search.
    		build = extractJarFileBuild(jarFile, "Unified CVP Web Application");
            results.add(temp + build);
    	}
    	catch ( Exception e )
    	{
    		// Fall back to the first manifest file found under the server root folder.
    		String rootPath = Controller.getRootPath();			
    		
    		// Searches the server root folder depth first for a manifest with the same section.
    		try {
    			results.add(temp + getImplementationVersion(new File(rootPath), "Unified CVP Web Application"));
    		}
    		catch(Exception ioe) {
				// If the fallback also fails, only the label is printed, with no reason.
				results.add(temp);
    		}
    	}
    	    	
        return results;
    }
    
    /**
     * Displays the version information for framework.jar file.  
     * 
     * @param currentDir The current directory (the directory where the script is being run).
     * @return A Vector containing the version information for the framework.jar.
     */

    private static Vector showFrameworkJarVersion(String currentDir)
    {
        Vector results = new Vector(2);
        // Resolves to currentDir/../lib/framework.jar, a sibling of the script folder.
        String jarFilePath = currentDir + File.separator + ".." + File.separator
                + "lib" + File.separator + "framework.jar";        
        File jarFile = new File(jarFilePath);
        
        String build = null;
        String temp = "Unified CVP API: ";
        
        try {               
            build = extractJarFileBuild(jarFile, "Framework Jar");
            results.add(temp + build);
        } catch (Exception e) {
            // Each component fails on its own; one unreadable jar does not stop the remaining
            // lines.
            results.add(temp + "Unable to obtain version because "
                    + e.getMessage());          
        } 
        return results;
        
    }
    /**
     * Displays the version information for admin.jar file.  
     * 
     * @param currentDir The directory where the batch/shell file is being run from.
     * @return A Vector containing the version information for the admin.jar.
     */

    private static Vector showAdminVersion(String currentDir)
    {
        Vector results = new Vector(2);
        String jarFilePath = currentDir + File.separator + "admin.jar";
        File jarFile = new File(jarFilePath);
        String build = null;
        String temp = "Unified CVP Administration: ";
        
        try {
            build = extractJarFileBuild(jarFile, "Admin");
            results.add(temp + build);
        } catch (Exception e) {           
            results.add(temp + "Unable to obtain version because " + e.getMessage());        
        }
        
        return results; 
    }
    /**
     * Displays the version information for audiummanagementbeans.jar file.  
     * 
     * @param currentDir The directory where the batch/shell file is being run from.
     * @return A Vector containing the version information for the audiummanagementbeans.jar.
     */

    private static Vector showManagementVersion(String currentDir)
    {
    	Vector results = new Vector(2);
        String jarFilePath = currentDir + File.separator + ".." + File.separator
                + "management" + File.separator + "lib" + File.separator
                + "audiummanagementbeans.jar";
        File jarFile = new File(jarFilePath);
        String build = null;
        String temp = "Unified CVP Management: ";
        
        try {
            build = extractJarFileBuild(jarFile, "Management");
            results.add(temp + build);
        } catch (Exception e) {           
            results.add(temp + "Unable to obtain version because " + e.getMessage());           
        }
        
        return results;    
    }
    
    /**
     * Display the build numbers for Core Elements.
     *
     * @param currentDir The base directory (the folder where this script is located, such as VXMLServer/bin).
     */

    private static Vector showCoreElementVersions(String currentDir)
    {
        Vector results = new Vector(2);
        String jarFilePath = currentDir  + File.separator + ".." + File.separator + "common" + File.separator + "lib" + File.separator + CORE_ELEMENTS;
        File jarFile = new File(jarFilePath);
        String build = null;
        String temp = "Core Unified CVP Elements: ";
        
        try {
            build = extractJarFileBuild(jarFile, "Core Elements");
            results.add(temp + build);
        } catch (Exception e) {            
            results.add(temp + "Unable to obtain version because " + e.getMessage());          
        }
        
        return results;    
    }
    
    /**
     * Display the build numbers for any installed Say It Smart plugins.
     *
     * @param currentDir The base directory (the folder where this script is located, such as VXMLServer/bin).
     */

    private static Vector showSayItSmartVersions(String currentDir)
    {
        Vector results = new Vector(2);
        String jarFilePath = currentDir  + File.separator + ".." + File.separator + "common" + File.separator + "lib" + File.separator + SAYITSMART_PLUGINS;
        File jarFile = new File(jarFilePath);
        String build = null;
        String temp = "Unified CVP Say It Smart Plugins: ";
        
        try {
            build = extractJarFileBuild(jarFile, "Say It Smart");
            results.add(temp + build);
        } catch (Exception e) {            
            results.add(temp + "Unable to obtain version because " + e.getMessage());
        }
        
        return results;  
    }
    
    /**
     * Display the build numbers for all of the default loggers.
     *
     * @param currentDir The base directory (the folder where this script is located, such as VXMLServer/bin).
     */

    private static Vector showLoggerVersions(String currentDir)
    {
        Vector results = new Vector(2);
        // These two arrays are parallel: entry i of one names the jar and entry i of the other
        // gives its label, so both must keep the same length and order.
        String[] allLoggers = { "GlobalAdminLogger.jar", "GlobalCallLogger.jar", "GlobalErrorLogger.jar", "ActivityLogger.jar", "ApplicationAdminLogger.jar", "ApplicationErrorLogger.jar", "ApplicationDebugLogger.jar" };
        String[] allLoggerNames = { "Global Administration Logger", "Global Call Logger", "Global Error Logger", "Activity Logger", "Application Administration Logger", "Application Error Logger", "Application Debugging Logger" }; 
        String jarFilePath = null;
        File jarFile = null;
        String build = null;
        String temp = null;

        for (int i=0; i < allLoggers.length; i++) 
        {
            jarFilePath = currentDir + File.separator + ".." + File.separator + "common" + File.separator + "lib" + File.separator + allLoggers[i];
            jarFile = new File(jarFilePath);
            build = null;
            temp = "Unified CVP " + allLoggerNames[i] + ": ";

            try {
                // Every logger jar is read from the same "Default Loggers" manifest section.
                build = extractJarFileBuild(jarFile, "Default Loggers");
                results.add(temp + build);
            } catch (Exception e) {
                results.add(temp + "Unable to obtain version because "
                        + e.getMessage());
            }
        }
        
        return results;
    }
    
    /**
     * Display the build numbers for the installed Gateway Adapter plugins.
     *
     * @param currentDir The base directory (the folder where this script is located, such as VXMLServer/bin).
     */
    private static Vector showGatewayAdapterVersions(String currentDir) {
    	
        Vector results = new Vector(2);
        String gatewaysPath = currentDir
                + File.separator + ".."
                + File.separator + "gateways";
        
        File gateways = new File(gatewaysPath);
        // These checks only add messages and never return. For a missing path or non-folder,
        // listFiles returns null and the loop is skipped.
        if (!gateways.exists()) {
               results.add("Cannot display because the CVP_HOME\\VXMLServer/gateways folder cannot be found.");
        }		
        if (!gateways.canRead()) {
               results.add("Cannot display because the CVP_HOME\\VXMLServer/gateways folder cannot be read.");
        }                        
        if (!gateways.isDirectory()) {
            results.add("Cannot display because CVP_HOME\\VXMLServer/gateways is not a folder.");
        } 
        
        int i;
        File[] gatewayList = gateways.listFiles();                      
        if (gatewayList != null) {
            StringBuffer bf = null;
        
            for (i = 0; i < gatewayList.length; i++) {
                // Only readable subfolders count as adapters; plain files in the gateways folder
                // are ignored.
                if (gatewayList[i].exists() && gatewayList[i].canRead() && gatewayList[i].isDirectory()) {
                    // Null means no matching version folder exists for this adapter, so it adds no
                    // line.
                    File gatewayLibDir = determineCorrectVersionFolderLib(gatewayList[i]);
                    if (gatewayLibDir != null) {
                        String gatewayName = gatewayList[i].getName();
                        String temp = gatewayName + ": ";
                        bf = new StringBuffer(temp);
                        File[] gatewayLibFiles = gatewayLibDir.listFiles();
                        for (int j = 0; j < gatewayLibFiles.length; j++) {                            
                            if (gatewayLibFiles[j].getName().endsWith(".jar")) {                                
                                // A fresh buffer for each jar gives every jar its own line, each
                                // prefixed with the adapter folder name.
                                bf = new StringBuffer(temp);
                                try {
                                    String build = extractJarFileBuild(gatewayLibFiles[j], gatewayName);
                                    bf.append(build);
                                } catch (Exception e) {
                                    bf.append("Unable to obtain version because " + e.getMessage());
                                }
                                results.add(bf.toString());
                            }
                        }
                    }
                }
            }
        }
        
        return results;
    }
 
   /**
    * Obtains the correct lib path for the gateway adapters because all
    * versions are located in individual directories.
    *
    * @param adapterFolder The base folder (such as gateways/GeckoGateway)
    * @return The correct location of the right version of the lib directory.
    */
   private static File determineCorrectVersionFolderLib(File adapterFolder) {
	File toReturn = null;
	   
	// Two periods here, so the multi-segment branch below runs.
	String currentVersion = "6.0.1";
	
	int periodCount = 0;

	int len = currentVersion.length();
	for (int i = 0; i < len; i++) {
		if (currentVersion.charAt(i) == '.') {
			periodCount++;
		}
	}

	// A version with a single period is tried exactly as written, with no fallback.
	if (periodCount == 1) {
		toReturn = new File(adapterFolder, currentVersion);
		if (toReturn.exists()) {
			return new File(toReturn, "lib");
		}
		else {			
			return null;
		}
	} else {
		/*
		 * Try the full version number, then the same version with the last
		 * segment decremented by 1 all the way down to 0. If none is found,
		 * look for the version without its last decimal segment.
		 * Otherwise fail out.
		 */

		String mainVersion = currentVersion.substring(0, currentVersion.lastIndexOf('.'));
		String patchVersion = currentVersion.substring(
				currentVersion.lastIndexOf('.')+1,
				currentVersion.length());

		// For "6.0.1" this gives main "6.0" and patch 1, so the tries are 6.0.1, 6.0.0 and then
		// 6.0.
		int patchVersionInt = Integer.parseInt(patchVersion);

		for (int i = patchVersionInt; i >= 0; i--) {
			toReturn = new File(adapterFolder, mainVersion + '.' + Integer.toString(i));
			if (toReturn.exists()) {
				return new File(toReturn, "lib");
			}
		}

		toReturn = new File(adapterFolder, mainVersion);

		if (toReturn.exists()) {
			return new File(toReturn, "lib");
		}
		else			
			return null;
	}
}
 
    /**
     * Extracts the build number from the Jar file's Manifest.
     * 
     * @param jarFile
     *            The Jar file where the build number will be extracted from.
     * @param attributeName
     *            The context specific name to look for in the Manifest.
     * @return the build number for the specified Jar file.
     */
    private static String extractJarFileBuild(File jarFile, String attributeName)
            throws IOException {

        // The section name picks a named entry of the manifest; the main attributes are not read.
        String build = null;
        // Throws IOException when the file is missing or is not a jar; callers print the exception
        // message.
        JarFile jar = new JarFile(jarFile);

        Manifest manifest = jar.getManifest();
        Attributes attributes = manifest.getAttributes(attributeName);
        build = attributes.getValue("Implementation-Version");
        return build;
    }

    /**
     * Looks for the current version number in the given file/directory
     * and subdirectories, reading the version number from any .MF files
     * found.  The first one that works will be the one returned.
     *
     * @param parent The directory/file to search
     * @param attributeName The manifest section to read the version from.
     * @return The version number.
     * @throws IOException If we could not read a manifest file.
     */
    public static String getImplementationVersion(File parent, String attributeName) throws IOException {
		if (parent.isDirectory()) {
			File[] files = parent.listFiles();
			for (int i = 0; i < files.length; i++) {
				String build = getImplementationVersion(files[i], attributeName);
				if (build != null) {
					return build;
				}
			}
		} else if (parent.isFile()) {
			String name = parent.getName();
			// Only the exact suffixes ".MF" and ".mf" match; other cases such as ".Mf" are
			// skipped.
			if (name.endsWith(".MF") || name.endsWith(".mf")) {
				Manifest manifest = new Manifest(new FileInputStream(parent));
				
				Attributes attributes = manifest.getAttributes(attributeName);

				// A manifest that lacks the section or the attribute is skipped, and the search
				// continues.
				if (attributes != null) {
					String build = attributes.getValue("Implementation-Version");
					if (build != null) {
						return build;
					}
				}
			}
		}
		return null;
	}
}
