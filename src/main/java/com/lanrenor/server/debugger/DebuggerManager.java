/*
 * Lazily created singleton that keeps the observers of threads stopped at a breakpoint. Resuming
 * notifies each one. While any observer is present the debugger counts as suspended, and the first
 * observer supplies the current element, subflow and application names.
 */
package com.lanrenor.server.debugger;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

public class DebuggerManager
{
	List<Observer> bpObservers = null;
	
	private static DebuggerManager instance = null;

	public static synchronized DebuggerManager getInstance()
	{
		if (instance == null)
			instance = new DebuggerManager();

		return instance;
	}
	
	private DebuggerManager()
	{
		bpObservers = new ArrayList<Observer>();
	}
	
	public void addBreakpointObserver(Observer obs)
	{
		if (obs != null)
			bpObservers.add(obs);
	}
	
	public void removeBreakpointObserver(Observer obs)
	{
		if (obs != null)
			bpObservers.remove(obs);
	}
	
	/**
	 * Casts every entry to SuspendedThread, so adding any other Observer type leads to
	 * ClassCastException here. Entries stay in the list after resuming; only
	 * removeBreakpointObserver takes them out.
	 */
	public void resumeThreadExecution()
	{
		for(int indx=0; indx < bpObservers.size(); indx++)
		{
			SuspendedThread observer = (SuspendedThread)bpObservers.get(indx);
			observer.update(null, null);
		}
	}
		
	public boolean isSuspended()
	{
		if (bpObservers.size() > 0)
			return true;
		else
			return false;
	}
	
	/**
	 * Reads only the first observer; with none present it returns the empty string. The two
	 * methods below follow the same rule.
	 */
	public String getCurrentElementName()
	{
		String elementName = "";
		if (bpObservers != null && bpObservers.size() > 0)
			elementName = ((SuspendedThread)bpObservers.get(0)).getCurrentElementName();
		return elementName;
	}
	
	public String getCurrentSubflowName()
	{
		String subflowName = "";
		if (bpObservers != null && bpObservers.size() > 0)
			subflowName = ((SuspendedThread)bpObservers.get(0)).getCurrentSubflowName();
		return subflowName;
	}
	
	public String getCurrentApplicationName()
	{
		String appName = "";
		if (bpObservers != null && bpObservers.size() > 0)
			appName = ((SuspendedThread)bpObservers.get(0)).getCurrentApplicationName();
		return appName;
	}
}
