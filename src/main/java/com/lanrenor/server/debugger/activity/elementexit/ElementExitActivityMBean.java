/*
 * Declares the JMX interface for element-exit data. ElementExitActivity implements it locally by
 * reading the activity object, and ElementExitActivityRemote implements it by forwarding over a
 * connection, so both must keep the same method set.
 */
package com.lanrenor.server.debugger.activity.elementexit;

import com.lanrenor.server.debugger.activity.ActivityMBean;

import java.util.List;

public interface ElementExitActivityMBean extends ActivityMBean
{
  /**
   * ElementExitActivityRemote builds its proxy from this ObjectName. It must parse as a valid JMX
   * name.
   */
  public static final String NAME = "Cisco Unified Call Studio Voice Application Debugger:scope=Debugger,group=ElementExitActivity";
  
  public String getCurrentElement();
  public int getExitType();
  public String getExitValue();
  public List<String> getElementDataNames();
  public List<String> getElementDataValues();
  /**
   * These type codes are Integer, unlike the String session data types below.
   */
  public List<Integer> getElementDataTypes();
  public List<String> getSessionDataNames();
  public List<String> getSessionDataValues(); 
  public List<String> getSessionDataTypes();
}
