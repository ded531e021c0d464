package com.lanrenor.core.voicebrowser;

import com.lanrenor.core.util.Assert;
import com.lanrenor.core.util.ClassLoadUtil;
import com.lanrenor.core.xml.XmlAccessUtil;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.controller.DirectoryStructure;
import com.lanrenor.server.licensing.LicenseInfo;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This is a manager which manages the Plugins(gateway adapters).
 * It also provides functions to load the plugins.
 * 
 */
public class PluginManager {
	
    private URLClassLoader classLoader;
    private  String mLanrenorHome;

	/**
	 * map of (String realName, Plugin plugin)
	 */
	private Map<String, Plugin> plugins = new HashMap<String, Plugin>();  
    
	/**
	 * Real name to display name for every licensed adapter, filled while loading.
	 */
	private Map<String, String> supportedPluginNameMap = new HashMap<String, String>();
	   	
    /**
     * a private constructor to prevent the Singleton object from being instantiated.
     */
    private PluginManager() {
        mLanrenorHome = DirectoryStructure.getInstance().getLanrenorHome();
    }

 	private static PluginManager theInstance = null;

	/**
	 * Created lazily once; synchronized so concurrent first calls share one instance.
	 */
	public static synchronized PluginManager getInstance() {
		if (theInstance == null) {
		    theInstance = new PluginManager();
		}
		return theInstance;
	}
    
    public ClassLoader getClassLoader() {
        // Null until loadPlugins has found a readable gateways directory.
        return classLoader;
    }
    
	/**
	 * check to see that there are gateway adapters installed
	 *  
	 * @throws LanrenorException
	 */
	public void checkBrowsers() throws LanrenorException {
	    // A missing gateways directory or no licensed adapter leaves the map empty, which ends
	    // here with an exception.
	    loadPlugins();
	    if (getAllBrowserNames().length == 0) {
	        throw new LanrenorException("No gateway adapters are deployed. At least one gateway adapter must be deployed.");
	    }
	}

    /**
     * This method scans the Plugin directory and load all the VFC classes in each Gateway Adapter
     * the classloader will be used to load the Java classes.
     */
    @SuppressWarnings("nls")
	private void loadPlugins() throws LanrenorException {
        String pluginsDirStr = null;
        
        // Example: a home of /opt/app gives /opt/app/gateways/, with the separator added only when
        // it is missing.
        if (mLanrenorHome.endsWith(File.separator)) {
        	pluginsDirStr = mLanrenorHome + "gateways" + File.separator;
        } else {
        	pluginsDirStr = mLanrenorHome + File.separator + "gateways" + File.separator;
        }
                
        File pluginsDir = new File(pluginsDirStr);
                
        // Loads nothing and leaves classLoader null.
        if (!pluginsDir.exists() || !pluginsDir.canRead() || !pluginsDir.isDirectory()) {
        	return;
        }

			System.out.println("\nLoading Gateway Adapters ...");
			LicenseInfo licenseInfo = LicenseInfo.getInstance();             
			// A null list makes every adapter count as not licensed.
			ArrayList<String> gatewaysInLicense = licenseInfo.getAvailableGatewayAdapters();
			boolean licenseSupportsAllAdapters = true;

			List<URL> classList = new ArrayList<URL>();
			File[] allPlugins = pluginsDir.listFiles();
			int len = allPlugins.length;
			for (int i = 0; i < len; i++) {
			    File adapterFolder = allPlugins[i];
			    if (adapterFolder.isDirectory()) {
			        String folderName = adapterFolder.getName();
			        // Folders without a compatible version subfolder are reported and skipped.
			        File correctAdapterVersionFolder = determineCorrectVersionFolder(adapterFolder);
			        
			        if (correctAdapterVersionFolder == null) {
			            System.out.println("  " + folderName + " - This adapter does not have a version compatible" +
			            		" with this version of " + "Cisco Unified CVP VXML Server" + ".");
			        } else {
			            String realName = null;
			            String udir = null;
			            String displayName = null;
			            HashMap<String, String> bs_settings = new HashMap<String, String>();
			            File pluginXML = new File(correctAdapterVersionFolder, "plugin.xml");
			            // A missing plugin.xml skips this adapter without an error.
			            if (!pluginXML.exists()) {
			                System.out.println("  " + folderName + " - has not been deployed yet.");
			                continue;
			            }
			            
			            try {
			                Document pdoc = XmlAccessUtil.getDocument(pluginXML);
			                Element root = pdoc.getDocumentElement();
			                
			                Node real = XmlAccessUtil.getChildTag("gateway", root);
			                Node urlDir = XmlAccessUtil.getChildTag("url_dir", root);
			                Node display = XmlAccessUtil.getChildTag("display_name", root);
			                
			                realName = XmlAccessUtil.getTagValue(real);
			                displayName = XmlAccessUtil.getTagValue(display);
			                udir = XmlAccessUtil.getTagValue(urlDir);
			                System.out.print("  " + displayName);
			               
			               // Check license info and if right adapter is not
			               // present in XML file then move to next deployed GA.
			               if(gatewaysInLicense == null || !gatewaysInLicense.contains(realName)) {
			            	   // Unlicensed adapters are printed with a marker and skipped; the
			            	   // note explaining the marker is printed after the loop.
			            	   System.out.println(" - *(NL)");
			            	   licenseSupportsAllAdapters = false;
			            	   continue;
			               }
			               
			               supportedPluginNameMap.put(realName, displayName);
			               System.out.println();
			                
			                if (realName == null) {
			                    throw new LanrenorException("Please make sure the gateway adapter is deployed successfully.");
			                }
			    
			                // Class paths of all adapters go into one list, which feeds the single
			                // shared class loader below.
			                classList.addAll(ClassLoadUtil.getClassPaths(correctAdapterVersionFolder.getPath()));

			                ArrayList<?> settings = XmlAccessUtil.getAllChildTags("setting", root);
			                int mlen = settings.size();
			                for (int ii = 0; ii < mlen; ii++) {
			                    Node mNode = (Node)settings.get(ii);
			                    // The key is the value of the first attribute on each setting tag;
			                    // the tag text is the value.
			                    bs_settings.put(mNode.getAttributes().item(0).getNodeValue(), XmlAccessUtil.getTagValue(mNode));
			                }
			                
			            } catch (Throwable t) {
			            	// A failure in one adapter stops the whole load, including adapters
			            	// not yet read.
			            	String errorMessage = "An error occurred loading this gateway adapter. See the global error log" +
			            			" in the CVP_HOME\\VXMLServer/logs directory for details.";
			                System.out.println(" - " + errorMessage);
			                throw new LanrenorException(errorMessage, t);
			            }
			            
			            Plugin mPlugin = new Plugin(realName, displayName, correctAdapterVersionFolder.getAbsolutePath(), udir);
			            mPlugin.setSettings(bs_settings);
			            // A repeated real name replaces the earlier plugin.
			            plugins.put(realName, mPlugin);
			        }
			    }
			}
			
			if(!licenseSupportsAllAdapters) {
				System.out.println();
				System.out.println("*(NL): Not Licensed.  The current license does not support this Gateway Adapter.");
			}

			URL[] array = (URL[])classList.toArray(new URL[classList.size()]);
			// One loader for all adapters, parented to this class's loader. URLClassLoader
			// searches its URLs in list order, so a class name shared by two adapters resolves to
			// the one listed first, and listFiles gives no fixed order.
			classLoader = new URLClassLoader(array, this.getClass().getClassLoader());
			// VFCs are loaded only after the loader holds every adapter's paths.
			for (Plugin plugin : plugins.values()) {
			    plugin.loadVFCs(classLoader);
			}
  }

    /**
     * @return String[] an array contains all the gateway adapter browser names
     */
    public String[] getAllBrowserNames() {
        // These are real names, the keys of the plugin map.
        return (String[])plugins.keySet().toArray(new String[plugins.size()]);
    }
    
    /**
     * Given a gateway adapter type(real name), obtain the Plugin object.
     * @param browserType gateway adapter type
     * @return Plugin object containing browser specific information.
     */   
    public Plugin getPlugin(String browserType) {
    	// The adapter must have been loaded under this real name.
    	Assert.assertTrue("the server can not find the required gateway adapter " + 
    	"for this application: " +  browserType, 
    	plugins.containsKey(browserType));
    	
        return (Plugin) plugins.get(browserType);
    }
    
   /** 
    * Returns the supported Plugin mapping by searching the deployed 
    * Plugins with license information.
    *  
    * @return map with supported gateway,displayName information
    */
    public Map<String, String> getSupportedPluginNameMap() {
    	return supportedPluginNameMap;
    }
       
    /**
     * Determines out of all the version folders in a single GA, which one is 
     * the correct one to load.  It starts at the current version and finds the
     * latest version of the GA that is not newer than it.
     * 
     * @param adapterFolder The folder containing all the different GA versions
     * @return The folder containing the correct GA version to load, or null if that
     * 		   could not be determined.
     */
    @SuppressWarnings("nls")
	private File determineCorrectVersionFolder(File adapterFolder) {
    	File toReturn = null;
    	
    	// Example: 6.0.1 has two dots, so folders 6.0.1, 6.0.0 and then 6.0 are tried in that
    	// order, and the first that exists wins.
    	String currentVersion = "6.0.1";
    	
    	//First, get the Main version of this application
    	int periodCount = 0;
    	for (int i = 0; i < currentVersion.length(); i++) {
    		if (currentVersion.charAt(i) == '.') {
    			periodCount++;
    		}
    	}
    	
    	//If the version number has no dot.dot part, only the exact folder is accepted.
    	if (periodCount == 1) {
    		toReturn = new File(adapterFolder, currentVersion);
    		if (toReturn.exists()) {
                return toReturn;
    		} else {
    			return null;
    		}
    	}
    	
    	//This means that we have an application with a main.dot.dot version number pattern
    	
    	//Get the Main Number from the version (main)
    	String mainVersion = currentVersion.substring(0, currentVersion.lastIndexOf('.'));
    	//Get the dot.dot number from the version
    	String dotDotVersion = currentVersion.substring(currentVersion.lastIndexOf('.')+1, currentVersion.length());
    	int dotDotVersionInt = Integer.parseInt(dotDotVersion);
    	
    	//Go thru all the numbers from here to nothing.  if it's found, return it.
    	for (int i = dotDotVersionInt; i >= 0; i--) {
    		toReturn = new File(adapterFolder, mainVersion + '.' + Integer.toString(i));
    		// Existence is enough; the match is not checked to be a directory.
    		if (toReturn.exists()) {
                return toReturn;
    		}
    	}
    	
    	//If we couldn't find the folder in the last for loop, check without a dot.dot version
		toReturn = new File(adapterFolder, mainVersion);
		if (toReturn.exists()) {
			return toReturn;
		}
    	
    	//OK.  Everything didn't work.  Return null.  The user will have to upgrade.
    	return null;
    }
}
