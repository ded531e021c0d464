/*
 * Declares the single JMX attribute that the local flag activity and its remote stub both
 * implement.
 */
package com.lanrenor.server.debugger.activity.elementflag;

import com.lanrenor.server.debugger.activity.ActivityMBean;

public interface ElementFlagActivityMBean extends ActivityMBean
{
  /**
   * ElementFlagActivityRemote locates the MBean by this name, so it must parse as an ObjectName.
   */
  public static final String NAME = "Cisco Unified Call Studio Voice Application Debugger:scope=Debugger,group=ElementFlagActivity";
  
  public String getCurrentElement();
}
