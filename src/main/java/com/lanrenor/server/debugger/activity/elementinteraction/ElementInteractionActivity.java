/*
 * Serves the current element name and the VoiceXML history of an interaction activity as MBean
 * attributes. Each is read on demand from the inherited activityObject after a cast to
 * ElementInteractionActivityObject.
 */
package com.lanrenor.server.debugger.activity.elementinteraction;

import com.lanrenor.server.debugger.activity.Activity;

public class ElementInteractionActivity extends Activity implements
                                                  ElementInteractionActivityMBean
{
  /**
   * Both getters share this cast, and another ActivityObject subtype causes ClassCastException.
   */
  private ElementInteractionActivityObject getElementInteractionActivityObject()
  {
    return (ElementInteractionActivityObject)activityObject;
  }

  @Override
  public String getCurrentElement()
  {
    return getElementInteractionActivityObject().getCurrentElement();
  }

  @Override
  public String getVoiceXMLHistory()
  {
    return getElementInteractionActivityObject().getVoiceXMLHistory();
  }

}
