/*
 * Forwards the interaction getters to a remote ElementInteractionActivityMBean through a JMX
 * proxy. getMBeanProxy creates the proxy lazily from getRemoteConnection and the fixed name, then
 * reuses it from mbeanProxy for every later call.
 */
package com.lanrenor.server.debugger.activity.elementinteraction;

import com.lanrenor.server.debugger.activity.ActivityRemote;
import com.lanrenor.server.debugger.util.DebugRuntimeException;

import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;

public class ElementInteractionActivityRemote extends ActivityRemote implements
                                                            ElementInteractionActivityMBean
{
  @Override
  protected ElementInteractionActivityMBean getMBeanProxy()
  {
    if (mbeanProxy != null)
    {
      return (ElementInteractionActivityMBean)mbeanProxy;
    }
    
    try
    { 
      ObjectName mbeanName = new ObjectName(ElementInteractionActivityMBean.NAME);
      // Passing true makes the proxy also a NotificationEmitter. Creating it does not contact the
      // server, so a wrong name or a lost connection only fails when a getter runs.
      mbeanProxy = (ElementInteractionActivityMBean)MBeanServerInvocationHandler.newProxyInstance(getRemoteConnection(), mbeanName,
                                                                                         ElementInteractionActivityMBean.class, true);
    } 
    catch (Exception e)
    {
      // Failures are rethrown unchecked as DebugRuntimeException and leave mbeanProxy unset, so
      // the next call tries again.
      throw new DebugRuntimeException(e);
    }
    return (ElementInteractionActivityMBean)mbeanProxy;
  }

  @Override
  public String getCurrentElement()
  {
    return getMBeanProxy().getCurrentElement();
  }

  @Override
  public String getVoiceXMLHistory()
  {
    return getMBeanProxy().getVoiceXMLHistory();
  }

}
