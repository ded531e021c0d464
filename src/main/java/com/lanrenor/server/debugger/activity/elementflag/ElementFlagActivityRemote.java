/*
 * Forwards getCurrentElement to a remote ElementFlagActivityMBean through a JMX proxy.
 * getMBeanProxy builds that proxy on first use from getRemoteConnection and the fixed name, then
 * caches it in mbeanProxy for every later call.
 */
package com.lanrenor.server.debugger.activity.elementflag;

import com.lanrenor.server.debugger.activity.ActivityRemote;
import com.lanrenor.server.debugger.util.DebugRuntimeException;

import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;

public class ElementFlagActivityRemote extends ActivityRemote implements
                                                            ElementFlagActivityMBean
{
  @Override
  protected ElementFlagActivityMBean getMBeanProxy()
  {
    if (mbeanProxy != null)
    {
      return (ElementFlagActivityMBean)mbeanProxy;
    }
    
    try
    { 
      ObjectName mbeanName = new ObjectName(ElementFlagActivityMBean.NAME);
      mbeanProxy = (ElementFlagActivityMBean)MBeanServerInvocationHandler.newProxyInstance(getRemoteConnection(), mbeanName,
                                                                                         ElementFlagActivityMBean.class, true);
    } 
    catch (Exception e)
    {
      // Errors from name parsing or proxy creation become the unchecked DebugRuntimeException. The
      // field stays null, so a later call retries.
      throw new DebugRuntimeException(e);
    }
    return (ElementFlagActivityMBean)mbeanProxy;
  }

  @Override
  public String getCurrentElement()
  {
    // This is one remote read per call. Connection failures appear here rather than at proxy
    // creation, because building the proxy does not contact the server.
    return getMBeanProxy().getCurrentElement();
  }
}
