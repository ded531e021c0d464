/*
 * Exposes the details of an application error (type code, element, message, event name and
 * Throwable) as MBean attributes. Each is read from the inherited activityObject after a cast to
 * ApplicationErrorActivityObject. These getters carry no @Override, but their matching signatures
 * still implement ApplicationErrorActivityMBean.
 */
package com.lanrenor.server.debugger.activity.error;

import com.lanrenor.server.debugger.activity.Activity;

public class ApplicationErrorActivity extends Activity implements
                                                  ApplicationErrorActivityMBean
{

  /**
   * This cast is shared by all five getters, and it throws ClassCastException if activityObject is
   * another ActivityObject subtype.
   */
  private ApplicationErrorActivityObject getApplicationErrorActivityObject()
  {
    return (ApplicationErrorActivityObject)activityObject;
  }

  public int getErrorType()
  {
    return getApplicationErrorActivityObject().getErrorType();
  }
  
  public String getCurrentElement()
  {
    return getApplicationErrorActivityObject().getCurrentElement();
  }

  public String getMessage()
  {
    return getApplicationErrorActivityObject().getMessage();
  }
  
  public String getEventName()
  {
    return getApplicationErrorActivityObject().getEventName();
  }

  public Throwable getException()
  {
    return getApplicationErrorActivityObject().getException();
  }
}
