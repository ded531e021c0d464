/*
 * Answers user-account and call-history questions for the current call by delegating to a UserAPI
 * and adding the caller's ANI and the application id as query constraints. The two-argument
 * constructor stores the UserAPI, caches its uid and keeps the caller's ANI; after the no-argument
 * constructor, every method throws the not-configured LanrenorException. Account methods go
 * through getUser, which also needs a non-null uid. Call-record methods build or complete a
 * CallRecordQuery and turn the matching record's start time into a new Calendar, returning null
 * when nothing matches.
 */
package com.lanrenor.server.substitution;

import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.controller.Controller;
import com.lanrenor.server.session.user.CallRecord;
import com.lanrenor.server.session.user.CallRecordQuery;
import com.lanrenor.server.session.user.User;
import com.lanrenor.server.session.user.UserAPI;
import com.lanrenor.server.session.user.UserByAni;

import java.util.Calendar;
import java.util.Iterator;

/**
 * Facade over the user API used when evaluating substitutions.
 * 
 * This class handles the USER / CALL HISTORY DATA
 */
public class UserAPIFacade {

    UserAPI userAPI;
    /**
     * Cached at construction and used by getUser, whereas runNumHistoryQuery and
     * runCalHistoryQuery ask userAPI.getUid() again when they run.
     */
    Integer uid;
    /**
     * Caller's number for this call; read by ANIMaps, getNumCallsFromANI() and the currentANI
     * query options.
     */
    String ani;

    private static final String USER_MANAGEMENT_NOT_CONFIGURED =
        "User management data was requested, but it is not configured.";
    private static final String UID_NOT_SET = "The UID has not been set for this call.";
    private static final String ERROR_GETTING_DATETIME = "An error occured while retriving Call Record";

    public UserAPIFacade() {
        userAPI = null;
        uid = null;
        ani = null;
    }

    public UserAPIFacade(UserAPI userAPI, String ani) {
        this.userAPI = userAPI;
        // userAPI must be non-null here; a null uid is accepted and only surfaces later as
        // UID_NOT_SET from getUser.
        this.uid = userAPI.getUid();
        this.ani = ani;
    }

    public User getUser() throws LanrenorException {
        if (userAPI != null) {
            // Configuration is checked before uid, so the not-configured message wins when both
            // are missing.
            if (uid != null) {

                User user = userAPI.getUser(uid);
                return user;
            } else {
                throw new LanrenorException(UID_NOT_SET);
            }
        } else {
            throw new LanrenorException(USER_MANAGEMENT_NOT_CONFIGURED);
        }
    }

    public Calendar getCreationDateTime() throws LanrenorException {
        if (userAPI != null) {
            Calendar creationTime = Calendar.getInstance();
            // Relies on getUser for the uid check; Calendar.getInstance uses the default time zone
            // and locale.
            creationTime.setTime(getUser().getCreationDate());
            return creationTime;
        } else {
            throw new LanrenorException(USER_MANAGEMENT_NOT_CONFIGURED);
        }
    }

    public Calendar getLastModifiedDateTime() throws LanrenorException {
        if (userAPI != null) {
            Calendar lmd = Calendar.getInstance();
            lmd.setTime(getUser().getModifiedDate());

            return lmd;
        } else {
            throw new LanrenorException(USER_MANAGEMENT_NOT_CONFIGURED);
        }
    }

    public String getFirstANI() throws LanrenorException {
        if (userAPI != null) {
            // A user with no phone numbers yields null rather than an exception; otherwise the
            // first list entry is returned.
            if (getUser().getPhoneNumbers().size() == 0) {
                return null;
            } else {
                return (String) getUser().getPhoneNumbers().get(0);
            }
        } else {
            throw new LanrenorException(USER_MANAGEMENT_NOT_CONFIGURED);
        }
    }

    // true if the current ANI is one of the user's phone numbers
    public boolean ANIMaps() throws LanrenorException {
        if (userAPI != null) {
            Iterator iterator = getUser().getPhoneNumbers().iterator();
            while (iterator.hasNext()) {
                // Exact string match on the current ANI; the loop returns at the first hit and
                // gives false for an empty list.
                if (ani.equals(iterator.next()))
                    return true;
            }
            return false;
        } else {
            throw new LanrenorException(USER_MANAGEMENT_NOT_CONFIGURED);
        }
    }

    public int getNumDiffUserANIs() throws LanrenorException {
        if (userAPI != null) {
            return getUser().getPhoneNumbers().size();
        } else {
            throw new LanrenorException(USER_MANAGEMENT_NOT_CONFIGURED);
        }
    }

    public int getNumCallsFromANI() throws LanrenorException {
        if (userAPI != null) {
            UserByAni uba = userAPI.getUserByAni(ani);
            // An ANI with no record counts as zero calls rather than an error.
            if (uba == null) {
                return 0;
            }
            return uba.getNumCalls();
        } else {
            throw new LanrenorException(USER_MANAGEMENT_NOT_CONFIGURED);
        }
    }

    /**
     * Same lookup as above, but for a given number instead of the current caller's ANI.
     */
    public int getNumCallsFromANI(String aninum) throws LanrenorException {
        if (userAPI != null) {
            UserByAni uba = userAPI.getUserByAni(aninum);
            if (uba == null) {
                return 0;
            }
            return uba.getNumCalls();
        } else {
            throw new LanrenorException(USER_MANAGEMENT_NOT_CONFIGURED);
        }
    }

    public Calendar getCurrentAniLastCallDateTime() throws LanrenorException {
        if (userAPI != null) {
            CallRecordQuery crq = new CallRecordQuery();
            crq.setAniConstraint(ani);
            // Limits the search to the current application, so this ANI's calls to other
            // applications are not considered.
            crq.setAppIdConstraint(userAPI.getApplicationId());

            CallRecord rec = userAPI.getLastCallRecord(crq);
            // null when this ANI has no matching call record for this application.
            if (rec == null) {
                return null;
            } else {
                Calendar cal = Calendar.getInstance();
                cal.setTime(rec.getStartTime());
                return cal;
            }
        } else {
            throw new LanrenorException(USER_MANAGEMENT_NOT_CONFIGURED);
        }
    }

    public Calendar getAniLastCallDateTime(String gani) throws LanrenorException {
        if (userAPI != null) {
            CallRecordQuery crq = new CallRecordQuery();
            crq.setAniConstraint(gani);
            crq.setAppIdConstraint(userAPI.getApplicationId());
            CallRecord rec = userAPI.getLastCallRecord(crq);

            if (rec == null) {
                return null;
            } else {
                Calendar cal = Calendar.getInstance();
                cal.setTime(rec.getStartTime());
                return cal;
            }
        } else {
            throw new LanrenorException(USER_MANAGEMENT_NOT_CONFIGURED);
        }
    }

    /**
     * The value of setUID == true means get data for that UID only. If
     * setUID == false, then the query is not limited to the current UID.
     * 
     * The value of currentANI == true means that the data collected
     * should be limited to the current caller's ANI.
     * 
     * The query is always limited to the current application.
     */
    public int runNumHistoryQuery(CallRecordQuery crq, boolean setUID, boolean currentANI)
        throws LanrenorException {
        if (userAPI != null) {
            if (setUID) {
                // The constraints are set on the caller's own query object, so a reused crq keeps
                // them.
                crq.setUidConstraint(userAPI.getUid());
            }

            if (currentANI) {
                crq.setAniConstraint(ani);
            }

            // The application constraint is applied whatever the flags are.
            crq.setAppIdConstraint(userAPI.getApplicationId());

            int num = userAPI.getNumCallRecords(crq);
            return num;
        } else {
            throw new LanrenorException(USER_MANAGEMENT_NOT_CONFIGURED);
        }
    }

    public Calendar runCalHistoryQuery(CallRecordQuery crq, boolean setUID, boolean currentANI, boolean first)
        throws LanrenorException {
        if (userAPI != null) {
            CallRecord rec = null;
            // Set regardless of the flags, as in runNumHistoryQuery.
            crq.setAppIdConstraint(userAPI.getApplicationId());

            if (setUID) {

                crq.setUidConstraint(userAPI.getUid());
            }

            if (currentANI) {
                crq.setAniConstraint(ani);
            }

            // With the same constraints, first = true asks getFirstCallRecord and false asks
            // getLastCallRecord.
            if (first) {
                rec = userAPI.getFirstCallRecord(crq);
            } else {
                rec = userAPI.getLastCallRecord(crq);
            }

            if (rec == null) {
                // In debug mode a missing record is printed to standard output before null is
                // returned.
                if (Controller.inDebugMode()) {
                    System.out.println("No Call records found...");
                }
                return null;
            } else {
                Calendar cal = Calendar.getInstance();
                cal.setTime(rec.getStartTime());
                return cal;
            }
        } else {
            throw new LanrenorException(USER_MANAGEMENT_NOT_CONFIGURED);
        }
    }

}
