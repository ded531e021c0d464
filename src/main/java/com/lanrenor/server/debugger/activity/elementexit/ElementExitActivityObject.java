/*
 * Wraps an ElementExitDebugEvent as an ActivityObject and reads every element-exit field straight
 * from that event. The constructor passes the event to the superclass, and each getter reaches it
 * again through the inherited activityDebugEvent field cast back to ElementExitDebugEvent. The
 * event is therefore the only source of the values, and this class holds no copies of them.
 */
package com.lanrenor.server.debugger.activity.elementexit;

import com.lanrenor.server.debugger.activity.ActivityObject;
import com.lanrenor.server.debugger.event.ElementExitDebugEvent;

import java.util.List;

public class ElementExitActivityObject extends ActivityObject
{
  /**
   * The parameter type is what lets the cast in getElementExitDebugEvent succeed for every getter.
   */
  public ElementExitActivityObject(ElementExitDebugEvent elementExitDebugEvent)
  {
    super(elementExitDebugEvent);
  }

  /**
   * This fixed serialization id must stay unchanged, or instances serialized earlier fail to
   * deserialize with InvalidClassException.
   */
  private static final long serialVersionUID = -581572474528997299L;

  /**
   * This is the single cast shared by all getters. A null event makes each getter throw
   * NullPointerException.
   */
  private ElementExitDebugEvent getElementExitDebugEvent()
  {
    return (ElementExitDebugEvent)activityDebugEvent;
  }
  
  public String getCurrentElement()
  {
    return getElementExitDebugEvent().getCurrentElement();  
  }
  
  public int getExitType()
  {
    return getElementExitDebugEvent().getExitType(); 
  }
  
  public String getExitValue()
  {
    return getElementExitDebugEvent().getExitValue();
  }
  
  public List<String> getElementDataNames()
  {
    return getElementExitDebugEvent().getElementDataNames();
  }

  public List<String> getElementDataValues()
  {
    return getElementExitDebugEvent().getElementDataValues();
  }
  
  public List<Integer> getElementDataTypes()
  {
    return getElementExitDebugEvent().getElementDataTypes();
  }
  
  public List<String> getSessionDataNames()
  {
    return getElementExitDebugEvent().getSessionDataNames();
  }
  
  public List<String> getSessionDataValues()
  {
    return getElementExitDebugEvent().getSessionDataValues();
  }
  
  public List<String> getSessionDataTypes()
  {
    return getElementExitDebugEvent().getSessionDataTypes();
  }
}
