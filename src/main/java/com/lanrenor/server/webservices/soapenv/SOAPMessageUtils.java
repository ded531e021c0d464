package com.lanrenor.server.webservices.soapenv;

import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.session.WebservicesElementData;
import com.lanrenor.server.voiceElement.ElementException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

public final class SOAPMessageUtils
{
	// Default character set of SOAP messages
	public static final Charset MESSAGE_CHARSET = Charset.forName("UTF-8");
	
	private static final String ERROR_STORE_RESPONSE_XML = "There has been an error storing the response message. ";

	/**
	 * @param soapMessage The SOAPMessage object that the character set should be obtained from
	 * 
	 * @return The Charset used by the soapMessage.
	 * 
	 * @throws SOAPException A problem is encountered getting the character set of a SOAPMessage object.
	 */
	public static Charset getMessageCharset(SOAPMessage soapMessage) throws SOAPException
	{
		// Messages without this property fall back to UTF-8; RequestEnvelope always sets it.
		String charsetString = (String)soapMessage.getProperty(SOAPMessage.CHARACTER_SET_ENCODING);
		
		if (charsetString != null)
		{
			// An unknown charset name throws IllegalCharsetNameException or
			// UnsupportedCharsetException, both unchecked.
			return Charset.forName(charsetString);
		}
		
		return MESSAGE_CHARSET;
	}
	
	/**
	 * @param soapMessage a SOAPMessage object to be converted to a String
	 * 
	 * @return the string representation of the SOAM message using the specified encoding
	 * 
	 * @throws IOException when there is a problem converting the SOAPMessage object to the string representation
	 * @throws SOAPException when there is a problem accessing the SOAPMessage object
	 */
	public static String soapMessageToString(SOAPMessage soapMessage) throws IOException, SOAPException
	{
		if (soapMessage == null)
		{
			// A null message yields the text "null" rather than an exception, so callers can log
			// or store it directly.
			return "null";
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		soapMessage.writeTo(out);
		
		// Decoding with the message's own charset matches the bytes writeTo produced; any other
		// charset would garble non-ASCII text.
		return new String(out.toByteArray(), getMessageCharset(soapMessage));
	}

	/**
     * Stores the XML from the response envelope as the "response_xml" element data. 
     * 
     * @param responseEnvelope A SOAPMessage object used to generate an XML string representing the response to the web service request.
     * @param webservicesData The WebservicesElementData object associated 
	 * with the WebservicesElement that created this object. This object
	 * contains information such as the current page, current subflow, current application...etc. 
     * 
     * @throws LanrenorException When an error occurs storing the respnse of the web service.
     * @throws ElementException When an error occurs storing the data returned from the web service.
     */
    public static void storeResponseXml (SOAPMessage responseEnvelope, WebservicesElementData webservicesData) 
    	throws LanrenorException, ElementException 
    {	    
		String response_xml = null;
		
	     // Get the response XML
	    try 
	    {
	    	response_xml = soapMessageToString(responseEnvelope);
	    } 
	    catch (SOAPException se) 
	    {
	    	throw new LanrenorException(ERROR_STORE_RESPONSE_XML + se);
	    }
	    catch (IOException ioe)
	    {
	    	throw new LanrenorException(ERROR_STORE_RESPONSE_XML + ioe);
	    }
	    
	    // Stored under the fixed key "response_xml".
	    webservicesData.setElementData("response_xml", response_xml);
    }
    
	private SOAPMessageUtils()
	{}
}
