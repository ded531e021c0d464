package com.lanrenor.server.session;

/**
 * ActionAPI - Provides access to the action api.
 *
 */
public class ActionAPI extends ElementAPI
{
      /**
       * No ControllerData is passed up here. A subclass using this constructor must assign mData
       * itself, as ActionElementData does.
       */
      protected ActionAPI()
      {
            // do nothing
      }


      protected ActionAPI(ControllerData aData)
      {
            super(aData);
      }

      /**
       * Set the action element flag.  Action element flags are used within the action element
       * to alert the system that a flag is set.
       */
      public void setFlag()
      {
            mData.setActionFlag();

      } // setFlag()

} // class ActionAPI
