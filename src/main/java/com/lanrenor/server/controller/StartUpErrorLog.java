package com.lanrenor.server.controller;

import com.lanrenor.server.LanrenorException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The StartUpErrorLog is a mechanism to allow logging of errors before the Logging Service has been
 * initialized.  Logging Service log files cannot be written to prior to its initialization, so if
 * an error occurs during the initialization of the server, critical information could be lost or
 * misinterpreted.
 */
public final class StartUpErrorLog {
	
   /**
    * Used whenever neither the message nor the error supplies text, and by logErrorToStandardErr
    * when the original message is null.
    */
   public static final String GENERIC_ERROR_MSG = "An error has occurred.";
   
   /**
    * The shared instance. It is only read or replaced inside the synchronized getStartUpErrorLog.
    */
   private static StartUpErrorLog startUpErrorLog = null;
   
   private static String globalLogPath = "";
   
   private static final String START_UP_ERROR_LOG_NAME = "startup_error_log";
   
   private static final String LOGGING_ERROR_WAS = "An exception occurred while trying to log the original error. The logging exception was: ";
   
   private static final String SERVER_ERROR = ", SERVER ERROR: ";
   
   static final String SERVER_WARNING = ", SERVER WARNING: ";
   
   private static final String ORIGINAL_ERROR_PREFIX = " The error was: ";
   
   private static final String ROOT_CAUSE_MSG = " The root cause was: ";
   
   private static final String FILE_DATE_FORMAT = "yyyy-MM-dd";
   
   private static final String LOGS_DATE_FORMAT = "MM/dd/yyyy HH:mm:ss";

   private File file = null;
   
   private PrintWriter writer = null;
   
   private String filename;
   
   /**
    * Holds only the day of month (1 to 31) of the file's date. Each call compares it with today's
    * day of month to decide whether to start a new file.
    */
   private int dateOfLog = 0;
   
   public static void logStartUpError(String message){
      logStartUpError(null, message, false);
   }
   
   public static void logStartUpWarning(String message){
      logStartUpError(null, message, false, false);
   }

   public static void logStartUpError(Throwable error,String message,boolean logStackTrace){
      logStartUpError(error, message, logStackTrace, true);
   }
   
   /**
    * Writes an error or warning message to the startup_error_log at some point
    * during initialization, before the Logging Service has been created.
    */
   public static void logStartUpError(Throwable error, String message, boolean logStackTrace, boolean isError) {
      
      // The controller's display-stack-traces setting overrides the caller's flag.
      if (Controller.displayStackTraces()) {
         logStackTrace = true;
      }
      
      // In debug mode the error also goes to standard error, whether or not the file write below
      // succeeds.
      if (Controller.inDebugMode() && error != null) {
         error.printStackTrace();
      }
      
      StartUpErrorLog logger = null;
      
      // If the log file cannot be opened, only the message and the file-opening problem reach
      // standard error. The error itself is not logged.
      try {
         logger = getStartUpErrorLog();  
      } catch (LanrenorException e) {
         logErrorToStandardErr(message, e);
         return;         
      }
      logger.log(new Date(), error, message, logStackTrace, isError);
   }
   
   private void log(Date time, Throwable error, String message, boolean logStackTrace,
      boolean isError) {
      String finalMessage = getFinalMessage(error, message);
      SimpleDateFormat outputDateFormat = new SimpleDateFormat(LOGS_DATE_FORMAT);
      String timeStr = outputDateFormat.format(time);
      // Commas are stripped from the time and the message, so the comma after the time is the only
      // one on the line, as in "time, SERVER ERROR: text".
      writer.println(removeCommas(timeStr) + (isError ? SERVER_ERROR : SERVER_WARNING) + 
         removeCommas(finalMessage)); 
      // Stack trace lines are written as they are, commas included.
      if (error != null && logStackTrace) {
         error.printStackTrace(writer);
      }
      // Flushed after every entry so the entry is in the file at once, even if startup then fails.
      writer.flush();    
   }
   
   /**
    * Synchronized so concurrent callers share one instance and a day change replaces the file only
    * once.
    */
   private static synchronized StartUpErrorLog getStartUpErrorLog() throws LanrenorException {
      Date callStartDate = new Date();
      if (startUpErrorLog == null) {
         startUpErrorLog = createStartUpErrorLog(callStartDate);
      } else {
         Calendar cal = Calendar.getInstance();
         cal.setTime(callStartDate);
         // The day of month has changed. Close the old writer and open a file whose name carries
         // the new date.
         if (cal.get(Calendar.DAY_OF_MONTH) != startUpErrorLog.getDateOfLog()) {
            startUpErrorLog.close();
            startUpErrorLog = createStartUpErrorLog(callStartDate);
         } else if (!startUpErrorLog.logFileExists()) {
            try {
               startUpErrorLog.createPrintWriter();
            } catch (IOException ioe) {
               throw new LanrenorException("The system is experiencing an error with log file: " + 
                  startUpErrorLog.getFilePath() + ".  The error was: " + ioe.getMessage(), ioe);
            }
         }
      }
      return startUpErrorLog;
   }
   
   private static StartUpErrorLog createStartUpErrorLog(Date callStartDate) throws LanrenorException {
      // The logs directory is looked up again each time a new file is created.
      globalLogPath = DirectoryStructure.getInstance().getGlobalLogsDirectory();
      SimpleDateFormat simpleDateFormater = new SimpleDateFormat(FILE_DATE_FORMAT);
      String dateString = simpleDateFormater.format(callStartDate);
      // Nothing is inserted between the directory and the name, so the directory string must end
      // with a path separator. The file name is "startup_error_log", then the date in yyyy-MM-dd
      // form, then ".txt".
      String pathName = globalLogPath + START_UP_ERROR_LOG_NAME + dateString + ".txt";
      try {
         Calendar cal = Calendar.getInstance();
         cal.setTime(callStartDate);
         return new StartUpErrorLog(pathName, cal.get(Calendar.DAY_OF_MONTH));
      } catch (IOException ioe) {
         throw new LanrenorException("The system is experiencing an error with log file: " + 
            pathName + ".  The error was: " + ioe.getMessage(), ioe);
      }
   }
   
   private StartUpErrorLog(String filename, int dateOfLog) throws IOException {
      this.filename = filename;
      createPrintWriter();
      // Set only after the writer opened. If opening throws, no instance is created.
      this.dateOfLog = dateOfLog;
   }
   
   @edu.umd.cs.findbugs.annotations.SuppressWarnings("RV_RETURN_VALUE_IGNORED_BAD_PRACTICE")
   private void createPrintWriter() throws IOException {
      // The results of mkdirs and createNewFile are ignored. If they fail, opening the FileWriter
      // below throws the IOException instead.
      file = new File(filename);
      if (!file.exists()) {
         File dirs = file.getParentFile();
         dirs.mkdirs();
         file.createNewFile();
      }
      // Closes any earlier writer so its file handle is released before it is replaced.
      if (writer != null) {
         writer.flush();
         writer.close();
      }
      // Append mode keeps entries already written to the same day's file.
      writer = new PrintWriter(new FileWriter(filename, true));
   }
   
   private int getDateOfLog() {
      return dateOfLog;
   }
   
   private String getFilePath() {
      return filename;
   }
   
   /**
    * Returns false before any file has been opened.
    */
   private boolean logFileExists() {
      if (file != null) {
         return file.exists();
      } else {
         return false;
      }
   }
   
   private void close() {
      if (writer != null) {
         writer.close();
      }
   }
   
   /**
    * Removes any commas from a String.
    *
    * @return The string with all commas removed
    * @param str This is the string from to remove commas from.
    */
   private String removeCommas( String str ) 
   {
      // A null message becomes empty, so "null" is never written.
      if( str == null ) 
         return ""; 
      else 
      { 
         // if it didn't contain a comma then don't replace the string
         if( str.indexOf( ',' ) == -1 )
            return str;
         else // delete every comma
         {
            StringBuffer buf = new StringBuffer( str );
            // walk backwards so deletions do not shift the unvisited characters
            int length = buf.length() - 1;
            for ( int i=length;i>=0;i-- ) 
            {
               if( buf.charAt( i ) == ',')
                  buf.deleteCharAt( i); 
            }
            return buf.toString(); 
         }
      } 
   }
   
   /**
    * Builds the text as the message, then " The error was: " and the error details. Example:
    * message "Load failed" with an IOException("disk") gives "Load failed The error was:
    * java.io.IOException: disk".
    */
   private String getFinalMessage(Throwable error, String message) {
      StringBuffer finalMessage = new StringBuffer(0);

      // With no message and no error, only the generic text is returned.
      if (message == null) {
         if (error == null) {
            return GENERIC_ERROR_MSG;
         } else {
            if (!(error instanceof LanrenorException)) {
               finalMessage.append(GENERIC_ERROR_MSG);
            } 
         }
         // If Exception is an LanrenorException, it will include the error message.
      } else {
         finalMessage.append(message);
      }
      
      if (error != null) {
         finalMessage.append(ORIGINAL_ERROR_PREFIX);
      	if (error instanceof LanrenorException) {
            String errorMsg = error.getMessage();
            if (errorMsg != null) {
               finalMessage.append(errorMsg);
            }
            Throwable rootCause = error.getCause();
            if (rootCause != null) {
               if (rootCause instanceof LanrenorException) {
                  // The cause's message is appended straight after the outer message, with no
                  // separator.
                  finalMessage.append(((LanrenorException)rootCause).getMessage());
                  Throwable rootCause2 = rootCause.getCause();
                  if (rootCause2 != null) {
                     finalMessage.append(ROOT_CAUSE_MSG + rootCause2.getClass().getName());
                     String rootCauseMessage2 = rootCause2.getMessage();
                     if (rootCauseMessage2 != null) {
                        finalMessage.append(": " + rootCauseMessage2);
                     }
                  }
               } else {
                  finalMessage.append(ROOT_CAUSE_MSG + rootCause.getClass().getName());
                  String rootCauseMessage = rootCause.getMessage();
                  if (rootCauseMessage != null) {
                     finalMessage.append(": " + rootCauseMessage);
                  }
               }
            }
         } else {
            finalMessage.append(error.getClass().getName());
            String errorMsg = error.getMessage();
            if (errorMsg != null) {
               finalMessage.append(": " + errorMsg);
            }
         }
      }
      return finalMessage.toString();
   }
   
   /**
    * Converts the stack trace into a string.
    * 
    * @param ex This is an exception object to convert the stack trace
    * from.
    * @return a string containing the stack trace of the exception.
    */
   public static String convertStackTrace( Throwable ex ) {
      StringWriter sw = new StringWriter(); 
      // A null throwable yields an empty string.
      if (ex != null) {
         ex.printStackTrace(new PrintWriter(sw));
      } 
      return sw.getBuffer().toString(); 
   }
   
   /**
    * This method is used to log a message when there is an error writing into the 
    * start up error log. The implementation for this method is very basic so that it 
    * can be invoked in situations where other error messaging utilities cannot be used.
    * @param originalErrorMsg This is error message describing the problem which was
    * originally being logged
    * @param loggingError This exception relates to the problem logging the original error.
    */
   public static void logErrorToStandardErr(String originalErrorMsg, Throwable loggingError) {
      // Writes only to System.err. A logging error with a null message adds no second line.
      if (originalErrorMsg == null) {
         originalErrorMsg = GENERIC_ERROR_MSG;
      }
      System.err.println(originalErrorMsg);
      String loggingErrorMsg = null;
      if (loggingError != null) {
         loggingErrorMsg = loggingError.getMessage();
         if (loggingErrorMsg != null) {
            System.err.println(LOGGING_ERROR_WAS + loggingErrorMsg);
         }
      }
   }

}
