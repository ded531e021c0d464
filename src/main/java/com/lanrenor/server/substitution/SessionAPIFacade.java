/*
 * Relays read-only session queries to a wrapped APIBase and adds a few values derived from its
 * history lists. The APIBase constructor copies the start date into a Calendar, which both
 * getStartDateTime and getCallDuration read. The element history and the exit-state history are
 * treated as parallel lists, so entry i of one pairs with entry i of the other. The no-argument
 * constructor leaves both fields null, so a facade built with it must not have its delegating
 * accessors called.
 */
package com.lanrenor.server.substitution;

import com.lanrenor.server.session.APIBase;
import com.lanrenor.server.session.ReadOnlyList;

import java.util.Calendar;

/**
 * Read-only facade over the component API, used when evaluating
 * substitutions. Calls are relayed to the wrapped APIBase.
 */
public class SessionAPIFacade {

    /**
     * Wrapped API that almost every accessor delegates to; it is null only after the no-argument
     * constructor.
     */
    APIBase componentAPI;
    Calendar startTime;

    public SessionAPIFacade() {

        componentAPI = null;
        startTime = null;
    }
    
    public SessionAPIFacade(APIBase componentAPI) {
        
        this.componentAPI = componentAPI;
        // The start time is captured once, when the facade is built, and is not read again from
        // componentAPI.
        startTime = Calendar.getInstance();
        // Calendar.setTime stores the Date's milliseconds, so the Calendar does not follow later
        // changes to that Date object.
        startTime.setTime(componentAPI.getStartDate());
    }

    public String getLanguage() {
        return componentAPI.getDocumentLanguage();
    }
    
    public String getEncoding() {
        return componentAPI.getDocumentEncoding();
    }
    
    public String getAni() {
        return componentAPI.getAni();
    }
    
    public String getDnis() {
        return componentAPI.getDnis();
    }
    
    public String getIIDigits() {
        return componentAPI.getIIDigits();
    }
    
    public String getUui() {
        return componentAPI.getUui();
    }
    
    public Calendar getStartDateTime() {
        // Each call returns the same Calendar instance, so a caller that changes it also changes
        // what getCallDuration measures from.
        return startTime;
    }
    
    public String getSessionId() {
        return componentAPI.getSessionId();
    }
    
    public String getSrcAppName() {
       return componentAPI.getSrcAppName();
    }

    // call duration in seconds
    public int getCallDuration() {
        long currentMilliseconds = System.currentTimeMillis();
        long startMilliseconds = this.startTime.getTime().getTime();
        // Integer division truncates to whole seconds; for example, 125400 ms elapsed gives 125.
        return (int)((currentMilliseconds - startMilliseconds) / (long)1000);
    }
    public String getApplicationName() {
        return componentAPI.getApplicationName();
    }
    
    public String getElementData(String elementName, String variableName) {
        return componentAPI.getElementData(elementName, variableName);
    }
    
    public Object getSessionVariable(String key) {
        
        Object toReturn = componentAPI.getSessionData(key);
        
        if( toReturn == null ) {
            return null;
        } else {
            return toReturn;
        }
    }
    
    // n is 1-based
    public String getNthElement(int n) {
        
        if( n < 1 ) {
            return null;
        } else {
            // Converts the 1-based n to the list's 0-based index, so n = 1 reads index 0; an n
            // beyond the history size is left to ReadOnlyList.get.
            return (String)componentAPI.getElementHistory().get(n-1);
        }
    }
    
    // n is 1-based
    public String getNthExitState(int n) {
        if( n < 1 ) {
            return null;
        } else {
            return (String)componentAPI.getExitStateHistory().get(n-1);
        }
    }
    
    public int getNumTimesElement(String elementName) {
        ReadOnlyList eHistory = componentAPI.getElementHistory();
        int num = 0;
        for( int i = 0; i < eHistory.size(); i++) {
            // Counts every occurrence, repeated visits included; the history entry is the receiver
            // of equals.
            if( ((String)eHistory.get(i)).equals(elementName) ) {
                num++;
            }
        }
        return num;
    }
    
    public int getNumTimesElementWithExitState(String elementName, String exitState) {
        ReadOnlyList eHistory = componentAPI.getElementHistory();
        ReadOnlyList esHistory = componentAPI.getExitStateHistory();
        int num = 0;
        for( int i = 0; i < eHistory.size(); i++) {
            // Relies on index alignment: for elements [A, B, A] with exits [done, err, err], the
            // pair (A, err) counts 1.
            if( ((String)eHistory.get(i)).equals(elementName) ) {
                if( ((String)esHistory.get(i)).equals(exitState) ) {
                    num++;
                }
            }
        }
        return num;
    }

    public String getCurrentElement(){
       return componentAPI.getCurrentElement();
    }
    
    public APIBase getComponentAPI() {
        return componentAPI;
    }
}
