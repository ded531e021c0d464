/*
 * Exposes an action element's configuration and session invalidation by passing each call to the
 * shared ControllerData held in mData.
 */
package com.lanrenor.server.session;

import com.lanrenor.server.xml.ActionElementConfig;

public class ActionElementData extends ActionAPI implements ElementDataTypes
{

      protected ActionElementData(ControllerData aData)
      {
            // Assigns the inherited field directly rather than calling super(aData), so
            // ActionAPI's no-argument constructor runs implicitly first.
            mData = aData;

      } // ActionElementData()


      public ActionElementConfig getActionElementConfig()
      {
            return mData.getActionElementConfig();

      } // getActionElementConfig()


      public void setActionElementConfig(ActionElementConfig aActionElementConfig)
      {
            mData.setActionElementConfig(aActionElementConfig);

      } // setActionElementConfig()


      public void invalidateSession()
      {
            // The no-argument form passes false as ivrToContinue, matching
            // invalidateSession(false).
            mData.invalidateSession(false);

      } // invalidateSession()


      public void invalidateSession(boolean ivrToContinue)
      {
            mData.invalidateSession(ivrToContinue);

      } // invalidateSession(boolean)
      
      
} // class ActionElementData
