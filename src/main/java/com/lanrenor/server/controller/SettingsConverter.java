/*
 * Upgrades each application's settings XML to the 1.2 layout and moves built-in audio paths from
 * the "/Lanrenor/" tree to "/CallServices/". start walks every application name from
 * DirectoryStructure and calls processSettingXmlFile, which parses the file and saves a backup
 * copy before each in-place rewrite. It then runs two independent passes over the same in-memory
 * Document: a version upgrade (removeRootLang, then doConversion) when the version is not 1.2, and
 * an audio-path rewrite (changeDefaultAudioFilesPath) when isOldAudioPathPresent finds an old
 * path. The error handler and the two first-time flags are instance state that persists across the
 * applications handled by one converter.
 */
package com.lanrenor.server.controller;

import com.lanrenor.core.xml.XmlAccessUtil;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.xml.LanrenorErrorHandler;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.TreeSet;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Converts all old settings.xml files to the new format.
 *
 */
public class SettingsConverter
{
    /**
     * Swapped in for "Settings.dtd" in the path from getSettingsDtdPath, so each converted file is
     * written against the 1.2 DTD in the same directory.
     */
    private static final String NEWEST_SETTINGS_DTD = "Settings_1-2.dtd";

	// Error Messages
	private static final String COULD_NOT_OPEN_XML_FILE_ERROR =
		"There was a problem finding or opening the XML file ";
	/**
	 * Shared by parse, parser-configuration, transform and XPath failures, so the cause attached
	 * to the LanrenorException is what tells them apart.
	 */
	private static final String COULD_NOT_PARSE_XML_FILE_ERROR =
		"There was a problem parsing the XML file ";

    /**
     * Replaced with a new handler at the start of every processSettingXmlFile call, so errors from
     * one application never carry over to the next.
     */
    private LanrenorErrorHandler handler = null;
    
    /**
     * Both flags start true and are cleared on first use, so the leading blank lines print only
     * before the first message of each kind on this instance.
     */
    private boolean firstTimeConversion = true;
    private boolean firstAudioTimeConversion = true;
    
    static boolean doConverting = false;

    /** Constructor. */
	SettingsConverter()
	{		
	}

    public void start()
    {
        // The set is raw, so each element is cast to String when it is read below.
        TreeSet appNames = DirectoryStructure.getInstance().getAllAppNames();
        Iterator iter = appNames.iterator();
        String appName = null;
        while(iter.hasNext())
        {
            // Any Throwable from one application, including unchecked ones such as a
            // NumberFormatException from getVersion, is dropped without output and the loop moves
            // on.
            appName = (String) iter.next();
            try
            {
                processSettingXmlFile(appName);
            }
            catch (Throwable e)
            {
                // failures for one application do not stop the others
            }
        }
    }
	
	/** Reads the Settings of the application.
	 *
	 * @param mAppName		The name of the application for which 
	 *						to read the Settings
	 * @throws LanrenorException if any exceptions were encountered while trying
	 *						to read the XML file						
	 */
	public void processSettingXmlFile(String mAppName) throws LanrenorException
	{		
        // Declared outside the try so every catch block can put the settings path into its
        // message.
        String xmlFile = null;
        DirectoryStructure dirStruct = DirectoryStructure.getInstance();

		// create the error handler
        this.handler = new LanrenorErrorHandler(mAppName);
       
		try
		{
			// get the settings file to validate
            xmlFile = dirStruct.getSettingsPath(mAppName);
            handler.resetFilePath(xmlFile);
			// open it
			Document settingsDoc = XmlAccessUtil.getDocument(new File(xmlFile), this.handler);

			// The handler gathers parse problems instead of throwing, so they are checked here and
			// turned into an exception before any version check or write happens.
			if(handler.foundError())
				throw new LanrenorException(handler.getErrorMsg(), false);
            
            // check the version number of the file
            float ver = getVersion(settingsDoc);
            
            // construct the previous version DTD
            String verStr = "";
            // Exact float comparison works because Float.parseFloat("1.1") and the literal 1.1f
            // give the same float value. A version other than 1.0, 1.1 or 1.2 leaves verStr empty
            // and still enters the conversion below.
            if (ver == 1.0f)
                verStr = "Settings_1-0.dtd";
            else if (ver == 1.1f)
                verStr = "Settings_1-1.dtd";

            // Only a file that reads exactly 1.2 skips the upgrade; a missing or empty version
            // counts as 1.0 and is converted.
            if (ver != 1.2f)
            {
                // print out the info message once
                if (firstTimeConversion == true)
                {
                    // println("\n") prints two line breaks, which separate these messages from
                    // earlier console output.
                    System.out.println("\n");
                    firstTimeConversion = false;
                }
                // print is used without a newline so that "... Completed" finishes the same
                // console line once both writes succeed.
                System.out.print("Converting settings for application '" + mAppName + '\'');

                // save the old version of the Settings xml file
                XmlAccessUtil.outputXml(
                        settingsDoc, 
                        dirStruct.getSettingsDtdPath().replaceFirst("Settings.dtd",verStr),
                        new FileWriter(dirStruct.getSettingsPath(mAppName).replaceFirst("settings.xml", "settings_old.xml"), false));
                    
                // remove the root doc language if it exists, before the version is changed
                removeRootLang(settingsDoc);
                
                // perform a pass over the Settings document converting it
                doConversion (settingsDoc, dirStruct, mAppName);
                    
                // write out the new version of the Settings xml file
                XmlAccessUtil.outputXml(
                        settingsDoc, 
                        dirStruct.getSettingsDtdPath().replaceFirst("Settings.dtd",NEWEST_SETTINGS_DTD), 
                        new FileWriter(xmlFile, false));
                
                System.out.println("... Completed");
            }
            
            // Runs whether or not the upgrade ran, on the document as it now stands, so one call
            // can write both backup files and overwrite settings.xml twice.
            if (isOldAudioPathPresent(settingsDoc))
            {
                // print out the info message once
                if (firstAudioTimeConversion == true)
                {
                    System.out.println(System.getProperty("line.separator"));
                    firstAudioTimeConversion = false;
                }
                // The backup below keeps the DOCTYPE system id parsed from the file and is taken
                // before changeDefaultAudioFilesPath changes the document in place.
                System.out.print("Converting built-in audio paths for application '" + mAppName + '\'');

                // save the first version of the Settings xml file
                XmlAccessUtil.outputXml(
                    settingsDoc, 
                    settingsDoc.getDoctype().getSystemId(), 
                    new FileWriter(dirStruct.getSettingsPath(mAppName).replaceFirst("settings.xml", "settings_old_audio_paths.xml"), false));
                    
                // perform a pass over the Settings document converting it
                changeDefaultAudioFilesPath(settingsDoc);
                
                // Always written against the newest DTD, even when the upgrade pass was skipped
                // because the file was already 1.2.
                XmlAccessUtil.outputXml(
                        settingsDoc, 
                        dirStruct.getSettingsDtdPath().replaceFirst("Settings.dtd",NEWEST_SETTINGS_DTD), 
                        new FileWriter(xmlFile, false));
                System.out.println("... Completed");
            }

        }
		catch(IOException io)
		{
			// IOException is the only case reported as an open failure; the other checked
			// exceptions below are reported as parse failures, each with the original as cause.
			throw new LanrenorException(COULD_NOT_OPEN_XML_FILE_ERROR + xmlFile + '.', io);
		}
		catch(SAXException s)
		{
			throw new LanrenorException(COULD_NOT_PARSE_XML_FILE_ERROR + xmlFile + '.', s);
		}
		catch(ParserConfigurationException p)
		{
			throw new LanrenorException(COULD_NOT_PARSE_XML_FILE_ERROR + xmlFile + '.', p);
		}
		catch(TransformerException t)
		{
			throw new LanrenorException(COULD_NOT_PARSE_XML_FILE_ERROR + xmlFile + '.', t);
		}
        catch(XPathExpressionException xpathEE)
        {
            throw new LanrenorException(COULD_NOT_PARSE_XML_FILE_ERROR + xmlFile + '.', xpathEE);
        }

    }    
    
    /** Returns the version of the settings.xml file.
     * @param doc The document to search.
     * @return The version of the file, or 1.0 if the version attribute
     * is missing or empty.
     * @throws TransformerException
     */
	private float getVersion(Document doc)
		throws TransformerException, XPathExpressionException	
	{				
        // A new XPath is built per call, and the query returns the version attribute of the root
        // application element only.
        XPath xpath =  XPathFactory.newInstance().newXPath();
        Node versionAttribute = (Node) xpath.evaluate("/application/@version", doc, XPathConstants.NODE);
        float version = 0;
        // Missing and empty attributes both give 1.0. Otherwise parseFloat trims surrounding
        // whitespace, so " 1.2 " reads as 1.2f, and it throws NumberFormatException on text such
        // as "v1".
        if(versionAttribute != null)
        {
            String versionString = versionAttribute.getNodeValue();

            // if the found version is an empty string
     		if("".equals(versionString))
     		{
     			// it is version 1.0
                version = 1.0f;
     		}
            else
            {
                // An unchecked NumberFormatException from this line is not among the catch clauses
                // of processSettingXmlFile, so it reaches the Throwable catch in start.
                version = (Float.parseFloat(versionString));
            }
        }
        else
        {
            // no version attribute, treat it as 1.0
            version = 1.0f;
        }
        
        return version;       

	}
    
    /** @param doc The document to search.
     *  @throws TransformerException
     *  @return true or false depending on if the old audio path is present in the document.
     *  @throws XPathExpressionException
     */
    private boolean isOldAudioPathPresent(Document doc)
        throws TransformerException,
        XPathExpressionException
    {
        // Returns true at the first match, checking the four src attributes and then default_path.
        // With XPathConstants.NODE each query gives only the first matching node in document
        // order.
        XPath xpath =  XPathFactory.newInstance().newXPath();

        // <error src="/Lanrenor/audioFiles/applicationError.wav"/>
        Node errorSrcPath = (Node) xpath.evaluate("/application/audio/error/@src", doc, XPathConstants.NODE);
        // The src checks need the value to begin with "/Lanrenor/", so
        // "/Lanrenor/audioFiles/x.wav" matches but "audio/Lanrenor/x.wav" does not.
        if ((errorSrcPath != null) && (errorSrcPath.getNodeValue().startsWith("/Lanrenor/")))
        {
            return true;
        }
        
        // <suspended src="/Lanrenor/audioFiles/suspendedApplication.wav"/>
        Node suspendedSrcPath = (Node) xpath.evaluate("/application/audio/suspended/@src", doc, XPathConstants.NODE);
        if ((suspendedSrcPath != null) && (suspendedSrcPath.getNodeValue().startsWith("/Lanrenor/")))
        {
            return true;
        }
        
        // <initial_on_hold src="/Lanrenor/audioFiles/applicationError.wav"/>
        Node initialOnHoldSrcPath = (Node) xpath.evaluate("/application/audio/initial_on_hold/@src", doc, XPathConstants.NODE);
        if ((initialOnHoldSrcPath != null) && (initialOnHoldSrcPath.getNodeValue().startsWith("/Lanrenor/")))
        {
            return true;
        }
        
        // <main_on_hold src="/Lanrenor/audioFiles/applicationError.wav"/>
        Node mainOnHoldSrcPath = (Node) xpath.evaluate("/application/audio/main_on_hold/@src", doc, XPathConstants.NODE);
        if ((mainOnHoldSrcPath != null) && (mainOnHoldSrcPath.getNodeValue().startsWith("/Lanrenor/")))
        {
            return true;
        }

        // <default_path>file://localhost/V:/Lanrenor/app_name/audioFiles</default_path>
        Node defaultPath = (Node) xpath.evaluate("/application/audio/default_path", doc, XPathConstants.NODE);
        if ((defaultPath != null) && (defaultPath.getFirstChild().getNodeValue().contains("/Lanrenor/")))
        {
            return true;
        }
        

        
        return false;
    }
    
    private void changeDefaultAudioFilesPath(Document doc)
        throws TransformerException,
        XPathExpressionException
    {
        // Each of the five queries mirrors a check in isOldAudioPathPresent and changes the value
        // in place; a missing element or an unmatched value is left alone.
        XPath xpath =  XPathFactory.newInstance().newXPath();

        // <error src="/Lanrenor/audioFiles/applicationError.wav"/>
        Node errorSrcPath = (Node) xpath.evaluate("/application/audio/error/@src", doc, XPathConstants.NODE);
        if ((errorSrcPath != null) && (errorSrcPath.getNodeValue().startsWith("/Lanrenor/")))
        {
            String tempSrcPath = errorSrcPath.getNodeValue();
            // String.replace changes every occurrence, not only the prefix:
            // "/Lanrenor/a/Lanrenor/b.wav" becomes "/CallServices/a/CallServices/b.wav".
            errorSrcPath.setNodeValue(tempSrcPath.replace("/Lanrenor/", "/CallServices/"));
        }
        
        // <suspended src="/Lanrenor/audioFiles/suspendedApplication.wav"/>
        Node suspendedSrcPath = (Node) xpath.evaluate("/application/audio/suspended/@src", doc, XPathConstants.NODE);
        if ((suspendedSrcPath != null) && (suspendedSrcPath.getNodeValue().startsWith("/Lanrenor/")))
        {
            String tempSrcPath = suspendedSrcPath.getNodeValue();
            suspendedSrcPath.setNodeValue(tempSrcPath.replace("/Lanrenor/", "/CallServices/"));
        }
        
        // <initial_on_hold src="/Lanrenor/audioFiles/applicationError.wav"/>
        Node initialOnHoldSrcPath = (Node) xpath.evaluate("/application/audio/initial_on_hold/@src", doc, XPathConstants.NODE);
        if ((initialOnHoldSrcPath != null) && (initialOnHoldSrcPath.getNodeValue().startsWith("/Lanrenor/")))
        {
            String tempSrcPath = initialOnHoldSrcPath.getNodeValue();
            initialOnHoldSrcPath.setNodeValue(tempSrcPath.replace("/Lanrenor/", "/CallServices/"));
        }
        
        // <main_on_hold src="/Lanrenor/audioFiles/applicationError.wav"/>
        Node mainOnHoldSrcPath = (Node) xpath.evaluate("/application/audio/main_on_hold/@src", doc, XPathConstants.NODE);
        if ((mainOnHoldSrcPath != null) && (mainOnHoldSrcPath.getNodeValue().startsWith("/Lanrenor/")))
        {
            String tempSrcPath = mainOnHoldSrcPath.getNodeValue();
            mainOnHoldSrcPath.setNodeValue(tempSrcPath.replace("/Lanrenor/", "/CallServices/"));
        }

        // <default_path>file://localhost/V:/Lanrenor/app_name/audioFiles</default_path>
        Node defaultPath = (Node) xpath.evaluate("/application/audio/default_path", doc, XPathConstants.NODE);
        // Unlike the detection step, only the URI path component is tested here, so "/Lanrenor/"
        // found only in another URI component makes isOldAudioPathPresent return true but leaves
        // the text unchanged.
        if (defaultPath != null)
        {
            try
            {
                Node defaultPathValue = defaultPath.getFirstChild();
                // Text that is not a valid URI, for example one containing a space, throws
                // URISyntaxException and leaves default_path unchanged.
                URI tempURI = new URI(defaultPathValue.getNodeValue());
                if (tempURI.getPath().contains("/Lanrenor/"))
                {
                    tempURI = new URI(tempURI.toString().replace("/Lanrenor/", "/CallServices/"));
                    defaultPathValue.setNodeValue(tempURI.toString());
                }
            }
            catch (URISyntaxException e)
            {
                // not a valid URI, ignore this path
            }
        }
        
    }

    
	/**
	 @param doc The document to search.
	 @throws TransformerException
	 */
	private void removeRootLang(Document doc)
		throws TransformerException, XPathExpressionException
	{
        // Called before doConversion while the upgrade backup is already written, so the removed
        // nodes survive only in settings_old.xml.
        XPath xpath =  XPathFactory.newInstance().newXPath();
        Node parent = (Node) xpath.evaluate("/application/root_doc", doc, XPathConstants.NODE);
        
        if (parent == null)
            return;

		// Only the first language and first encoding children of root_doc are found and removed.
		Node lang = (Node)xpath.evaluate("/application/root_doc/language", doc, XPathConstants.NODE);
        Node encoding = (Node)xpath.evaluate("/application/root_doc/encoding", doc, XPathConstants.NODE);
		
		if (lang != null)
        {
            parent.removeChild(lang);
        }
        if (encoding != null)
        {
            parent.removeChild(encoding);
        }
        
        // dont leave an empty root_doc tag
        if (parent.hasChildNodes() == false)
        {
            // Any child still left, including a whitespace text node if the parser kept one, keeps
            // root_doc in place.
            Node application = (Node)xpath.evaluate("/application", doc, XPathConstants.NODE);
            application.removeChild(parent);
        }
    }
    
    private void doConversion(Document doc, DirectoryStructure ds, String appName)
		throws LanrenorException, IOException, SAXException, ParserConfigurationException, TransformerException, XPathExpressionException
    {
        // Mutates the document only; the caller writes it out. Its config-file writes happen right
        // away, however, and they stay on disk even if a later step fails.
        XPath xpath =  XPathFactory.newInstance().newXPath();
       
        // update the version of the Settings.xml file
        Node application = (Node) xpath.evaluate("/application", doc, XPathConstants.NODE);
        // Updates the version attribute if present or adds it, so the written file reads as 1.2 on
        // the next run and this pass is skipped.
        Node versionNode = (Node) xpath.evaluate("/application/@version", doc, XPathConstants.NODE);
        if (versionNode != null)
            versionNode.setNodeValue("1.2");
        else
            ((Element) application).setAttribute("version", "1.2");

        // add tag for default lang audio
        // <activate_default_lang_audio>true</activate_default_lang_audio>
        Element activate_default_lang_audio = doc.createElement("activate_default_lang_audio");
        activate_default_lang_audio.appendChild(doc.createTextNode("true"));
        // Appended as the last child of application, after all existing settings.
        application.appendChild(activate_default_lang_audio);

        //   <logging_level>COMPLETE</logging_level>

        // change the tags
        Node ll = (Node) xpath.evaluate("/application/logging_level", doc, XPathConstants.NODE);
        
        // <loggers> </loggers>
        Element loggers = doc.createElement("loggers");
        
        // create the configuration file for the error logger
        Element errorLog = doc.createElement("logger_instance");
        errorLog.setAttribute("name", "ErrorLog");
        errorLog.setAttribute("class", "com.lanrenor.logger.application.error.ApplicationErrorLogger");
        errorLog.setAttribute("configuration", "default_error_logger_config.xml");
        // The error logger config is written for every converted application, replacing any
        // existing file of that name in the application data directory.
        createDefaultErrorLoggerConfig(ds, appName);
        
        loggers.appendChild(errorLog);        

        // The string form of evaluate gives the text of the first logging_level, or "" if there is
        // none; lowercasing lets "COMPLETE" match "complete".
        String lowerCaseVal = xpath.evaluate("/application/logging_level",doc).toLowerCase();

        // Any value other than none, minimal, moderate or complete, the empty string included,
        // still adds ActivityLog, but with no configuration attribute and no config file.
        if ("none".equals(lowerCaseVal))
        {
            // don't use the logging, just costumize the error logger
        }
        else
        {
            // create the configuration file for the activity logger
            Element activityLog = doc.createElement("logger_instance");
            activityLog.setAttribute("name", "ActivityLog");
            activityLog.setAttribute("class", "com.lanrenor.logger.application.activity.ActivityLogger");
            
            // minimal activity_logger_config
            if ("minimal".equals(lowerCaseVal))
            {
                activityLog.setAttribute("configuration", "minimal_activity_logger_config.xml");
                createActivityLoggerConfig(ds, appName, "Minimal");
            }
            // moderate activity_logger_config
            else if ("moderate".equals(lowerCaseVal))
            {
                activityLog.setAttribute("configuration", "moderate_activity_logger_config.xml");
                createActivityLoggerConfig(ds, appName, "Moderate");
            }
            // complete activity_logger_config
            else if ("complete".equals(lowerCaseVal))
            {
                activityLog.setAttribute("configuration", "complete_activity_logger_config.xml");
                createActivityLoggerConfig(ds, appName, "Complete");
            }
            
            // Set for each activity logger added, whatever its level.
            activityLog.setAttribute("enforce_call_event_order", "true");
            loggers.appendChild(activityLog);
        }
            
        // create the configuration file for the admin logger
        Element adminLog = doc.createElement("logger_instance");
        adminLog.setAttribute("name", "AdminLog");
        adminLog.setAttribute("class", "com.lanrenor.logger.application.admin.ApplicationAdminLogger");
        
        // The admin logger gets no configuration attribute and no config file is written for it.
        loggers.appendChild(adminLog);
        
        // remove logging_level node.
        application.removeChild(ll);
        // loggers goes at the end of application, after activate_default_lang_audio, not at the
        // position logging_level had.
        application.appendChild(loggers);
        
    }
    private void createDefaultErrorLoggerConfig(DirectoryStructure ds, String appName)
        throws IOException
    {
        // Same file name as the configuration attribute set on ErrorLog in doConversion;
        // FileWriter without the append flag truncates any existing file.
        String file = ds.getApplicationDataAppDirectory(appName) + File.separator + "default_error_logger_config.xml";
        FileWriter w = new FileWriter(file);
        try
        {
            // The DOCTYPE path is relative, so it resolves against the directory this file is
            // written to, four levels up and then into dtds.
            w.write( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                    "<!DOCTYPE configuration SYSTEM \"../../../../dtds/ApplicationErrorLoggerConfig.dtd\">\n" +
                    "<configuration version=\"1.0\" name=\"default_error_logger_config\">\n\t" +
                    "<format delimiter=\",\" remove_delimiter_from_content=\"true\" " +
                    "date_format=\"standard\" date_granularity=\"milliseconds\" print_stack_traces=\"true\"/>\n" +
                    "</configuration>");
            w.flush();
        }    
        finally
        {
            // Closing in finally releases the file even when write throws; the IOException still
            // propagates to the caller.
            w.close();
        }
    }
    private void createActivityLoggerConfig(DirectoryStructure ds, String appName, String level)
        throws IOException
    {
        // level is passed in capitalized
        String capI = level;
        // level arrives capitalized, as "Moderate" for example, and becomes
        // "moderate_activity_logger_config.xml", the same name doConversion puts in the
        // configuration attribute.
        String file = ds.getApplicationDataAppDirectory(appName) + File.separator + level.toLowerCase() + "_activity_logger_config.xml";
        FileWriter w = new FileWriter(file);
        try
        {
            // The three files differ only in the scope logging_level value, which must match one
            // of the level names defined below ("Minimal", "Moderate" or "Complete") exactly, case
            // included.
            w.write( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"+
              "<!DOCTYPE configuration SYSTEM \"../../../../dtds/ActivityLoggerConfig.dtd\">\n" +
              "<configuration version=\"1.0\" name=\"ActivityLog\">\n" +
              "\t<format delimiter=\",\" remove_delimiter_from_content=\"true\" date_format=\"standard\" date_granularity=\"milliseconds\"/>\n" +
              "\t<scope logging_level=\"" + capI + "\">\n" +
              "\t\t<definitions>\n" +
              "\t\t\t<level name=\"Minimal\">\n" +
              "\t\t\t\t<event id=\"start\"/>\n" +
              "\t\t\t\t<event id=\"end\"/>\n" +
              "\t\t\t\t<event id=\"systemError\"/>\n" +
              "\t\t\t\t<event id=\"javaApiError\"/>\n" +
              "\t\t\t\t<event id=\"xmlApiError\"/>\n" +
              "\t\t\t\t<event id=\"vxmlError\"/>\n" +
              "\t\t\t</level>\n" +
              "\t\t\t<level name=\"Moderate\">\n" +
              "\t\t\t\t<event id=\"start\"/>\n" +
              "\t\t\t\t<event id=\"end\"/>\n" +
              "\t\t\t\t<event id=\"elementEnter\"/>\n" +
              "\t\t\t\t<event id=\"elementExit\"/>\n" +
              "\t\t\t\t<event id=\"elementFlag\"/>\n" +
              "\t\t\t\t<event id=\"hotlink\"/>\n" +
              "\t\t\t\t<event id=\"hotevent\"/>\n" +
              "\t\t\t\t<event id=\"warning\"/>\n" +
              "\t\t\t\t<event id=\"systemError\"/>\n" +
              "\t\t\t\t<event id=\"javaApiError\"/>\n" +
              "\t\t\t\t<event id=\"xmlApiError\"/>\n" +
              "\t\t\t\t<event id=\"vxmlError\"/>\n" +
              "\t\t\t</level>\n" +
              "\t\t\t<level name=\"Complete\">\n" +
              "\t\t\t\t<event id=\"start\"/>\n" +
              "\t\t\t\t<event id=\"end\"/>\n" +
              "\t\t\t\t<event id=\"elementEnter\"/>\n" +
              "\t\t\t\t<event id=\"elementExit\"/>\n" +
              "\t\t\t\t<event id=\"elementFlag\"/>\n" +
              "\t\t\t\t<event id=\"defaultInteraction\"/>\n" +
              "\t\t\t\t<event id=\"elementData\"/>\n" +
              "\t\t\t\t<event id=\"custom\"/>\n" +
              "\t\t\t\t<event id=\"hotlink\"/>\n" +
              "\t\t\t\t<event id=\"hotevent\"/>\n" +
              "\t\t\t\t<event id=\"warning\"/>\n" +
              "\t\t\t\t<event id=\"systemError\"/>\n" +
              "\t\t\t\t<event id=\"javaApiError\"/>\n" +
              "\t\t\t\t<event id=\"xmlApiError\"/>\n" +
              "\t\t\t\t<event id=\"vxmlError\"/>\n" +
              "\t\t\t</level>\n" +
              "\t</definitions>\n" +
              "\t</scope>\n" +
              "\t<rotation>\n" +
              "\t\t<by_size mb_limit=\"100\"/>\n" +
              "\t</rotation>\n" +
              "\t<cache>\n" +
              "\t\t<per_call kb_limit=\"50\" allocate=\"once\"/>\n" +
              "\t</cache>\n" +
              "</configuration>");
            w.flush();
        }    
        finally
        {
            w.close();
        }
    }
}
