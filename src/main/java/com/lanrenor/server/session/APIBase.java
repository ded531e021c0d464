package com.lanrenor.server.session;

import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.global.ApplicationAPI;
import com.lanrenor.server.logger.ApplicationLoggerBase;
import com.lanrenor.server.session.user.UserAPI;

import java.util.HashMap;

/**
 * Every method delegates to mData. The call-phase subclasses work on the per-call state through
 * this shared field.
 */
public abstract class APIBase extends ComponentAPI
{

      /**
       * Set session data using a key and an object.  Session data lasts for
       * the entire call.  Key cannot be null.
       *
       * @param key the key to be used to access the data
       * @param data the data to be stored
       * @exception LanrenorException if a null key is passed
       */
      public void setSessionData(String key, Object data)
                   throws LanrenorException
      {
            // Only the key is checked here; a null data value is passed on to mData.
            if (key == null)
                throw new LanrenorException("Key cannot be null when setting session data.");

            mData.setSessionData(key, data);
      } // setSessionData()


      /**
       * Removes all data that has been stored for this call.
       */
      public void removeAllSessionData ()
      {
            mData.removeAllSessionData();

      } // removeAllSessionData()


      /**
       * This method will cause a log entry to be written notifying the client
       * of an error.
       *
       * @param error a string indicating what the error is
       */
      public void logError(String error)
      {
          mData.logWarning(error);
      } // logError()


      /**
       * This method will cause a log entry to be written notifying the client
       * of a warning.
       *
       * @param warning a string indicating what the warning is
       */
      public void logWarning(String warning)
      {
            mData.logWarning(warning);

      } // logWarning()


      /**
       * This method sets the maintainer who is in charge of this call.
       *
       * @param maintainer the name of the maintainer
       */
      public void setMaintainer(String maintainer)
      {
            mData.setMaintainer(maintainer);

      } // setMaintainer()


      /**
       * This method sets the default audio path used for this session.
       *
       * @param path the path to the audio files
       */
      public void setDefaultAudioPath(String path)
      {
            mData.setDefaultAudioPath(path);

      } // setDefaultAudioPath


      /**
       * This method sets the session timeout.
       *
       * @param seconds the timeout
       */
      public void setSessionTimeout(int seconds)
      {
            mData.setSessionTimeout(seconds);

      } // setSessionTimeout()


      /**
       * This method sets the language for the document that is currently being
       * processed.  See more info on setLanguage()
       *
       * @param language the language creating format
       */
      public void setMainDocumentLanguage(String language)
      {
            // This goes through the overridable setDocumentLanguage, so an override in a subclass
            // such as CallStartAPI also applies here.
            setDocumentLanguage(language);

      } // setMainDocumentLanguage()


      /**
       * This method sets the encoding for the document that is currently being
       * processed.  See more info on setEncoding()
       *
       * @param language the string creating format
       */
      public void setMainDocumentEncoding(String language)
      {
            // This goes through the overridable setDocumentEncoding, so subclass overrides apply
            // to the main document too.
            setDocumentEncoding(language);

      } // setMainDocumentEncoding


      /**
       * This method sets the encoding for the document that is currently being
       * processed.  See more info on setEncoding()
       *
       * @param language the string creating format
       */
      public void setDocumentEncoding(String language)
      {
            mData.setDocumentEncoding(language);

      } // setDocumentEncoding


      /**
       * This method sets the language for the document that is currently being
       * processed.  See more info on setLanguage()
       *
       * @param language the language creating format
       */
      public void setDocumentLanguage(String language)
      {
            mData.setDocumentLanguage(language);

      } // setDocumentLanguage()


      /**
       * This method provides access to the UserAPI.
       */
      public UserAPI getUserAPI()
      {
            return(mData.getUserAPI());

      } // getUserAPI()


      /**
       * This method provides access to a way to log call-specific data.
       *
       * @param dataName the common name of the data item being logged
       * @param dataValue the data to be logged
       */
      public void addToLog(String dataName, String dataValue)
      {
            mData.addToLog(dataName, dataValue, false);

      } // addToLog()


      /**
       * This method provides access to a way to access logs created in the session.
       *
       * @param loggerInstanceName the name of the logger instance
       */
      public ApplicationLoggerBase getLogger(String loggerInstanceName)
      {
            return(mData.getLogger(loggerInstanceName));

      } // getLogger()


      /**
       * This method provides access to the HashMap containing the loggers
       * created in the session.
       */
      public HashMap getLoggers()
      {
            return(mData.getLoggers());

      } // getLoggers()


      /**
       * This method will return the ApplicationAPI object that contains
       * methods that perform operations that affect the application.
       */
      public ApplicationAPI getApplicationAPI()
      {
            return(mData.getApplicationAPI());

      } // getApplicationAPI()

} // class APIBase
