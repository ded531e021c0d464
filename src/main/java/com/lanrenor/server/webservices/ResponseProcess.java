/*
 * Pulls named values out of a SOAP response and stores them as element or session data. The
 * constructor keeps its inputs, optionally records the raw response XML, and then locates the body
 * child for the invoked operation, rejecting a response whose first body element does not contain
 * the operation name. That step must succeed before storeOutputData runs. storeOutputData reads
 * each query under the output parameter config, processResponseData picks the tokenizing scheme by
 * binding style, and storeResponseData walks the located node along the slash-separated path. Each
 * value that is extracted is also kept in returnValues under its variable name.
 */
package com.lanrenor.server.webservices;

import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.session.WebservicesElementData;
import com.lanrenor.server.voiceElement.ElementException;
import com.lanrenor.server.webservices.soapenv.SOAPMessageUtils;
import com.lanrenor.server.webservices.soapenv.WSDLBindingStyle;
import com.lanrenor.server.xml.WebservicesElementConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.wsdl.BindingOperation;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class handles retrieving response parameters from the webservices
 * runtime. Also, the element and session data is configured so that the data can
 * be accessed at runtime.
 *    
 */

public class ResponseProcess {
		
	private static final String ERROR_RESPONSE_PARAMETERS = "There has been an error getting response parameters. ";

	private WSDLBindingStyle wsdlBindingStyle = null;
	private BindingOperation bindingOperation = null;
	private SOAPMessage responseEnvelope = null;
	private Node outputParamsNode = null; //<output_parameter_configs>
	/**
	 * Body child whose local name contains the operation name. Every walk in storeResponseData
	 * starts from its children, and it stays null when the body has no element children.
	 */
	private Node responseParamsNode = null; 
	/**
	 * Results of every query, keyed by variable name. A later query, or a retry, with the same
	 * name overwrites the earlier entry, and a query that matched nothing stores null.
	 */
	private final Map<String, String> returnValues = new HashMap<String, String>(2);
	
	private WebservicesElementConfig elementConfig = null;
	
	private WebservicesElementData webservicesData = null;
	
	/**
	 * Constructor setting members and retrieving the response params node.
	 * 
	 * @param wsdlBindingStyle
	 * @param bindingOperation
	 * @param responseEnvelope
	 * @param outputParamsNode
	 * @param storeResponseXml
	 * @param elementConfig
	 * @param webservicesData
	 * @throws LanrenorException
	 * @throws ElementException
	 */  
	public ResponseProcess(WSDLBindingStyle wsdlBindingStyle, BindingOperation bindingOperation, SOAPMessage responseEnvelope, 
							Node outputParamsNode, boolean storeResponseXml, 
							WebservicesElementConfig elementConfig, WebservicesElementData webservicesData) 
						    throws LanrenorException, ElementException {

		this.wsdlBindingStyle = wsdlBindingStyle;
		this.bindingOperation = bindingOperation;
		this.responseEnvelope = responseEnvelope;		
		this.outputParamsNode = outputParamsNode;
		this.elementConfig = elementConfig;
		this.webservicesData = webservicesData;
		
		// The raw response is stored before the body is checked, so it is recorded even when
		// createResponseParamsNode then throws.
		if ( storeResponseXml ) {
			SOAPMessageUtils.storeResponseXml(responseEnvelope, webservicesData);
		}
		 
		createResponseParamsNode();
	}
	
	/**
	 * Retrieve the response params node from the envelope.
	 *  
	 * @throws LanrenorException
	 */
	private void createResponseParamsNode() throws LanrenorException {
		
		Object obj;
		SOAPElement soapElement;
		String ln;
		
		try {
			SOAPBody body = responseEnvelope.getSOAPBody();
			Iterator<?> children = body.getChildElements();
			
			if ( children != null ) {
				while(children.hasNext()) {
					
					obj = children.next();
					// Only the first SOAPElement child is examined: it either becomes
					// responseParamsNode or triggers the exception, and the return below ends the
					// scan either way. Non-element children such as whitespace text are skipped.
					if(obj instanceof SOAPElement) {
						soapElement = (SOAPElement)obj;
						ln = soapElement.getLocalName();
						// This is a substring test, so a local name such as getQuoteResponse
						// matches the operation getQuote.
						if (ln.indexOf(bindingOperation.getOperation().getName()) != -1) {
							responseParamsNode = soapElement;
						} else {
							// The whole envelope is serialized into the exception text so the
							// unexpected response can be seen.
							ByteArrayOutputStream os = new ByteArrayOutputStream();
							try {
								responseEnvelope.writeTo(os);
							} catch (IOException e) {
								/*
								 * Do nothing, the os is just an in-memory buffer.
								 */
							}
							StringBuffer errorMsg = new StringBuffer(1000);
							errorMsg.append(
									"A response was received for a web service that does not include the expected operation named '" + 
									bindingOperation.getOperation().getName() + "'. ");
							errorMsg.append("The response was: ");
							if ( os != null ) {
								errorMsg.append(os.toString());
							}
							throw new LanrenorException(errorMsg.toString());
						}
						return;
					}
				}
			}
		} catch (SOAPException se) {
			throw new LanrenorException(ERROR_RESPONSE_PARAMETERS, se);
		}

	}

	/**
	 * Actually store the response param data into Element and/or Session Data
	 * 
	 * @throws ElementException
	 * @throws LanrenorException
	 */
	
	public void storeOutputData() throws ElementException, LanrenorException  {

		NodeList queries = null;
		
		NodeList nl = outputParamsNode.getChildNodes();
		int len = nl.getLength();
		/*
		 * get out the extra <response_parameters> node
		 */
		Node queriesNode = null;
		// Only the first element child of the output config is used as the container of queries;
		// any further element children are ignored.
		for (int i = 0; i < len; i++) {
			Node child = nl.item(i);
			if (child != null && child.getNodeType()==Node.ELEMENT_NODE) {
			   queriesNode = child;
			   break;
			}
		}

		if ( queriesNode != null ) {
			queries = queriesNode.getChildNodes();
			int qlen = queries.getLength();
			for (int i = 0; i < qlen; i++) {
				Node child = queries.item(i);
				
				// Precondition: each query element carries storein and varname attributes, and its
				// first child is the path text, e.g. storein="session" varname="price" with text
				// getQuoteResponse/price.
				if (child != null && child.getNodeType()==Node.ELEMENT_NODE) {
					NamedNodeMap nnm = child.getAttributes();
					String storein = nnm.getNamedItem("storein").getNodeValue();
					String varname = nnm.getNamedItem("varname").getNodeValue();
					String query = child.getFirstChild().getNodeValue();
					
					processResponseData(storein, varname, query);
				}
			}
		}
	}
	
	/**
     * Walk the response params node along the tokenized query, extract the
     * matching value and store it in element or session data.
     * @param stringTokenizer 
     * @throws LanrenorException
     */
	private String storeResponseData(String storein, String varname, String query, StringTokenizer stringTokenizer) throws LanrenorException {
		
		String value = null;
		NodeList nl;
		
		// The walk starts at the children of responseParamsNode, so the constructor must have
		// found that node. Each matched step below replaces nl with the matched element's
		// children.
		nl = responseParamsNode.getChildNodes();
		
		int elementIndex;
		String elementName = null;

		while(stringTokenizer.hasMoreTokens()) {
			
			String token = stringTokenizer.nextToken();
			
			// State is reset for each path step, so value holds only what the last step found, or
			// null when the last step matched nothing. A step that matches nothing leaves nl at
			// the same level for the next step.
			elementIndex = 0;
			elementName = null;
			value = null;
			
			int len = nl.getLength();
			for (int i=0; i<len; i++) {
			   Node child = nl.item(i);
			   if (child !=null && child.getNodeType()==Node.ELEMENT_NODE) {
			      Element element = (Element)child;
				  // Text after the last '@' names an attribute to read instead of the element's
				  // text; e.g. the step item[1]@id compares item[1] and reads the id attribute.
				  int index1 = token.lastIndexOf('@');
				  boolean hasAttribute = false;
				  String attributeName = null;
				  String elementFullName = null;
				  
				  if (index1 >= 0) {
					    hasAttribute = true;
					    attributeName = token.substring(index1+1);
					    elementFullName = token.substring(0, index1);
					} else {
						elementFullName = token;
					}
				  
				  String localName = element.getLocalName();
					
					// elementIndex counts positions within a run of consecutive siblings with the
					// same local name and restarts at 0 when the name changes. For children a,
					// item, item and the step item[1], the first item gives item[0] and does not
					// match; the second gives item[1] and matches.
					if (!localName.equals(elementName)) {
						elementIndex = 0;
						elementName = localName;
					}
					
					localName = elementName;
					// The compared name follows the form the step uses. With '[' but no '*' it is
					// name[n]. With both it is *[i], where i is the raw position in nl and counts
					// text and other non-element nodes. With only '*' it is *, and with neither it
					// is the bare local name.
					int index2 = token.lastIndexOf('[');
					int index3 = token.lastIndexOf('*');
					if (index2 >= 0 && index3 < 0) {
						localName = localName + '[' + elementIndex + ']';
					} else if (index2 >= 0 && index3 >= 0) {
						localName = "*[" + i + ']';
					} else if (index2 < 0 && index3 >= 0) {
						localName = "*";
					}
									  				  
				  if (localName.equals(elementFullName)) {
					  
					  if (hasAttribute) {
						  value = element.getAttribute(attributeName);
						} else {
							// An element with no children yields the empty string, which sets a
							// matched but empty element apart from a path that matched nothing
							// (null).
							value = (null != element.getFirstChild()) ? element.getFirstChild().getNodeValue() : "" ;
						}
					  // The variable name is resolved each time a step matches; when no step
					  // matches, it is stored unresolved.
					  varname = elementConfig.evaluateSubstitution(varname, webservicesData); 
					  nl = child.getChildNodes();
					  break;
				  }
				  
				  elementIndex += 1;
			  }
		  }
		}
		 
		// The result is recorded even when null. A storein other than element or session reaches
		// only returnValues, and without webservicesData nothing goes to element or session data.
		returnValues.put(varname, value);

		if ( webservicesData != null ) {
			if ( "element".equals(storein) ) {
				webservicesData.setElementData(varname, value);
			} else if ( "session".equals(storein) ) {
				webservicesData.setSessionData(varname, value);
			}
		}	
		
		return value;
	}	
	
	private void processResponseData(String storein, String varname, String query) throws ElementException, LanrenorException {
			
		StringTokenizer stringTokenizer = null;
		
		// Styles 0, 3 and 4 use one standard walk, and style 1 falls back to a full-path walk.
		// Style 2 and any other value are rejected before anything is stored.
		int bindingStyle = wsdlBindingStyle.getBindingStyle();
		switch(bindingStyle) {
		
		case 0 :
		case 3 :
		case 4 :
			stringTokenizer = createStandardTokenizedQuery( query);
			
			storeResponseData(storein, varname,query,stringTokenizer);
			
			break;

		case 2 :
			
			/*
			 * It's a document_encoded binding type which we do not handle.  
			 */ 
			throw new LanrenorException(
					"Unable to set element/session data because the WSDL binding style (Document Encoded) is not supported.");

		case 1 :
			
			stringTokenizer = createStandardTokenizedQuery(query);
			
			/*
			 * If the standard query (with its first part dropped) finds no value,
			 * retry with the full query.
			 */ 
			 
			String value = storeResponseData(storein, varname, query, stringTokenizer);
			
			// The first walk has already written its null result to returnValues and to element or
			// session data; the retry overwrites those entries with whatever the full path yields.
			if (null == value) {

				stringTokenizer = new StringTokenizer(query, "/");
				
				storeResponseData(storein, varname, query, stringTokenizer);
			}
			
			break;
			
		default : 
			throw new LanrenorException(
					"Unable to set element/session data because the WSDL binding style is unknown.");
		}
		   
	}
	
	/**
	 * Splits the query on '/' and drops its first step; styles other than 0 always drop it. For
	 * style 0 the step is dropped only when it equals the operation name plus Response: with
	 * operation getQuote, getQuoteResponse/price walks just price, while Body/price walks Body and
	 * then price. An empty query yields no steps, so the walk stores null.
	 */
	private StringTokenizer createStandardTokenizedQuery(String query) throws LanrenorException {
		
		StringTokenizer stringTokenizer = new StringTokenizer(query, "/");
		
		if (stringTokenizer.hasMoreElements()) {
			
			String first = (String) stringTokenizer.nextToken();
			
			int bindingStyle = wsdlBindingStyle.getBindingStyle();
			
			if (0 == bindingStyle) {
				if (first.equals(bindingOperation.getOperation().getName() + "Response")) {
					// do not need create the stringTokenizer again
				} else {
					stringTokenizer = new StringTokenizer(query, "/");
				}
			}
		}
		return stringTokenizer;
	}
	
	public Map<String, String> getReturnValues() {
		return returnValues;
	}
}
