/*
 * Stores an ElementInteractionDebugEvent through the ActivityObject constructor. Both getters cast
 * the inherited activityDebugEvent back to that type and delegate to it, so the event remains the
 * single source of the values.
 */
package com.lanrenor.server.debugger.activity.elementinteraction;

import com.lanrenor.server.debugger.activity.ActivityObject;
import com.lanrenor.server.debugger.event.ElementInteractionDebugEvent;

public class ElementInteractionActivityObject extends ActivityObject
{
  public ElementInteractionActivityObject(ElementInteractionDebugEvent elementInteractionDebugEvent)
  {
    super(elementInteractionDebugEvent);
  }

  /**
   * This fixed serialization id must stay unchanged, or earlier serialized forms become
   * unreadable.
   */
  private static final long serialVersionUID = -3477808193608763500L;

  private ElementInteractionDebugEvent getElementInteractionDebugEvent()
  {
    return (ElementInteractionDebugEvent)activityDebugEvent;
  }
  
  public String getCurrentElement()
  {
    return getElementInteractionDebugEvent().getCurrentElement();  
  }
  
  public String getVoiceXMLHistory()
  {
    return getElementInteractionDebugEvent().getVoiceXMLHistory();
  }
}
