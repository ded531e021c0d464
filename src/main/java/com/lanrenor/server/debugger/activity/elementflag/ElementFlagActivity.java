/*
 * Exposes the current element name of a flag activity as an MBean attribute by casting the
 * inherited activityObject to ElementFlagActivityObject and forwarding the call.
 */
package com.lanrenor.server.debugger.activity.elementflag;

import com.lanrenor.server.debugger.activity.Activity;

public class ElementFlagActivity extends Activity implements
                                                  ElementFlagActivityMBean
{
  /**
   * Throws ClassCastException if activityObject holds another ActivityObject subtype.
   */
  private ElementFlagActivityObject getElementFlagActivityObject()
  {
    return (ElementFlagActivityObject)activityObject;
  }

  @Override
  public String getCurrentElement()
  {
    return getElementFlagActivityObject().getCurrentElement();
  }
}
