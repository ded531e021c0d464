package com.lanrenor.server.logger.events;

import com.lanrenor.server.global.LoggerApplicationAPI;
import com.lanrenor.server.session.LoggerAPI;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Represents an Application Start Logger Event.
 * This object is used for both applications started by
 * servlet requests, by directed requests to other applications.
 * This always means that a new request arrived and is starting to be
 * processed.
 */
public class StartEvent extends ActivityEvent
{
  /**
   * The caller's number. getAreaCode and getExchange treat the literal "NA" as no usable number.
   */
  protected String ani = null;
  protected String dnis = null;
  protected String uui = null;
  protected String iidigits = null;
  /**
   * Null marks a new call, and isNewCall depends on that.
   */
  protected String sourceApp = null;
  protected HashMap initialParams = null;

  /**
   * All values are stored as given. Nothing is validated until getAreaCode or getExchange runs.
   */
  public StartEvent(Calendar eventTimestamp,
                    LoggerApplicationAPI loggerApplicationAPI,
                    String applicationName,
                    LoggerAPI loggerAPI,
                    String theAni,
                    String theDnis,
                    String theUui,
                    String theIIdigits,
                    String source,
                    HashMap theInitialParams)
  {
    super(IEventIDs.START_EVENT_ID,
          eventTimestamp,
          loggerApplicationAPI,
          applicationName,
          loggerAPI);

    this.ani = theAni;
    this.dnis = theDnis;
    this.uui = theUui;
    this.iidigits = theIIdigits;
    this.sourceApp = source;
    this.initialParams = theInitialParams;
  }

  /**
   * Get the phone number that originated the call.
   * @return the phone number that originated the call
   */
  public String getAni()
  {
    return this.ani;
  }

  /**
   * Get the phone number that was called.
   * @return the phone number that was called
   */
  public String getDnis()
  {
    return this.dnis;
  }

  /**
   * The Universal User Group (UUI) data supplied by the proxy server.
   * @return the Universal User Group (UUI) data supplied by the proxy server
   */
  public String getUui()
  {
    return this.uui;
  }

  /**
   * The Information Industry Digit (II-Digit) data supplied by the
   * proxy server.
   * @return the Information Industry Digit (II-Digit) data
   */
  public String getIIDigits()
  {
    return this.iidigits;
  }

  /**
   * For directed calls, this represents the name of the source application
   * performing the directed call.
   * For a new call, this would be null.
   * @return the name of the source application performing the directed call
   */
  public String getSrcAppName()
  {
    return this.sourceApp;
  }

  /**
   * The initial parameters supplied by the top-level application
   * servlet URL.
   * @return the initial parameters supplied by the top-level application
   */
  public HashMap getInitialURLParameters()
  {
    return this.initialParams;
  }

  /**
   * This method evaluates the state of the event and tries
   * to figure out if this event occurred when the whole application
   * started or if it is a directed call from one App to another.
   * This can be helpful when trying to reconcile
   * multiple application levels which may impact an event depending on
   * its caller state/source.
   * @return true if an application started from a caller, false if
   * a directed call
   */
  public boolean isNewCall()
  {
      // Only null counts as a new call. An empty source name still reports a directed call.
      return (this.sourceApp == null);
  }

  /**
   * This method evaluates the ANI and returns the 3 digit
   * area code for the caller location.
   * @return String the 3 digit
   * area code for the caller location, or NA if handled by the
   * telephony circuit.
   */
  public String getAreaCode()
  {
        // The marker value is passed through unchanged. The length test below would also reject
        // it, since "NA" is not 10 characters.
        if("NA".equals(ani))
        {
          return "NA";
        }

        // the ANI should consist of 3 parts
        // 1.  Area Code:   3 digits
        // 2.  Exchange:    3 digits
        // 3.  User ID:     4 digits
        // ANI format of a US phone number
        // is 10 digits and does not allow for any special characters

        if (ani.length() != 10)
        {
            return "NA";
        }

        // be sure we have a valid number format
        // (i.e. is an integer number)
        try
        {
            // Parsing only validates, and the result is discarded. Ten digits always fit in a
            // long, since the largest, 9999999999, is far below Long.MAX_VALUE.
            Long.parseLong(ani);
        }
        catch(NumberFormatException e)
        {
            // the ANI is not a valid number
            // for our analysis so give up
            return "NA";
        }

        // the area code is the first 3 digits
        String areaCode = ani.substring(0, 3);
        // For "6175551234" this yields "617".
        return areaCode;
  }

  /**
   * This method evaluates the ANI and returns the 3 digit
   * exchange for the caller location.
   * @return String the 3 digit
   * exchange for the caller location or NA if handled by the
   * telephony circuit.
   */
  public String getExchange()
  {
        // The marker value is passed through unchanged, as in getAreaCode.
        if("NA".equals(ani))
        {
          return "NA";
        }

        // the ANI should consist of 3 parts
        // 1.  Area Code:   3 digits
        // 2.  Exchange:    3 digits
        // 3.  User ID:     4 digits
        // ANI format of a US phone number
        // is 10 digits and does not allow for any special characters

        if (ani.length() < 6)
        {
            return "NA";
        }

        // Only a full 10-character ANI gets an exchange. A 7-digit local number such as "5551234"
        // returns "NA".
        if (ani.length() != 10)
        {
            return "NA";
        }

        // be sure we have a valid number format
        // (i.e. is an integer number)
        try
        {
            Long.parseLong(ani);
        }
        catch(NumberFormatException e)
        {
            // the ANI is not a valid number
            // for our analysis so give up
            return "NA";
        }

        // the exchange is the second grouping of 3 digits
        String exchange = ani.substring(3, 6);
        // For "6175551234" the exchange is "555".
        return exchange;
  }
}
