/*
 * Runs a start-of-call hook against the session's CallStartAPI, either inline inside the
 * constructor or on a new daemon thread. The constructor stores the session and takes the
 * CallStartAPI from the session's ControllerData before anything runs, so both paths hand the hook
 * the same API object. runOnCallStartClass reports any Throwable from the hook through
 * EventFactory and rethrows it wrapped in a LanrenorException. Inline callers get that exception
 * from the constructor, while run() drops it on the background thread once it has been reported.
 */
package com.lanrenor.server.controller;

import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.logger.EventFactory;
import com.lanrenor.server.proxy.StartCallInterface;
import com.lanrenor.server.session.CallStartAPI;
import com.lanrenor.server.session.ControllerData;

import javax.servlet.http.HttpSession;

public class ClassOnStartCall implements Runnable
{
    /*
     * error strings
     */
    private static final String ON_START_CALL_ERROR = "An error occurred in the on start call class ";

    HttpSession             mSession;
    CallStartAPI            mCallStartAPI;
    StartCallInterface startCallClass;

    /**
     * Leaves every field null, so this instance has no session, API or hook to run until they are
     * set.
     */
    public ClassOnStartCall()
    {

    }

    public ClassOnStartCall(HttpSession aSession,
                            StartCallInterface startCallClass,
                            boolean runInBackground) throws LanrenorException
    {
    	ControllerData cd = null;

        mSession = aSession;

        this.startCallClass = startCallClass;

        // Set up the StartAPI
        cd = ControllerData.get(aSession);
        mCallStartAPI = cd.getCallStartAPI();

        if (runInBackground)
        {
            Thread t = new Thread(this, "Cisco Unified CVP VXML Server: Start Of Call Class: " + startCallClass.getClass().getName());
            // As a daemon thread, a slow or hung hook does not keep the JVM from exiting.
            t.setDaemon(true);
            t.start();
        }
        else
        {
            runOnCallStartClass();

            cd.isCurrentThreadOwner();
        }
    }

    public void run()
    {
        try
        {
            runOnCallStartClass();
        }
        catch (LanrenorException ignore)
        {
            // exceptions thrown during non-inline run of the on start class
            // are handled by that method
        }
    }

    public void runOnCallStartClass() throws LanrenorException
    {
        try
        {
            startCallClass.onStartCall(mCallStartAPI);
        }
        catch (Throwable t)
        {
            // For a hook class com.x.Hook the message reads "An error occurred in the on start
            // call class com.x.Hook."
            String message = ON_START_CALL_ERROR + startCallClass.getClass().getName() + ".";

            // handle errors thrown during processing
            ControllerData contData = ControllerData.get(mSession);
            EventFactory.handleJavaAPIError(contData,
                                            1,
                                            null,
                                            message,
                                            t);

            throw new LanrenorException(message, t);
        }
    }
}
