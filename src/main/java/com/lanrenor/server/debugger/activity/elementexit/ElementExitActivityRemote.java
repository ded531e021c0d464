/*
 * Answers ElementExitActivityMBean calls on the client side by forwarding each one through a JMX
 * proxy. getMBeanProxy builds the proxy on first use from getRemoteConnection and the fixed MBean
 * name, then keeps it in the inherited mbeanProxy field for reuse. Each getter then makes one
 * remote read through that proxy. Only the proxy is cached, never the values.
 */
package com.lanrenor.server.debugger.activity.elementexit;

import com.lanrenor.server.debugger.activity.ActivityRemote;
import com.lanrenor.server.debugger.util.DebugRuntimeException;

import java.util.List;

import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;

public class ElementExitActivityRemote extends ActivityRemote implements
                                                            ElementExitActivityMBean
{
  @Override
  protected ElementExitActivityMBean getMBeanProxy()
  {
    // Returning the cached proxy means the ObjectName is parsed and the proxy created only once
    // per instance.
    if (mbeanProxy != null)
    {
      return (ElementExitActivityMBean)mbeanProxy;
    }
    
    try
    { 
      ObjectName mbeanName = new ObjectName(ElementExitActivityMBean.NAME);
      // Passing true makes the proxy also implement NotificationEmitter. Creating the proxy does
      // not contact the server, so a wrong name or a broken connection only fails later, when a
      // getter runs.
      mbeanProxy = (ElementExitActivityMBean)MBeanServerInvocationHandler.newProxyInstance(getRemoteConnection(), mbeanName,
                                                                                         ElementExitActivityMBean.class, true);
    } 
    catch (Exception e)
    {
      // Any failure, such as a MalformedObjectNameException from the name, becomes the unchecked
      // DebugRuntimeException. mbeanProxy stays null, so the next call tries again.
      throw new DebugRuntimeException(e);
    }
    return (ElementExitActivityMBean)mbeanProxy;
  }

  @Override
  public String getCurrentElement()
  {
    // Every getter is a separate remote round trip through the proxy, and connection errors
    // surface from these calls.
    return getMBeanProxy().getCurrentElement();
  }

  @Override
  public int getExitType()
  {
    return getMBeanProxy().getExitType();
  }

  @Override
  public String getExitValue()
  {
    return getMBeanProxy().getExitValue();
  }

  @Override
  public List<String> getElementDataNames()
  {
    return getMBeanProxy().getElementDataNames();
  }

  @Override
  public List<String> getElementDataValues()
  {
    return getMBeanProxy().getElementDataValues();
  }

  @Override
  public List<Integer> getElementDataTypes()
  {
    return getMBeanProxy().getElementDataTypes();
  }
  
  @Override
  public List<String> getSessionDataNames()
  {
    return getMBeanProxy().getSessionDataNames();
  }
  
  @Override
  public List<String> getSessionDataValues()
  {
    return getMBeanProxy().getSessionDataValues(); 
  }

  @Override
  public List<String> getSessionDataTypes()
  {
    return getMBeanProxy().getSessionDataTypes();
  }
}
