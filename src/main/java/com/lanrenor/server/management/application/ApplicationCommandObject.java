package com.lanrenor.server.management.application;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Singleton that runs admin commands for a named application and reads that application's admin
 * history log files. All command methods share one Admin and one output buffer field.
 */
public final class ApplicationCommandObject {

    protected static final String IO_EXCEPTION_ERROR =
            "There was an error performing an IO operation while logging an application error using the error logger \"";

    protected static final String ADMIN_LOG_NAME =
            "admin_history";


    private static final String ADMIN_LOGGER_CLASS =
            "com.lanrenor.logger.application.admin.ApplicationAdminLogger";

    private com.lanrenor.server.controller.Admin admin;
    private ByteArrayOutputStream aOut = null;

    private static ApplicationCommandObject instance = null;

    /**
     * Creates the single object 
     */
    private ApplicationCommandObject() {
        // One Admin is created with the single instance and reused for every command.
        admin = new com.lanrenor.server.controller.Admin();
    }


    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized ApplicationCommandObject getInstance() {
        if (instance == null) {
            instance = new ApplicationCommandObject();
        }

        return instance;
    }

    
    
    /**
     * Runs the <code>appdelete</code> admin command and saves the output from that 
     * 
     * @param appName the name of the application to delete
     * @return the console output from performing the remove
     * @throws IOException 
     */
    public String releaseApplication(String appName) throws java.io.IOException {
        // A fresh buffer for each call, so output from an earlier command never appears in this
        // result.
        aOut = new ByteArrayOutputStream();
        admin.executeCommand(aOut, "appdelete " + appName);
        // The console output is decoded with the platform default charset.
        String toReturn =  aOut.toString();
        aOut.close();
        return toReturn;
    }


    /**
     * Runs the <code>appresume</code> admin command and saves the output from that 
     * 
     * @param appName the name of the application to resume
     * @return the console output from performing the resume
     * @throws IOException 
     */
    public String resumeApplication(String appName) throws java.io.IOException {
        aOut = new ByteArrayOutputStream();
        admin.executeCommand(aOut, "appresume " + appName);
        String toReturn =  aOut.toString();
        aOut.close();
        return toReturn;
    }


    public String updateApplication(String appName) throws java.io.IOException {
        aOut = new ByteArrayOutputStream();
        // Unlike release and resume, update and suspend append "nocountdown" to the command text.
        admin.executeCommand(aOut, "appupdate " + appName + " nocountdown");
        String toReturn =  aOut.toString();
        aOut.close();
        return toReturn;
    }


    /**
     * Runs the <code>appsuspend</code> admin command to suspend the application passed into the method
     * 
     * @param appName the name of the application to suspend
     * @return the console output from performing the action
     * @throws IOException 
     */
    public String suspendApplication(String appName) throws java.io.IOException {
        aOut = new ByteArrayOutputStream();
        admin.executeCommand(aOut, "appsuspend " + appName + " nocountdown");
        String toReturn =  aOut.toString();
        aOut.close();
        return toReturn;

    }

 
    /**
     * Returns the administration commands that were done today.
     * @param appName the name of the application to retrieve the admin history for
     * @throws IOException if there is an IO exception
     * @return the contents of today's log file for admin history
     */
    public Vector retrieveAdminHistoryToday(String appName) throws java.io.IOException {
        // Containts the results for today's administration history
        Vector history = new Vector(32);

        // Null means no logger with the admin logger class is configured; a single message line is
        // returned instead of throwing.
        String instanceName = getAdminLoggerInstanceName(appName);
        if (instanceName == null) {
            // No admin logger is configured for the application
            history.add("Application administration history does not exist.");
        } else {          
            // The date to format for the name of the file
            Calendar currentTime = Calendar.getInstance();
            
            // Build file name
            String fileName = com.lanrenor.server.controller.DirectoryStructure.getInstance()
            .getApplicationLoggerFileDirectory(appName, instanceName)
            + ApplicationCommandObject.ADMIN_LOG_NAME 
            + currentTime.get(Calendar.YEAR) + '-'
            + padWithZeros(currentTime.get(Calendar.MONTH) + 1, 2) + '-'
            + padWithZeros(currentTime.get(Calendar.DAY_OF_MONTH), 2) + ".txt";
            
            // The file name is the logger directory followed by admin_historyYYYY-MM-DD.txt.
            // Calendar months are zero-based, hence the +1, and month and day are padded to two
            // digits. If today's file does not exist, FileNotFoundException (an IOException)
            // propagates to the caller.
            BufferedReader reader =
                    new BufferedReader(new FileReader(fileName));
    
            String temp2 = null;
            try {
                // Each line becomes its own Vector element, without line terminators.
                while ((temp2 = reader.readLine()) != null) {
                    history.add(temp2);
                }
            } finally {
                if (reader != null) {
                    reader.close();
                }
            }
        }

        return history;
    }



    /**
     * Returns the administration commands that were executed for this application
     * by all files in the directory for admin history
     * 
     * @param appName the name of the application to retrieve the admin history for
     * @return the contents of all admin history files
     * @throws IOException 
     */
    public Vector retrieveAdminHistoryAll(String appName)  throws java.io.IOException {
        // Containts the results for all of the administration history
        Vector history = new Vector(64);

        String instanceName = getAdminLoggerInstanceName(appName);

        if (instanceName == null) {
            history.add("Application administration history does not exist.");
        } else {
            // The file name is appended directly to this path, so the directory string must
            // already end with a separator.
            String adminLogDir = com.lanrenor.server.controller.DirectoryStructure.getInstance().getApplicationLoggerFileDirectory(appName, instanceName);
            File dir = new File(adminLogDir);
            // list() gives no guaranteed order, so lines from different days may not come out in
            // date order. Every entry in the directory is read, not only admin_history files.
            String[] files = dir.list();

            BufferedReader reader = null;
            String fileName = null;

            for (int i = 0, len = files.length; i < len; i++) {
                fileName = files[i];

                reader = new BufferedReader(new FileReader(adminLogDir + fileName));
                // Each file is closed before the next is opened. An IOException on any file ends
                // the whole method, and the lines gathered so far are lost.
                try {
                    String temp2 = null;
                    while ((temp2 = reader.readLine()) != null) {
                        history.add(temp2);
                    }
                } finally {
                    if (reader != null) {
                        reader.close();
                    }
                }
            }
        }

        return history;
    }



    /**
     * Runs the <code>appstatus</code> admin command to get the status of the application passed into the method
     * 
     * @param appName the name of the application to retrieve the status for
     * @return the console output from performing the action
     * @throws IOException 
     */
    public String getStatus(String appName) throws java.io.IOException {
    	aOut = new ByteArrayOutputStream();
        admin.executeCommand(aOut, "appstatus " + appName);
    	String message = aOut.toString();
    	aOut.close();
        return message;
    }



    /**
     * Pads the given value with zeros that number of times, so after the zeros
     * are inserted into the string buffer the buffer will be "size" long with
     * the number embeded in the end of the buffer
     * @param value The value to pad with zeros
     * @param size The size of the string to create
     * @return String containing "size" characters
     */
    private String padWithZeros(int value, int size) {
        // The return value
        StringBuffer toReturn = new StringBuffer(size);
        
        // String representation of the given value
        String valueAsString = Integer.toString(value);
        
        // Adds one zero for each missing digit, and none when the number already fills the size.
        // For example, (7, 2) gives "07" and (12, 2) gives "12".
        for (int i = size - valueAsString.length(); i > 0; i--) {
            // Append a zero
            toReturn.append('0');
        }
        
        // Append the value with leading zeros
        toReturn.append(value);
        
        return toReturn.toString();
    }

    
    
    // Returns the instance name of the admin logger, or null if none is configured
    private String getAdminLoggerInstanceName(String appName) {
com.lanrenor.server.controller.LanrenorServerConfiguration.get(appName).getSettings().getLoggerInstanceNames();
	Map loggerClasses = com.lanrenor.server.controller.LanrenorServerConfiguration.get(appName).getSettings().getLoggerClasses();
        	
	// iterate through the map looking for the admin logger class
	Iterator itr = loggerClasses.entrySet().iterator();
	// Stays null when no configured logger uses the admin logger class.
	String instanceName = null;
	Map.Entry entry = null;
 	while (itr.hasNext()) {
 	    entry = (Map.Entry) itr.next();
 	    
	    // The first matching entry wins; with several admin loggers, the choice depends on the
	    // map's iteration order.
	    if (loggerClasses.get(entry.getKey()).equals(ADMIN_LOGGER_CLASS)) {
            instanceName = (String) entry.getKey();
            break;
        }
	}
	
	return instanceName;
    }

}
