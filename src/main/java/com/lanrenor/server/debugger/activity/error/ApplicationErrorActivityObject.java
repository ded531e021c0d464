/*
 * Wraps an ApplicationErrorDebugEvent, which is handed to the ActivityObject constructor. Every
 * getter casts the inherited activityDebugEvent back to that type and delegates to it, so no error
 * data is stored in this class itself.
 */
package com.lanrenor.server.debugger.activity.error;

import com.lanrenor.server.debugger.activity.ActivityObject;
import com.lanrenor.server.debugger.event.ApplicationErrorDebugEvent;

public class ApplicationErrorActivityObject extends ActivityObject
{
  public ApplicationErrorActivityObject(ApplicationErrorDebugEvent applicationErrorDebugEvent)
  {
    super(applicationErrorDebugEvent);
  }

  /**
   * Changing this id breaks reading of instances serialized with the old one.
   */
  private static final long serialVersionUID = -4344456280319454096L;

  /**
   * This is the single cast all getters depend on. A null event makes each of them throw
   * NullPointerException.
   */
  private ApplicationErrorDebugEvent getApplicationErrorDebugEvent()
  {
    return (ApplicationErrorDebugEvent)activityDebugEvent;
  }
  
  public int getErrorType()
  {
   return getApplicationErrorDebugEvent().getErrorType();
  }
  
  public String getCurrentElement()
  {
    return getApplicationErrorDebugEvent().getCurrentElement();
  }

  public String getMessage()
  {
    return getApplicationErrorDebugEvent().getMessage();
  }
  
  public String getEventName()
  {
    return getApplicationErrorDebugEvent().getEventName();
  }

  /**
   * Returns whatever Throwable the event holds, with no wrapping or null handling added here.
   */
  public Throwable getException()
  { 
    return getApplicationErrorDebugEvent().getException();
  }
}
