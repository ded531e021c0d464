/*
 * Declares the five JMX attributes of an application error, shared by the local activity and its
 * remote stub.
 */
package com.lanrenor.server.debugger.activity.error;

import com.lanrenor.server.debugger.activity.ActivityMBean;

public interface ApplicationErrorActivityMBean extends ActivityMBean
{
  /**
   * ApplicationErrorActivityRemote builds its proxy from this name, so it must parse as a valid
   * ObjectName.
   */
  public static final String NAME = "Cisco Unified Call Studio Voice Application Debugger:scope=Debugger,group=ApplicationErrorActivity";
  
  public int getErrorType();
  public String getCurrentElement();
  public String getMessage();
  public String getEventName();
  /**
   * Because a Throwable is exposed, a remote client needs its class, and any cause classes,
   * available in order to deserialize it.
   */
  public Throwable getException();
}
