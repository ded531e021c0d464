/*
 * Holds an ElementFlagDebugEvent, handed to the ActivityObject constructor. It returns the current
 * element name by casting the inherited activityDebugEvent back to that event type.
 */
package com.lanrenor.server.debugger.activity.elementflag;

import com.lanrenor.server.debugger.activity.ActivityObject;
import com.lanrenor.server.debugger.event.ElementFlagDebugEvent;

public class ElementFlagActivityObject extends ActivityObject
{
  public ElementFlagActivityObject(ElementFlagDebugEvent elementFlagDebugEvent)
  {
    super(elementFlagDebugEvent);
  }

  /**
   * Changing this id breaks deserialization of instances written with the old value.
   */
  private static final long serialVersionUID = 222049582439628552L;

  private ElementFlagDebugEvent getElementFlagDebugEvent()
  {
    return (ElementFlagDebugEvent)activityDebugEvent;
  }
  
  public String getCurrentElement()
  {
    return getElementFlagDebugEvent().getCurrentElement();  
  }
}
