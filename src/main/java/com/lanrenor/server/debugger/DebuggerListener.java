/*
 * Ties the debugger agent to the servlet context's lifecycle, starting it on context start and
 * stopping it on context shutdown.
 */
package com.lanrenor.server.debugger;

import com.lanrenor.server.debugger.util.DebugException;
import com.lanrenor.server.debugger.util.DebugRuntimeException;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class DebuggerListener implements ServletContextListener
{
	private static DebuggerAgent debuggerAgent = null;

	public void contextInitialized(ServletContextEvent event)
	{
		debuggerAgent = DebuggerAgent.getInstance();

		try
		{
			debuggerAgent.start();
		}
		catch (DebugException e)
		{
			// An agent start failure is rethrown unchecked, so it propagates out of context
			// startup.
			throw new DebugRuntimeException(e);
		}
	}

	public void contextDestroyed(ServletContextEvent event)
	{
		try
		{
			// Skips stop when contextInitialized never assigned the agent.
			if (debuggerAgent != null)
				debuggerAgent.stop();
		}
		catch (DebugException e)
		{
			throw new DebugRuntimeException(e);
		}
	}
}
