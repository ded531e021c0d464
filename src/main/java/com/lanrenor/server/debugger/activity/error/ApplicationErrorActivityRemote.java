/*
 * Answers ApplicationErrorActivityMBean calls by forwarding each one through a JMX proxy.
 * getMBeanProxy builds the proxy once from getRemoteConnection and the fixed name, then stores it
 * in mbeanProxy. Every getter is then one remote read through that proxy, and errors raised while
 * building the proxy become DebugRuntimeException.
 */
package com.lanrenor.server.debugger.activity.error;

import com.lanrenor.server.debugger.activity.ActivityRemote;
import com.lanrenor.server.debugger.util.DebugRuntimeException;

import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;

public class ApplicationErrorActivityRemote extends ActivityRemote implements
                                                            ApplicationErrorActivityMBean
{
  @Override
  protected ApplicationErrorActivityMBean getMBeanProxy()
  {
    // Reusing the cached proxy avoids parsing the name and recreating the proxy on every getter
    // call.
    if (mbeanProxy != null)
    {
      return (ApplicationErrorActivityMBean)mbeanProxy;
    }
    
    try
    { 
      ObjectName mbeanName = new ObjectName(ApplicationErrorActivityMBean.NAME);
      // Passing true adds NotificationEmitter to the proxy. No server contact happens here, so
      // connection problems surface only from the getters.
      mbeanProxy = (ApplicationErrorActivityMBean)MBeanServerInvocationHandler.newProxyInstance(getRemoteConnection(), mbeanName,
                                                                                         ApplicationErrorActivityMBean.class, true);
    } 
    catch (Exception e)
    {
      // The checked name and proxy errors become unchecked, and mbeanProxy stays null so the next
      // call retries.
      throw new DebugRuntimeException(e);
    }
    return (ApplicationErrorActivityMBean)mbeanProxy;
  }

  @Override
  public int getErrorType()
  {
    return getMBeanProxy().getErrorType();
  }

  @Override
  public String getCurrentElement()
  {
    return getMBeanProxy().getCurrentElement();
  }

  @Override
  public String getMessage()
  {
    return getMBeanProxy().getMessage();
  }
  
  @Override
  public String getEventName()
  {
    return getMBeanProxy().getEventName();
  }

  @Override
  public Throwable getException()
  {
    // The Throwable crosses the JMX connection, so the client must be able to deserialize its
    // class.
    return getMBeanProxy().getException();
  }
}
