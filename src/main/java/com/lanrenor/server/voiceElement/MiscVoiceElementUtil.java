package com.lanrenor.server.voiceElement;

import com.lanrenor.core.vfc.VException;
import com.lanrenor.core.vfc.VPreference;
import com.lanrenor.core.vfc.audio.VAudio;
import com.lanrenor.core.vfc.call.VTransfer;
import com.lanrenor.core.vfc.form.VBlock;
import com.lanrenor.core.vfc.form.VForm;
import com.lanrenor.core.vfc.form.VMenuField;
import com.lanrenor.core.vfc.util.IfCondition;
import com.lanrenor.core.vfc.util.VAction;
import com.lanrenor.core.vfc.util.VGrammar;
import com.lanrenor.core.vfc.util.VIfGroup;
import com.lanrenor.core.vfc.util.VMain;
import com.lanrenor.core.vfc.util.VProperty;
import com.lanrenor.core.voicebrowser.PluginManager;
import com.lanrenor.core.voiceelement.MiscVoiceElementUtilInterface;
import com.lanrenor.server.session.VoiceElementData;
import com.lanrenor.server.voiceElement.util.VoiceElementUtil;
import com.lanrenor.server.xml.VoiceElementConfig;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * <br>This class contains methods with common code which is expected to vary
 * depending on the voice browser type.
 * 
 * <br>The static methods call the corresponding methods of the plugin
 * specific implementation of this class.
 */
public abstract class MiscVoiceElementUtil implements MiscVoiceElementUtilInterface
{
	/**
	 * Platform dependent, so nbestScript produces "\r\n" line breaks on Windows and "\n"
	 * elsewhere, while formScript always uses "\n".
	 */
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");
	private static final char TAB = '\t';
	
 	/**
 	 * Also used as the first name in the done prompt submit built by donePrompt.
 	 */
 	protected static final String VXML_LOG_VARIABLE_NAME = "lanrenor_vxmlLog";
    protected String EXPIRATION_DATE_CAPTURE_FLD = 
		"expiration_date_capture_fld";
    protected String EXPIRATION_DATE_CAPTURE_FLD2 = 
		"expiration_date_noninitial_digits_capture_fld";
    protected String EXPIRATION_DATE_BLK = "expiration_date_blk";
    protected String EXPIRATION_DATE_CAPTURE_FRM =
		"expiration_date_capture_frm";
	/**
	 * These defaults are protected instance fields, so a plugin subclass can assign its own
	 * values.
	 */
	protected String DEFAULT_ZIP_CONFIDENCE = "0.4";
	protected String DEFAULT_NOINPUT_TIMEOUT = "5s";
	protected String FORM = "form";
	protected String FIELD = "field";
	protected String CONFIDENCE_VAR_NAME = "confidence";
	protected String ZIP_FIELD_NAME = "zip_capture_fld";

    /**
     * This methods returns the browser specific
     * instance of this class.
     */
	private static MiscVoiceElementUtil getPluginMiscVoiceElementUtil(
			String browserType)
	{
		// Each static wrapper looks the plugin up again on every call, so the browser type alone
		// decides which subclass override runs.
		return PluginManager.getInstance().getPlugin(browserType).
                getMiscVoiceElementUtil();
	}
	
	/**
	 * This is the default implementation if child class hasn't implemented 
	 * this method.
	 * 
     * @param vxml - VMain vxml
     * @param md - VoiceElementData - the session data
	 * @param inputMode - the input mode
	 * @param donePG - VoiceElementConfig.AudioGroup - done prompt audio
	 * @param submitURL - String the URL the done prompt will submit to.
	 * @throws VException if there is a problem building the V Objects.
	 * 
	 * @throws ElementException if there is a problem constructing the audio.
	 */
	public void donePrompt( VMain vxml, VoiceElementData md, int inputMode,
			VoiceElementConfig.AudioGroup donePG, String submitURL )
	throws VException, ElementException
	{
		VPreference pref = md.getPreference();
		
        // Create the main form of the document.
		VForm form = VForm.getNew( pref, "start" );
					
		// Add block to main form.
		VBlock block = VBlock.getNew( pref );
		// The audio is added to the block before the action, so in the generated block the prompt
		// comes first and the submit follows it.
		VAudio audio = donePG.constructAudio( md );
        // The barge-in setting is taken from the audio group, not from the preference.
        audio.setBargein( donePG.getBargein() );
        block.add( audio );
		
		// Add the action to the block.
		VAction action = VoiceElementUtil.getAudioGroupInteractionAssignment( 
				"done_audio_group", pref );
		action.add( 18, "done", "true", true );
        // The second string joins the log variable name and "done" with a space, giving
        // "lanrenor_vxmlLog done".
        action.add( submitURL, VXML_LOG_VARIABLE_NAME + " done" );
		block.add( action );
		
		// Add the block to the form.
		form.add( block );
		
		// Add the form.
		vxml.add( form );
	}
	
    /**
     * Invokes getPluginMiscVoiceElementUtil() and the 
     * corresponding method of the specific plugin.
     * @param vxml - VMain vxml
     * @param md - VoiceElementData - the session data
	 * @param inputMode - the input mode
	 * @param donePG - VoiceElementConfig.AudioGroup - done prompt audio
	 * @param submitURL - String the URL the done prompt will submit to.
	 * @throws VException if there is a problem building the V Objects.
	 * 
	 * @throws ElementException if there is a problem constructing the audio.
     */
	public static void setDonePrompt( VMain vxml, VoiceElementData md,
			int inputMode, VoiceElementConfig.AudioGroup donePG,
			String submitURL ) throws VException, ElementException
	{
		// The browser type is taken from the preference held in md.
		getPluginMiscVoiceElementUtil(
				md.getPreference().getBrowserType()).donePrompt(
						vxml, md, inputMode, donePG, submitURL );
	}
	
	/**
     * Sets the bargein properties of the form. Child classes 
     * must implement this method.
     * 
     * @param pref The current preference from VElementData.
     * @param form The current VForm being worked with.
     * @throws VException if there is a problem building the element.
     */
	public abstract void formBargeinProperties( VPreference pref, VForm form )
		throws VException, ElementException;
	
	/**
	 * Invokes formBargeinProperties() of the plugin for the browser type
	 * of the preference.
	 * 
	 * @param pref The current preference.
	 * @param form The current VForm.
     */
	public static void setFormBargeinProperties( VPreference pref, VForm form )
		throws VException, ElementException
	{
		getPluginMiscVoiceElementUtil(
			pref.getBrowserType()).formBargeinProperties( pref, form );
	}
    
    /**
     * Sets the slot of a grammar for a builtin field. Child classes 
     * must implement this method.
     * 
     * @param gram The VGrammar object.
     * @param slot The slot or the builtin field for which the grammar 
     * 			is being tested.
     * @throws VException if there is a problem building/parsing the 
     * 					  VGrammar.
     */
	public abstract void foundationFormBuiltInFieldSlot( VGrammar gram,
			String slot )
		throws VException, ElementException;
	
	/**
	 * Invokes getPluginMiscVoiceElementUtil() and the 
     * corresponding method of the specific plugin.
	 * 
	 * @param browserType The named browser type.
	 * @param gram the VGrammar object where this is being set.
	 * @param slot The slot of the grammar.
     * @throws VException if there is a problem building/parsing the V Objects.
     */
	public static void setFoundationFormBuiltInFieldSlot( String browserType,
			VGrammar gram, String slot )
		throws VException, ElementException
	{
		getPluginMiscVoiceElementUtil(
				browserType ).foundationFormBuiltInFieldSlot(
						gram, slot );
	}
	
	/**
	 * Generates the form script.
	 * 
	 * @return String - The form script.
	 * 
	 * @throws VException - There was an error creating the script.
	 * @throws ElementException - This exception is not thrown.
	 */
	public String formScript() throws VException, ElementException
	{
		// The script appends with +=, so completeNBestStr must already be declared where it runs.
		// Each result is wrapped in "|||" with fields separated by "^^^" in the order confidence,
		// utterance, inputmode, interpretation; two results give
		// "|||0.9^^^yes^^^voice^^^yes||||||0.4^^^yeah^^^voice^^^yes|||".
		return	"var len = application.lastresult$.length;" + "\n" +
		"for (var i = 0; i < len; i++) {" + "\n" + TAB +
		"completeNBestStr += \"|||\" + " +
		"application.lastresult$[i].confidence + \"^^^\" + " +
		"application.lastresult$[i].utterance + \"^^^\" + " +
		"application.lastresult$[i].inputmode + \"^^^\" + " +
		"application.lastresult$[i].interpretation + \"|||\";" +
		"\n" + "}";
	}

	/**
	 * Invokes getPluginMiscVoiceElementUtil() and the corresponding
	 * method of the specific plugin.
     * 
     * @return String - The form script for the named browser type.

     * @throws ElementException - there was a problem getting the script.
	 * 
	 * @throws VException - There was an error creating the script.
	 */
	public static String getFormScript( String browserType )
	throws VException, ElementException
	{
		return getPluginMiscVoiceElementUtil(browserType).formScript();
	}
	
    /**
     * Returns the nbest script. Child classes may override this method.
     * 
     * @return String - The nbest script.
     * 
     * @throws ElementException - This exception is not thrown.
	 * 
	 * @throws VException - There was an error creating the script.
     */
	public String nbestScript()
		throws VException, ElementException
	{
		// 256 is only an initial capacity; the buffer grows if the script is longer.
		StringBuffer strBuff = new StringBuffer( 256 );
		strBuff.append(LINE_SEPARATOR)
			.append(" var len = application.lastresult$.length;");
		strBuff.append(LINE_SEPARATOR);
		strBuff.append("for (var i = 0; i < len; i++) {").append(LINE_SEPARATOR)
		.append(TAB);
		// Each result begins with "|||" and its four fields are separated by "^^^", with no
		// closing marker: two results give
		// "|||0.9^^^yes^^^voice^^^yes|||0.4^^^yeah^^^voice^^^yes".
		strBuff.append("completeNBestStr += " +
			"\"|||\" + application.lastresult$[i].confidence");
		strBuff.append(" + \"^^^\" + application.lastresult$[i].utterance + \"^^^\"");
		strBuff.append(" + application.lastresult$[i].inputmode + \"^^^\"");
		strBuff.append(" + application.lastresult$[i].interpretation;")
		.append(LINE_SEPARATOR);
		strBuff.append("}");
		return strBuff.toString();
	}
	
	/**
	 * Invokes getPluginMiscVoiceElementUtil() and then the corresponding
	 * method nbestScript().
	 * 
	 * @throws ElementException
	 * @throws VException
	 */
	public static String getNBestScript( String browserType )
		throws VException, ElementException
	{
		return getPluginMiscVoiceElementUtil(browserType).nbestScript();
	}

    /**
     * Sets browser specific properties. Child classes which require a
     * plugin specific implementation of this method should override it.
     * 
     * @param prop - VProperty
     */
	public void browserProperties( VProperty prop )
		throws VException, ElementException
	{
		// Not all browsers have to implement this method.
   }
	
   /**
    * Invokes getPluginMiscVoiceElementUtil() and the corresponding
    * browserProperties() method.
    * 
    * @throws ElementException
    * @throws VException
    */
   public static void setBrowserProperties( String browserType, VProperty prop )
		throws VException, ElementException
	{
		getPluginMiscVoiceElementUtil(browserType).browserProperties( prop );
	}
    
   /**
    * Returns the text to be added to the namelist of the final submit for a 
    * form with confirm.
    * If the child class overrides this method it must return the exact
    * text required to be added into its namelist.
    */
    public String finalActionSubmitNamelistForFormWithConfirm() 
    	throws VException, ElementException
    {
    	// The leading space separates these names from the namelist text this is appended to; an
    	// override must keep the same form.
    	return " completeNBestStr form_confidence";
    }
    
   /**
    * Invokes getPluginMiscVoiceElementUtil() and the corresponding
    * finalActionSubmitNamelistForFormWithConfirm() method.
    * 
    * @throws ElementException
    * @throws VException
    */
   public static String getFinalActionSubmitNamelistForFormWithConfirm( 
   			String browserType )
		throws VException, ElementException
	{
		return getPluginMiscVoiceElementUtil(
				browserType).finalActionSubmitNamelistForFormWithConfirm();
	}
    
    /**
     * Sets the maxnbest property.
     */
    public void formProperty( VProperty prop, String maxnbest )
		throws VException, ElementException
	{
		// maxnbest is passed through as given, without any range check.
		prop.add("maxnbest", maxnbest);
	}
    
    /**
     * Invokes getPluginMiscVoiceElementUtil() and the corresponding
     * formProperty() method.
     * 
     * @throws ElementException
     * @throws VException
     */
    public static void setFormProperty( String browserType, VProperty prop,
    									String maxnbest )
		throws VException, ElementException
	{
		getPluginMiscVoiceElementUtil(browserType).formProperty( prop, maxnbest );
	}
	
	/**
	 * The default implementation of this method which can be overridden by 
	 * the child class if required.
	 * @param grammar - the VGrammar being set
	 * @throws VException - could not add the mime type to the grammar. 
	 * @throws ElementException - the exception is not thrown in the default
	 * implementation.
	 */
	public void defaultMimeTypeForExternalDtmfGrammars( VGrammar grammar )
		throws VException, ElementException
	{
		// Not all browsers have to implement this method.
	}
	
	/**
	 * Invokes getPluginMiscVoiceElementUtil() and then calls the 
	 * defaultMimeTypeForExternalDtmfGrammars() method of the corresponding 
	 * plugin.
	 * @throws ElementException
	 * @throws VException
	 */
	public static void setDefaultMimeTypeForExternalDtmfGrammars( 
			String browserType, VGrammar grammar )
		throws VException, ElementException
	{
		getPluginMiscVoiceElementUtil(
				browserType).defaultMimeTypeForExternalDtmfGrammars( grammar );
	}
    
    /**
     * This method is the default implementation if the child
     * class hasn't implemented this method. It writes the recording to a
     * file and returns the complete file name.
     */
    public String recordingFile( File thePath, String fileName, String value,
    							 String currentElement )   
    	throws ElementException
    {
        try {
            // getCanonicalPath resolves relative parts and symbolic links of the directory;
            // fileName is appended unchanged after the separator.
            String completeFileName = thePath.getCanonicalPath() +
            	File.separator + fileName;
            File file = new File(completeFileName);
            
            // The result of createNewFile is not needed: an existing file is truncated by the
            // FileOutputStream below. A missing parent directory makes this throw IOException.
            file.createNewFile();

            byte[] valueAsBytes = null;
            
            try {
                 // ISO-8859-1 maps each character from 0 to 255 to one byte, so the string is
                 // written back as raw bytes; characters above 255 become '?'. A null value throws
                 // NullPointerException, which is not wrapped.
                 valueAsBytes = value.getBytes("ISO-8859-1");
            } //end try
            
            catch (UnsupportedEncodingException e) {
                // UnsupportedEncodingException is an IOException; catching it here gives this
                // specific message instead of the generic wrap at the end.
                throw new ElementException("There was a problem writing the " +
                     "recording to a file for " + currentElement +
                     "voice element.  The correct" + "encoding type, " +
                     "ISO-8859-1, is not supported by this system.");
            } //end catch statement
            ByteArrayInputStream in = new ByteArrayInputStream(valueAsBytes);
            FileOutputStream out = new FileOutputStream(file);
            // Copies in 1024-byte chunks: a 3000 character value is written as 1024, 1024 and 952
            // bytes.
            byte[] buffer = new byte[1024];
            while (true) {
                 int bytes_read = in.read(buffer);
                 if (bytes_read == -1) {
                    break;
                 }
                 out.write(buffer, 0, bytes_read);
                 out.flush();
             }//end while
                                 
                 in.close();
                 out.close();
                 return completeFileName;
        } //end try 
        
        catch (IOException ioe) {
            // Any other I/O failure is wrapped as the root cause of an ElementException.
            throw new ElementException(ioe);
        } //end catch statement
	}
    
    /**
     * Invokes getPluginMiscVoiceElementUtil() and the corresponding
     * recordingFile() method.
     * 
     * @throws ElementException
     */
    public static String getRecordingFile( String browserType, File thePath,
    									   String fileName, String value,
    									   String currentElement )   
    	throws ElementException
    {
		return getPluginMiscVoiceElementUtil(browserType).recordingFile( thePath, fileName, value, currentElement );
	}
    
    /**
     * This is the default implementation if the child class hasn't implemented
     * this method.
     */
    public String parsedCurrencyValue( String currency )
    {
        // Keep only the text after the first "USD".
        int i = currency.indexOf("USD");
        // Everything up to and including the first "USD" is dropped: "USD12.50" gives "12.50",
        // "abcUSD5" gives "5", and text without "USD" is returned unchanged. A null currency
        // throws NullPointerException.
        if( i >= 0 ){
            currency = currency.substring(i+3);                
        }           
    	return currency;
    }
    
    /**
     * Invokes getPluginMiscVoiceElementUtil() and the corresponding
     * parsedCurrencyValue() method.
     */
    public static String getParsedCurrencyValue( String browserType, 
    											 String currency )
    {
		return getPluginMiscVoiceElementUtil(
				browserType).parsedCurrencyValue( currency );
	}
    
    /**
     * Creates an ifgroup that throws a nomatch if the value entered is
     * simply the decimal point, and otherwise performs the log action.
     * @return The created VIfGroup.
     */         
    public VIfGroup checkValueIfGroup( VPreference pref, String fieldName,
    		VAction throwNomatch, VAction logAction ) throws VException
	{
    	VIfGroup checkValueIfGroup = VIfGroup.getNew( pref );
    	// The nomatch branch covers an entry of "." and, added as an OR, "USD."; both conditions
    	// test the same field.
    	IfCondition ifC = new IfCondition( fieldName, 1, 4, ".", true );
    	ifC.addORCondition( fieldName, 1, 4, "USD.", true);
		checkValueIfGroup.add( ifC, null, throwNomatch);
     	// Added last with no condition, after the nomatch branch.
     	checkValueIfGroup.add( null, logAction );

        return checkValueIfGroup;
	}
     
    /**
     * Invokes getPluginMiscVoiceElementUtil() and the corresponding
     * checkValueIfGroup() method.
     * 
     * @return The VIfGroup.
     */
    public static VIfGroup getCheckValueIfGroup(
    	VPreference pref, String fieldName, VAction throwNomatch, VAction logAction )
		throws VException
	{
		return getPluginMiscVoiceElementUtil(
			pref.getBrowserType()).checkValueIfGroup( pref, fieldName, throwNomatch, logAction );
	}
    
    /**
	 * Creates the if condition for the confirmation field.
     * @param confirmFldName - the name of the confirmation field.
     * @param booleanValue - the value to compare with.
     * @return IfCondition for the confirmation field.  
     * @throws VException
     */
    public IfCondition confirmIfCondition( String confirmFldName,
    									   String booleanValue )
    	throws VException
    {
		return new IfCondition( confirmFldName, 1, 4, booleanValue, false );
	}

    /**
     * Invokes getPluginMiscVoiceElementUtil() and the corresponding
     * confirmIfCondition() method.
     * @param pref The voice browser preference.
     * @param confirmFldName The confirmation field name.
     * @param booleanValue the boolean value true of false.
     * 
     * @return The condition.
     * @throws VException
     */
    public static IfCondition getConfirmIfCondition( VPreference pref, 
    		String confirmFldName, String booleanValue )
    	throws VException
    {
    	return getPluginMiscVoiceElementUtil(pref.getBrowserType()).confirmIfCondition(
    			confirmFldName, booleanValue );
    }

	/**
	 * The abstract method to be implemented by the plugin classes.
	 * Returns the menu action.
	 * @param menu - the VMenuField object  
	 * @param pref - the voice browser preference
	 * @param submitURL - the url to submit 
     * @return VAction The menu action.
     * @throws VException if there is a problem
     * building/parsing the V Objects
	 */
	public abstract VAction foundationMenuAndAction( VMenuField menu,
		VPreference pref, String submitURL ) throws VException, ElementException;
        
    /**
	 * Invokes getPluginMiscVoiceElementUtil() and the corresponding
	 * foundationMenuAndAction() method.
	 * @param menu - the VMenuField object 
	 * @param pref - the voice browser preference
	 * @param submitURL - the url to submit
     * @return VAction The menu action.
     * @throws VException if there is a problem
     * building/parsing the V Objects.
	 */
	public static VAction setFoundationMenuAndAction( VMenuField menu,
			VPreference pref, String submitURL ) throws VException, ElementException
	{
			// The browser type is taken from pref.
			return getPluginMiscVoiceElementUtil(
				pref.getBrowserType()).foundationMenuAndAction( menu, pref, submitURL );
	}
    
    /**
     * Creates the transfer. This method has to be implemented by the
     * plugin specific classes.
     */
	public abstract VTransfer transferElement(VoiceElementData md,
			String destination, String dtmfKeyHeld, String destinationType
		) throws VException, ElementException;
       
	/** Invokes the transferElement() method of the corresponding plugin.
	 * 
	 * @param md The voiceElement data
	 * @param fieldValue The field name
	 * @param destination The destination
	 * @param destinationType The type of destination.
	 * @return The VTransfer object.
	 * @throws VException in case of any errors with VFC building
	 * @throws ElementException in case of any errors in getting references 
	 */
	public static VTransfer createTransfer( VoiceElementData md,
			String fieldValue, String destination, String destinationType )
	throws VException, ElementException
	{		
		// Arguments go through by position: fieldValue becomes transferElement's destination and
		// destination becomes its dtmfKeyHeld.
		return getPluginMiscVoiceElementUtil(
				md.getPreference().getBrowserType()).transferElement(
						md, fieldValue, destination, destinationType );		
	}
}
