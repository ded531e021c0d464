package com.lanrenor.server.controller;

import com.lanrenor.server.userManagement.UserManagementLoggerFactory;

import java.io.Serializable;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/*
 * This class keeps a count of the number of instances associated with a
 * particular LanrenorServerConfiguration object i.e. the number of sessions 
 * using that object at any one time.
 */


public class InstanceCounter 
	implements HttpSessionBindingListener, Serializable {

	private static final long serialVersionUID = -2625074920265896684L;

	/**
	 * The number of instances associated with a particular LanrenorServerConfiguration object
	 */
	private int instanceCount = 0;
	
	/**The key for the LanrenorServerConfiguration object in the session*/
	protected static final String KEY = "LANRENOR_SERVER_CONFIGURATION";
	
	
	/**
	 * Constructor.
	 */
	public InstanceCounter() {
		instanceCount = 0;
	}
	
	/**
	 * gets the instance count.
	 * 
	 * @return count of the instance
	 */
	public synchronized int getInstanceCount() {
		return this.instanceCount;
	}

	/**
	 * Increments instanceCount in a thread-safe way when this object is bound
	 * to a session under the LanrenorServerConfiguration key.
	 * 
	 * @param aEvent the binding event
	 */
	public void valueBound (HttpSessionBindingEvent aEvent){
		// Only binding under KEY counts; binding under any other name leaves the count unchanged.
		// notifyAll wakes threads waiting on this counter.
		if (KEY.equals(aEvent.getName())) {		
			synchronized(this){
				++instanceCount;
				this.notifyAll();
			}
		}
	}
	
	/**
	 * This method decrements instanceCount in a thread-safe way when this object
	 * is unbound from its session, and cleans up the user management loggers once
	 * an inactive configuration has no more instances.
	 * 
	 */
	public void valueUnbound (HttpSessionBindingEvent aEvent) {

		String sessionID = aEvent.getSession().getId();
		
		// Only unbinding under KEY counts.
		if (KEY.equals(aEvent.getName())) {		
						
			synchronized(this){
				--instanceCount;
				this.notifyAll();
			}
						
			LanrenorServerConfiguration config = LanrenorServerConfiguration.getBySessionId(sessionID);
			
			// Loggers are cleaned up only when a configuration is found for the session, no
			// instances remain, and the configuration is inactive.
			if(config != null && this.instanceCount == 0 && !config.getActive()) {
				UserManagementLoggerFactory.cleanUp(config);
			}
		}
	}
	
	
	
}
