/*
 * Exposes the details recorded when an element exits (element name, exit type and value, and
 * element and session data lists) as MBean attributes. Each getter casts the inherited
 * activityObject to ElementExitActivityObject and forwards the call to it. Nothing is cached here,
 * so every call reads whatever that object holds at the time.
 */
package com.lanrenor.server.debugger.activity.elementexit;

import com.lanrenor.server.debugger.activity.Activity;

import java.util.List;

public class ElementExitActivity extends Activity implements
                                                  ElementExitActivityMBean
{
  /**
   * All nine getters go through this one cast. If activityObject is another ActivityObject
   * subtype, every getter throws ClassCastException. If it is null, the getters throw
   * NullPointerException.
   */
  private ElementExitActivityObject getElementExitActivityObject()
  {
    return (ElementExitActivityObject)activityObject;
  }

  @Override
  public String getCurrentElement()
  {
    return getElementExitActivityObject().getCurrentElement();
  }

  @Override
  public int getExitType()
  {
    return getElementExitActivityObject().getExitType();
  }

  @Override
  public String getExitValue()
  {
    return getElementExitActivityObject().getExitValue();
  }

  @Override
  public List<String> getElementDataNames()
  {
    return getElementExitActivityObject().getElementDataNames();
  }

  @Override
  public List<String> getElementDataValues()
  {
    return getElementExitActivityObject().getElementDataValues();
  }

  @Override
  public List<Integer> getElementDataTypes()
  {
    // Element data types come back as Integer codes, while session data types come back as
    // Strings, so the two type lists are not interchangeable.
    return getElementExitActivityObject().getElementDataTypes();
  }

  @Override
  public List<String> getSessionDataNames()
  {
    return getElementExitActivityObject().getSessionDataNames();
  }

  @Override
  public List<String> getSessionDataValues()
  {
    return getElementExitActivityObject().getSessionDataValues();
  }

  @Override
  public List<String> getSessionDataTypes()
  {
    return getElementExitActivityObject().getSessionDataTypes();
  }
}
