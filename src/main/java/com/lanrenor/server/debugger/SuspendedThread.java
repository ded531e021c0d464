/*
 * Observer that holds a Controller and records the element, subflow and application names where
 * that thread stopped. On notification it resumes the controller's thread.
 */
package com.lanrenor.server.debugger;

import com.lanrenor.server.controller.Controller;

import java.util.Observable;
import java.util.Observer;

public class SuspendedThread implements Observer
{
	Controller controller = null;
	/**
	 * The name fields start as empty strings, so the getters return "" until a setter runs.
	 */
	private String currentElementName = "";
	private String currentSubflowName = "";
	private String currentApplicationName = "";
	
	public SuspendedThread(Controller controller)
	{
		this.controller = controller;
	}
	
	/**
	 * Both arguments are ignored, which lets DebuggerManager pass null for each.
	 */
	public void update(Observable o, Object arg)
	{		
		controller.resumeThread();
	}	
	
	public String getCurrentElementName()
	{
		return currentElementName;
	}

	public void setCurrentElementName(String currentElementName)
	{
		this.currentElementName = currentElementName;
	}

	public String getCurrentSubflowName()
	{
		return currentSubflowName;
	}

	public void setCurrentSubflowName(String currentSubflowName)
	{
		this.currentSubflowName = currentSubflowName;
	}
	
	public String getCurrentApplicationName()
	{
		return currentApplicationName;
	}

	public void setCurrentApplicationName(String currentApplicationName)
	{
		this.currentApplicationName = currentApplicationName;
	}
}
