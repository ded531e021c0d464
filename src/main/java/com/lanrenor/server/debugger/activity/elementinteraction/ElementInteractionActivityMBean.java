/*
 * Declares two JMX attributes, element name and VoiceXML history. ElementInteractionActivity
 * implements them locally and ElementInteractionActivityRemote implements them remotely.
 */
package com.lanrenor.server.debugger.activity.elementinteraction;

import com.lanrenor.server.debugger.activity.ActivityMBean;

public interface ElementInteractionActivityMBean extends ActivityMBean
{
  /**
   * This is the lookup name for the remote proxy, and it must parse as an ObjectName.
   */
  public static final String NAME = "Cisco Unified Call Studio Voice Application Debugger:scope=Debugger,group=ElementInteractionActivity";
  
  public String getCurrentElement();
  public String getVoiceXMLHistory();
}
