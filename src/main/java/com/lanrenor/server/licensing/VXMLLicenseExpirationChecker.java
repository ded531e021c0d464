package com.lanrenor.server.licensing;

import com.lanrenor.core.serviceability.SvcMgrUtil;
import com.cisco.ccbu.infra.properties.PropertyManager;
import com.cisco.ccbu.infra.serviceability.LogMessages;
import com.cisco.ccbu.infra.serviceability.ServiceabilityManager;
import com.macrovision.flexlm.Feature;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Periodically check the expiration date of a VXML Server license to see if it's time to warn the user.
 */

public class VXMLLicenseExpirationChecker implements Runnable {

    private ServiceabilityManager svcMgr;

    private Feature vxmlLicense;

    private int firstWarning;

    private int secondWarning;

    private int continualWarning;

    private boolean _run = true;

    /**
     * The warning thresholds are in days before expiry: 14, 7 and 3 unless configured otherwise.
     */
    public VXMLLicenseExpirationChecker(Feature feature) {

        this.vxmlLicense = feature;

        this.svcMgr = SvcMgrUtil.getSvcMgr();

        // Get the number of days before expiration to start warning the user

        firstWarning = PropertyManager.getIntProperty("LicenseManager.firstWarning", 14);
        secondWarning = PropertyManager.getIntProperty("LicenseManager.secondWarning", 7);
        continualWarning = PropertyManager.getIntProperty("LicenseManager.continualWarning", 3);

    }

    /**
     * Checks once a day around noon. It warns on the exact first and second threshold days and on
     * every day at or below the continual threshold. It logs expiry once and then leaves the loop.
     */
    public void run() {

        while (_run) {
            int numDaysTilExpiry = 0;
            String licType = "SelfServicePorts";
            String expDate = null;
            // If there is a vxml license, find out how long until it expires
            if (this.vxmlLicense != null) {
                numDaysTilExpiry = this.vxmlLicense.daysUntilExpiration();
                expDate = this.vxmlLicense.getExpirationDate();
            }
            // Otherwise, check to see if the default eval has expired
            else {
                Calendar exp = LicenseInfo.DEFAULT_EVAL_EXP_DATE;
                numDaysTilExpiry = numDaysUntil(exp);
                licType = "VXMLServer evaluation";
                expDate = exp.getTime().toString();
            }
            // If the license has not already expired
            if (-10 != numDaysTilExpiry && numDaysTilExpiry > 0) {
                // See if we need to warn the user
                if ((numDaysTilExpiry <= this.continualWarning) || (numDaysTilExpiry == this.secondWarning) || (numDaysTilExpiry == this.firstWarning)) {
                    svcMgr.critical(LogMessages.LOGMSG_LIC_WARNING,
                            new Object[] { licType, numDaysTilExpiry });
                }
                // Sleep until its time to check again
                try {
                    // An interrupt only cuts the sleep short; the loop checks again right away.
                    Thread.sleep(timeUntilTomorrowNoon());
                }
                catch (InterruptedException e) {
                    if (svcMgr.willTrace(64L))
                        svcMgr.trace("EXCEPTION", "Normal: Interrupted Exception: " + e.getMessage());
                }
            }
            // If the license has expired
            else {
                svcMgr.critical(LogMessages.LOGMSG_LIC_EXPIRED, new Object[] { licType, expDate });
                break;
            }
        } // end while
    } // end run method

    /**
     * Return the number of milliseconds until tomorrow at noon.
     */

    private static long timeUntilTomorrowNoon() {
        // At 09:30 this gives about 26.5 hours, and at 15:00 it gives 21 hours. The millisecond
        // field is not reset, so the wake time can fall up to a second after noon.
        GregorianCalendar gc = new GregorianCalendar();
        gc.add(Calendar.DAY_OF_MONTH, 1); // Move to tomorrow
        gc.set(Calendar.HOUR_OF_DAY, 12); // Move to noon
        gc.set(Calendar.MINUTE, 0); // Set the minutes
        gc.set(Calendar.SECOND, 0); // Set the seconds
        return gc.getTimeInMillis() - System.currentTimeMillis();
    }

    /**
     * Return the number of days until a given date.
     *
     * Calendar has no facility for calculating the difference between 2 dates, so years are approximated as 365 days.
     */

    private static int numDaysUntil(Calendar c) {

        // Taking today as day 300 of one year and the target as day 10 two years later gives 2 *
        // 365 + (10 - 300) = 440. Leap days are ignored, so the result can be off by a day.
        int days = 0;

        // Get today's date

        Calendar today = Calendar.getInstance();

        // Determine days using year

        days += ((c.get(Calendar.YEAR) - today.get(Calendar.YEAR)) * 365);

        // Determine days using days of year

        days += (c.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR));

        return days;

    }

}
