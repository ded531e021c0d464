package com.lanrenor.server.session;

import com.lanrenor.server.LanrenorException;

/**
 * CallStartAPI - the interface to the call start logic.
 *
 */
public class CallStartAPI extends APIBase
{
      /**
       * This leaves mData unassigned; only the ControllerData constructor makes the instance
       * usable.
       */
      protected CallStartAPI()
      {
            // do nothing
      }


      protected CallStartAPI(ControllerData aData)
      {
            mData = aData;
      }

      /**
       * This method sets the voice browser application (if there is one) that will
       * be used to process the VXML.
       *
       * @param vb the complex name of the voice browser
       */
      public void setVoiceBrowser(String vb)
            throws LanrenorException
      {
            // Any LanrenorException raised by mData reaches the caller unchanged.
            mData.setVoiceBrowser(vb);

      } // setVoiceBrowser()


      /**
       * This method sets the language for the root document that is currently being
       * processed.  See more info on setLanguage()
       *
       * @param language the language
       */
      public void setRootDocumentLanguage(String language)
      {
            // This dispatches to the override below, so any change to root-document handling
            // belongs there.
            setDocumentLanguage(language);

      } // setRootDocumentLanguage()


      /**
       * This method sets the language for the root document that is currently being
       * processed.
       *
       * @param language the language string
       */
      @Override
      public void setDocumentLanguage(String language)
      {
            // The same mData call as in APIBase. It is kept as an override so that both the main
            // and root variants in this class pass through one method.
            mData.setDocumentLanguage(language);

      } // setDocumentLanguage()


      /**
       * This method sets the encoding for the document that is currently being
       * processed.  See more info on setEncoding()
       *
       * @param language the string creating format
       */
      public void setRootDocumentEncoding(String language)
      {
            setDocumentEncoding(language);

      } // setRootDocumentEncoding()


      /**
       * This method sets the encoding for the document that is currently being
       * processed.
       *
       * @param language the string creating format
       */
      @Override
      public void setDocumentEncoding(String language)
      {
            // Both setRootDocumentEncoding and the inherited setMainDocumentEncoding end here.
            mData.setDocumentEncoding(language);

      } // setDocumentEncoding()


      /**
       * This method adds a variable tag to be embedded into root level document
       * when the voice browser requests the document.
       *
       * @param var the name of the variabe
       * @param expr the value of the variable
       */
      public void addRootDocumentVariable(String var, String expr)
      {
            // Variables, properties and javascripts are stored as separate kinds. Each delete
            // method below affects only its own kind.
            mData.addRootDocumentVariable(var, expr);

      } // addRootDocumentVariable()


      /**
       * This method adds a property tag to be embedded into root level document
       * when the voice browser requests the document.
       *
       * @param var the name of the variabe
       * @param expr the value of the property
       */
      public void addRootDocumentProperty(String var, String expr)
      {
            mData.addRootDocumentProperty(var, expr);

      } // addRootDocumentProperty()


      /**
       * This method adds a javascript tag to be embedded into root level document
       * when the voice browser requests the document.
       *
       * @param javascript the javascript string to be placed in VXML
       */
      public void addRootDocumentJavascript(String javascript)
      {
            mData.addRootDocumentJavascript(javascript);

      } // addRootDocumentJavascript()


      /**
       * This method removes a variable tag that was set originally to be embedded
       * into a document
       *
       * @param var the name of the variable
       */
      public void deleteRootDocumentVariable(String var)
      {
             // Variables are removed by name, while javascripts are removed by index.
             mData.deleteRootDocumentVariable(var);

      } // deleteRootDocumentVariable()


      /**
       * This method removes a property tag that was set originally to be embedded
       * into a document
       *
       * @param var the name of the property
       */
      public void deleteRootDocumentProperty(String var)
      {
            mData.deleteRootDocumentProperty(var);

      } // deleteRootDocumentProperty()


      /**
       * This method removes a javascript tag that was set originally to be embedded
       * into a document
       *
       * @param index the element number of this javascript
       */
      public void deleteRootDocumentJavascript(int index)
      {
            // The index selects a javascript entry only; variables and properties are unaffected.
            mData.deleteRootDocumentJavascript(index);

      } // deleteRootDocumentJavascript()


      /**
       * This method purges all the previously set properties
       */
      public void deleteAllRootDocumentProperties()
      {
             mData.deleteAllRootDocumentProperties();

      } // deleteAllRootDocumentProperties()


      /**
       * This method purges all the previously set variables
       */
      public void deleteAllRootDocumentVariables()
      {
            mData.deleteAllRootDocumentVariables();

      } // deleteAllRootDocumentVariables()


      /**
       * This method purges all the previously set javascripts
       */
      public void deleteAllRootDocumentJavascripts()
      {
            mData.deleteAllRootDocumentJavascripts();

      } // deleteAllRootDocumentJavascripts()

} // class CallStartAPI
