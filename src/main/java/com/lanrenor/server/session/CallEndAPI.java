package com.lanrenor.server.session;

import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.util.VMain;

/**
 * CallEndAPI - the interface to the call end logic.
 *
 */
public class CallEndAPI extends APIBase
{
      protected CallEndAPI()
      {
            // do nothing
      }


      /**
       * mData is set directly, not through a superclass constructor. The no-argument form leaves
       * it unassigned, so this instance cannot be used until it is set.
       */
      protected CallEndAPI(ControllerData aData)
      {
            mData = aData;
      }

      /**
       * This method provides information about how the call ended.
       */
      public String getHowCallEnded()
      {
            return(mData.getHowCallEnded());

      } // getHowCallEnded()


      /**
       * This method provides information about how the call completed.
       */
      public String getCallResult()
      {
            return(mData.getCallResult());

      } // getCallResult()


      /**
       * This method retrieves the vfc Preference object used by the product.
       */
      public VPreference getPreference()
      {
            return(mData.getPreference());

      } // getPreference()


      /**
       * This method sets a custom VXML document to be sent back as the response.
       *
       * @param vxml the custom VXML response
       */
      public void setCustomVxmlResponse(VMain vxml)
      {
            mData.setCustomVxmlResponse(vxml);

      } // setCustomVxmlResponse()

      /**
       * Only reads the invalidation state kept in mData; nothing here changes it.
       */
      public boolean sessionInvalidated()
      {
         return mData.sessionInvalidated();
      }

} // class CallEndAPI
