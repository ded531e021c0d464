package com.lanrenor.server.management.global;

import com.lanrenor.server.controller.Admin;
import com.lanrenor.server.controller.DirectoryStructure;
import com.lanrenor.server.controller.GlobalConfigLoader;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;
import java.util.Vector;

/**
 * This class represents the gateway or encapsulating object that
 * wraps the Admin executable object. This is the object
 * that is used to store the logic required to actually perform
 * all the Admin calls to the Lanrenor Server.
 * 
 */
public final class GlobalCommandObject {
    
    /////////////////////////////////////////////////////////////////////////
    // Static Final Class Fields
    /////////////////////////////////////////////////////////////////////////
    
    private static final String ADMIN_LOG_NAME = "admin_history";
    /**
     * These messages are returned as the only element of the history Vector in place of log lines,
     * so those paths never return an empty Vector.
     */
    private static final String NO_LOG_AVAILABLE = "No global administration history log available.";
    /**
     * NO_ADMIN_ACTIVITY covers an empty or unreadable log directory; NO_ADMIN_ACTIVITY_TODAY
     * covers a missing file for the current day only.
     */
    private static final String NO_ADMIN_ACTIVITY = "There has been no administration activity since the system started up.";
    private static final String NO_ADMIN_ACTIVITY_TODAY = "There has been no administration activity performed today.";
    /**
     * Prefixes the message of any IOException met while reading a log, followed by a line
     * separator and the original message.
     */
    private static final String ERROR_READING_LOG_FILE = "An error was encountered attempting to read the administration log file: ";
    
    /////////////////////////////////////////////////////////////////////////
    // Member Field Variables
    /////////////////////////////////////////////////////////////////////////
    
    /** 
     * The Admin object to which the GlobalCommandObject will delegate all
     * of its work.
     */
    private Admin admin = null;
    
    /**
     * The stream collecting the output of the last admin command.
     */
    private ByteArrayOutputStream aOut = null;
    
    /** 
     * The current instance of the GlobalCommandObject 
     */
    private static GlobalCommandObject instance = null;
    
    /**
     * Constructor. Assigns an instance of the Lanrenor Server's 
     * Admin class to the admin class variable.
     */
    private GlobalCommandObject() {
        // Built once, since the constructor runs only from getInstance; all commands go through
        // this single Admin. Every command replaces aOut with a fresh stream, so aOut only ever
        // holds the output of the latest command.
        admin = new Admin();
    }
    
    /**
     * Singleton accessor method. Returns the current instance of the 
     * GlobalCommandObject, or constructs a new one if an instance
     * has not yet been constructed.
     */
    public static synchronized GlobalCommandObject getInstance() {
        // Synchronized so concurrent first calls still create only one instance and one Admin.
        if (instance == null) {
            instance = new GlobalCommandObject();
        }
        return instance;
    }

    /**
     * GetStatus: runs the 'globalstatus' admin command.
     * 
     * @return the full status report as a String.
     */
    public String getStatus() throws IOException {
        // create the output stream for the admin
        aOut = new ByteArrayOutputStream();
        // now execute the method on the admin object
        admin.executeCommand(aOut, "globalstatus");
        // get the output stream as the return String
        String result = aOut.toString();
        // close the output stream 
        aOut.close();
        // return the method result
        return result;
    }

    /**
     * DeployAllNewApps: runs the 'globaldeploy' admin command.
     * 
     * @return the results of the deploy all action.
     */
    public String deployAllNewApps() throws IOException {
        // create the output stream for the admin
        aOut = new ByteArrayOutputStream();
        // now execute the method on the admin object
        admin.executeCommand(aOut, "globaldeploy");
        // get the output stream as the return String
        String result = aOut.toString();
        // close the output stream 
        aOut.close();
        // return the method result
        return result;
    }

    /**
     * ListAllNewApps: runs the 'globallist' admin command.
     * 
     * @return a String representation of the application names for all new
     * VoiceXML Applications that are available to be deployed via the
     * deployAllNewApps() command.
     */
    public String listAllNewApps() throws IOException {
        // create the output stream for the admin
        aOut = new ByteArrayOutputStream();
        // now execute the method on the admin object
        admin.executeCommand(aOut, "globallist");
        // get the output stream as the return String
        String result = aOut.toString();
        // close the output stream 
        aOut.close();
        // return the method result
        return result;
    }

    /**
     * DeployNewApp: runs the 'appdeploy' admin command for one application.
     * 
     * @param appName the name of the application.
     * 
     * @return the results of the deploy new application action.
     */
    public String deployNewApp(String appName) throws IOException {
        // create the output stream for the admin
        aOut = new ByteArrayOutputStream();
        // now execute the method on the admin object
        admin.executeCommand(aOut, "appdeploy " + appName);
        // get the output stream as the return String
        String result = aOut.toString();
        // close the output stream 
        aOut.close();
        // return the method result
        return result;
    }
    
    /**
     * FlushAllOldApps: Flushes all old apps from memory.
     * 
     * @return the results of the method call
     */
    public String flushAllOldApps() throws IOException {
        // create the output stream for the admin
        aOut = new ByteArrayOutputStream();
        // now execute the method on the admin object
        admin.executeCommand(aOut, "globalflusholdapps");
        // get the output stream as the return String
        String result = aOut.toString();
        // close the output stream 
        aOut.close();
        // return the method result
        if(result == null || result.length() == 0) {
            // Empty output from globalflusholdapps means nothing was flushed; this message
            // replaces it.
            result = "There were no old applications to flush.";
        }
        return result;
    }

    /**
     * SuspendCallServices: runs the 'globalsuspendall' admin command.
     * 
     * @return the results of the suspend services action.
     */
    public String suspendCallServices() throws IOException {
        // create the output stream for the admin
        aOut = new ByteArrayOutputStream();
        // now execute the method on the admin object
        admin.executeCommand(aOut, "globalsuspendall nocountdown");
        // get the output stream as the return String
        String result = aOut.toString();
        // close the output stream 
        aOut.close();
        // return the method result
        return result;
    }

    /**
     * ResumeCallServices: runs the 'globalrestoreall' admin command.
     * 
     * @return the results of the resume services action.
     */
    public String resumeCallServices() throws IOException {
        // create the output stream for the admin
        aOut = new ByteArrayOutputStream();
        // now execute the method on the admin object
        admin.executeCommand(aOut, "globalrestoreall");
        // get the output stream as the return String
        String result = aOut.toString();
        // close the output stream 
        aOut.close();
        // return the method result
        return result;
    }

    /**
     * UpdateAllApps: runs the 'globalupdate' admin command.
     * 
     * @return the results of the update all action.
     */
    public String updateAllApps() throws IOException {
        // create the output stream for the admin
        aOut = new ByteArrayOutputStream();
        // now execute the method on the admin object
        admin.executeCommand(aOut, "globalupdate nocountdown");
        // get the output stream as the return String
        String result = aOut.toString();
        // close the output stream 
        aOut.close();
        // return the method result
        return result;
    }

    /**
     * UpdateCommonClasses: runs the 'updatecommonclasses' admin command.
     * 
     * @return the results of the update Common Classes action.
     */
    public String updateCommonClasses() throws IOException {
        // create the output stream for the admin
        aOut = new ByteArrayOutputStream();
        // now execute the method on the admin object
        admin.executeCommand(aOut, "updatecommonclasses");
        // get the output stream as the return String
        String result = aOut.toString();
        // close the output stream 
        aOut.close();
        // return the method result
        return result;
    }

    /**
     * RetrieveAdminHistoryToday: reads today's global administration log.
     * 
     * @return the history of all global administration activities for today.
     */
    public Vector retrieveAdminHistoryToday() throws IOException {
        // the Vector storing the results we will read from the Logger
        // log file.
        Vector history = new Vector(16);
        // the instance of the GlobalAdminLogger we will read
        String theInstanceName = this.getGlobalAdminInstanceName();
        // if we don't find an instance
        if (theInstanceName == null) {
            // No logger instance is mapped to the admin logger class, so there is no log directory
            // to read.
            history.add(NO_LOG_AVAILABLE);
            return history;
        }
        // the current time
        Calendar currentTime = Calendar.getInstance();
        // the filename we shall parse
        String fileName = DirectoryStructure.getInstance().
            getGlobalLoggerLogsDirectory(theInstanceName) + ADMIN_LOG_NAME + currentTime.get(Calendar.YEAR) +
            '-' + padWithZeros(currentTime.get(Calendar.MONTH) + 1, 2) + '-' + 
            padWithZeros(currentTime.get(Calendar.DATE), 2) + ".txt";
        // the file reader utilities
        BufferedReader reader = null;
        // The name above is directory + "admin_history" + year-month-day + ".txt", with month and
        // day padded to two digits; Calendar.MONTH counts from 0, so index 2 becomes "03". The
        // directory string is joined directly, so it must end with a separator.
        try
        {
            // make sure the file exists
            if (new File(fileName).exists()) {
                // create the new reader
                reader = new BufferedReader(new FileReader(fileName));
                // the line we read from the file
                String temp = null;
                // read the lines of the file and add them to the Vector
                while ((temp = reader.readLine()) != null) {
                    // Lines are kept in file order, one Vector element per line without line
                    // terminators.
                    history.add(temp);
                }
                // return the current vector
                return history;
            }
            // if we have no file as of yet
            history.add(NO_ADMIN_ACTIVITY_TODAY);
            // return the current vector
            return history;
        }
        catch (IOException ioe)
        {
            // throw a new IOException
            throw new IOException(ERROR_READING_LOG_FILE + System.getProperty("line.separator") + ioe.getMessage());
        }
        finally
        {
            // Closes the reader on every path, including the rethrow above; it stays null when
            // today's file does not exist.
            if (reader != null)
                reader.close();
        }
    }
    
    /**
     * RetrieveAdminHistoryAll: reads all global administration logs.
     * 
     * @return the history of all global administration activities.
     */
    public Vector retrieveAdminHistoryAll() throws IOException {
        // the Vector storing the results we will read from the Logger
        // log file.
        Vector history = new Vector(64);
        // the instance of the GlobalAdminLogger we will read
        String theInstanceName = this.getGlobalAdminInstanceName();
        // if we don't find an instance
        if (theInstanceName == null) {
            // Same fallback as retrieveAdminHistoryToday when no admin logger instance is
            // configured.
            history.add(NO_LOG_AVAILABLE);
            return history;
        }
        // the directory we will search for filenames prefixed with 
        // "admin_history"
        String adminLogDir = 
            DirectoryStructure.getInstance().getGlobalLoggerLogsDirectory(theInstanceName);
        // the directory
        File dir = new File(adminLogDir);
        // get the String array of filenames
        String[] files = dir.list();
        // if there are no files
        if (files == null || files.length == 0) {
            // File.list returns null when the path is not a directory or cannot be read; both
            // cases, and an empty directory, yield the no-activity message.
            history.add(NO_ADMIN_ACTIVITY);
            return history;
        }
        // the file reader utilities
        BufferedReader reader = null;
        // File.list gives no order guarantee, so days may appear out of sequence in the merged
        // history.
        try
        {
            // now search for all files whose prefix is 
            // admin_history
            for (String fileName: files) {
                // if this is an admin history file
                if (fileName.startsWith(ADMIN_LOG_NAME)) {
                    // open a reader for the file
                    reader = new BufferedReader(new FileReader(adminLogDir + fileName));
                    // the line we read from the file
                    String temp = null;
                    // read the lines of the file and add them to the Vector
                    while ((temp = reader.readLine()) != null) {
                        // Every line of every admin_history file is appended, with no separator
                        // between files.
                        history.add(temp);
                    }
                    // close this file before opening the next one
                    reader.close();
                    // Cleared after closing so the finally block does not close the same reader
                    // twice; a failure mid-file leaves it set for finally to close.
                    reader = null;
                }
            }
        }
        catch (IOException ioe)
        {
            // throw a new IOException
            throw new IOException(ERROR_READING_LOG_FILE + System.getProperty("line.separator") + ioe.getMessage());
        }
        finally
        {
            if (reader != null)
                reader.close();
        }
        // If the directory holds files but none match the prefix, the Vector is returned empty,
        // without a message.
        return history;    
    }
    
    /**
     * Search through the instances until we find one that is a GlobalAdminLogger.
     * 
     * @return the instance name of the global admin logger
     */
    private String getGlobalAdminInstanceName() {
        // Returns the first instance whose class matches; with several, which one wins depends on
        // the map's key order.
        for( String instanceName : GlobalConfigLoader.globalLoggerClasses.keySet() ) {
            
            String className = GlobalConfigLoader.globalLoggerClasses.get( instanceName );
            // Compared by exact class name, so a subclass of the admin logger is not found.
            String adminLoggerClass = "com.lanrenor.logger.global.admin.GlobalAdminLogger";
            
            if( adminLoggerClass.equals( className ) ) {
                return instanceName;
            }
        }
        // Null tells both history readers to return NO_LOG_AVAILABLE instead of reading files.
        return null;
    }
    
    /**
     * Pad a value with leading zeros.
     * 
     * @param value the value to pad
     * @param size the size of the resulting string
     * @return a string of <code>size</code> with leading zeros if necessary
     */
    private String padWithZeros(int value, int size)
    {
        // Pads only; a value longer than size is kept whole, so (7, 2) gives "07" and (123, 2)
        // gives "123".
        StringBuffer toReturn = new StringBuffer(size);
        String valueAsString = Integer.toString(value);
        for (int i = size - valueAsString.length(); i > 0; i--)
        {
            toReturn.append('0');
        }
        toReturn.append(value);
        // Appends the int directly; valueAsString only serves to count the zeros needed.
        return toReturn.toString();
    }
    
    
    /**
     * The admin output must be exactly the digits of an int; a trailing newline, blank output or
     * other text throws NumberFormatException, which is not an IOException.
     */
    public int getConcurrentCallersStatus() throws IOException
    {
        // create the output stream for the admin
        aOut = new ByteArrayOutputStream();
        // now execute the method on the admin object
        admin.executeCommand(aOut, "concurrentCallersStatus");
        // get the output stream as the return String
        String strResult = aOut.toString();
        // close the output stream 
        aOut.close();
        // return the method result
        int result = Integer.valueOf(strResult).intValue();
        
        return result;
    }
    
    /**
     * Parsed the same way as getConcurrentCallersStatus, with the same NumberFormatException on
     * non-integer output.
     */
    public int getLicensePortsStatus() throws IOException
    {
        // create the output stream for the admin
        aOut = new ByteArrayOutputStream();
        // now execute the method on the admin object
        admin.executeCommand(aOut, "licensePortsStatus");
        // get the output stream as the return String
        String strResult = aOut.toString();
        // close the output stream 
        aOut.close();
        // return the method result
        int result = Integer.valueOf(strResult).intValue();
        
        return result;
    }
    
    /**
     * parseInt here behaves like valueOf(...).intValue() in the methods above.
     */
    public int getAvailablePortsStatus() throws IOException
    {
        // create the output stream for the admin
        aOut = new ByteArrayOutputStream();
        // now execute the method on the admin object
        admin.executeCommand(aOut, "availablePortsStatus");
        // get the output stream as the return String
        String strResult = aOut.toString();
        // close the output stream 
        aOut.close();
        // return the method result
        int result = Integer.parseInt(strResult);
        
        return result;
    }
    
    /**
     * Returns the raw admin output text without any parsing.
     */
    public String getAppsStatus() throws IOException
    {
        // create the output stream for the admin
        aOut = new ByteArrayOutputStream();
        // now execute the method on the admin object
        admin.executeCommand(aOut, "appsStatus");
        // get the output stream as the return String
        String result = aOut.toString();
        // close the output stream 
        aOut.close();
        // return the method result
        return result;
    }
}
