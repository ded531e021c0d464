package com.lanrenor.server.webservices.soapenv;

import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.session.WebservicesElementData;
import com.lanrenor.server.xml.SubstitutionException;
import com.lanrenor.server.xml.WebservicesElementConfig;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Vector;

import javax.wsdl.BindingInput;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class builds the SOAP request and the container for the value of the request.
 */
public class RequestEnvelope
{
	private static final String CREATE_ENVELOPE_PROBLEM_BINDING = "There is a problem when creating soap envelope for ";
	private static final String SET_INPUT_PARAMS_PROBLEM = "There is a problem setting input parameters for request envelope. ";
	
	private static final String ENVELOPE_NS = 
			"http://schemas.xmlsoap.org/soap/envelope/";

    private WSDLSoapNamespace wsns = null;
    private Definition definition;
    private BindingOperation bindingOperation;
    private Node inputParamsNode;
    private final List<String> namespacesDuplicated = new Vector<String>(2);
    private SOAPMessage req = null;
    private WebservicesElementConfig elementConfig = null;
    private WebservicesElementData webservicesData = null;

    /**
     * Constructor
     *
     * @param style The binding style of the web service.
     * @param wsns The WSDLSoapNamespace object representing the namespace used by the web service
     * @param definition The WSDL Definition object representing the WSDL table structure
     * @param bindingOperation The BindingOperation object representing the Web service operation to be executed.
     * @param inputParamsNode The DOM Node containing the XML input parameters.
     * @param cfg The WebserviceElementCoonfig object created form the developers settings in the Lanrenor designer.
	 * @param webservicesData The WebservicesElementData object associated 
	 * with the WebservicesElement that created this RequestEnvelope object. This object
	 * contains information such as the current page, current subflow, current application...etc. 
     * 
     * @throws LanrenorException when there is a problem creating a RequestEnvelope object.
     */
    public RequestEnvelope(
                int style,
                final WSDLSoapNamespace wsns,
                Definition definition,
                BindingOperation bindingOperation,
                Node inputParamsNode,
                WebservicesElementConfig cfg,
                WebservicesElementData webservicesData) throws LanrenorException
    {
    	this.definition = definition;
        this.bindingOperation = bindingOperation;
        this.wsns = wsns;
        this.inputParamsNode = inputParamsNode;
        this.elementConfig = cfg;
        this.webservicesData = webservicesData;

    	// Style 2 and any unlisted value fall to default, so no message is built and
    	// getRequestMessage returns null.
    	switch(style)
    	{
    		case 0: // RPC Encoded
    			createEnvelopeRPCEncoded();
    			break;
    		case 1: // RPC Literal
    			createEnvelopeRPCLiteral();
    			break;
    		case 3: // Document Literal
    			createEnvelopeDocumentLiteral();
    			break;
    		case 4: // Document Literal Wrapped
    			createEnvelopeDocumentLiteralWrapped();
    			break;
    		default:
    			break;
    	}
    }

    /**
     * Create the 1-level SOAP body of a request envelope for a RPC Encoded binding operation.
     * 
     * @throws LanrenorException when the request envelope can't be created
     */
	private void createEnvelopeRPCEncoded() throws LanrenorException
	{
		try
		{
			// Encoded operations put this fixed prefix on the operation element; the literal
			// variant passes an empty prefix.
			createEnvelopeRPC("rpcEncodedOperationNSPrefix");
		}
		catch (SOAPException se )
		{
			throw new LanrenorException(CREATE_ENVELOPE_PROBLEM_BINDING + " RPC Encoded. ", se);
		}
	}
	
	/**
	 * Create the 1-level SOAP body of a request envelope for a RPC Literal binding operation.
	 * 
	 * @throws LanrenorException when the request envelope can't be created
	 */
	private void createEnvelopeRPCLiteral() throws LanrenorException 
	{
		try
		{
			createEnvelopeRPC("");
		}
		catch (SOAPException se )
		{
			throw new LanrenorException(CREATE_ENVELOPE_PROBLEM_BINDING + " RPC Literal. ", se);
		}
	}

	/**
	 * Create the SOAP body of a request envelope for an RPC binding operation.
	 * 
	 * @param prefix The name of the prefix used by the binding operation
	 * 
	 * @throws SOAPException A problem is encountered adding a body element to a SOAPBody for a request.
	 * @throws LanrenorException A problem is encountered setting the input parameters of the request. 
	 */
	private void createEnvelopeRPC(String prefix) throws SOAPException, LanrenorException
	{
		createRequestMessage();
		SOAPBody soapBody = req.getSOAPBody();
		
		// The RPC body has one wrapper element named after the WSDL operation in the operation
		// namespace; the parameters go inside it.
		QName bodyName = new QName(wsns.getOperationNS(), bindingOperation.getOperation().getName(), prefix);
		SOAPBodyElement bodyElement = soapBody.addBodyElement(bodyName);

		setEncodingStyle(bodyElement);

	    setInputParametersByTransformer(bodyElement);
	}
	
	/**
	 * Create the SOAP body of a request envelope for a Document Literal binding operation.
	 * 
	 * @throws LanrenorException
	 */
	private void createEnvelopeDocumentLiteral() throws LanrenorException 
	{
		try
		{
			createRequestMessage();
			SOAPBody soapBody = req.getSOAPBody();
			
			// Every element child of the input parameters becomes a direct child of the Body.
			setInputParametersByTransformer(soapBody);
		}
		catch (SOAPException se )
		{
			throw new LanrenorException(CREATE_ENVELOPE_PROBLEM_BINDING + " Document Literal. ", se);
		}
	}

	/**
	 * Create the SOAP body of a request envelope for a Document Literal Wrapped binding operation.
	 * 
	 * @throws LanrenorException a problem is encountered creating the requests soap envelope.
	 */
	private void createEnvelopeDocumentLiteralWrapped() throws LanrenorException
	{
		try
		{
			createRequestMessage();	
			SOAPBody soapBody = req.getSOAPBody();
	
			setEncodingStyle(soapBody);
	
			// Only the first element child is copied, since in the wrapped style a single wrapper
			// element carries all parameters.
			setInputParametersByTransformer(soapBody, true);
		
		}
		catch (SOAPException se )
		{
			throw new LanrenorException(CREATE_ENVELOPE_PROBLEM_BINDING + " Document Literal Wrapped. ", se);
		}
	}

	/**
	 * Create a SOAP request message object. This method should be called first when creating a SOAP envelope
	 * and then the other methods add the appropriate styled body to the envelope. 
	 * 
	 * @throws SOAPException when a problem is faced creating the envelope
	 */
	private void createRequestMessage() throws SOAPException
	{
		// Create default SOAP Request Message	
		MessageFactory messageFactory = MessageFactory.newInstance();
		// MessageFactory.newInstance creates SOAP 1.1 messages, which matches ENVELOPE_NS.
		req = messageFactory.createMessage();
		
		// Write the XML declaration and set the character encoding.
	    req.setProperty(SOAPMessage.WRITE_XML_DECLARATION, "true");
	    // getMessageCharset reads this same property back when the message is turned into a
	    // string.
	    req.setProperty(SOAPMessage.CHARACTER_SET_ENCODING, SOAPMessageUtils.MESSAGE_CHARSET.name());
	    
	    SOAPPart soapPart = req.getSOAPPart();
	    SOAPEnvelope envelope = soapPart.getEnvelope();
	    
	    //Add namespace
		setEnvelopeNamespaces(envelope);
		
		//Remove <SOAP:Header> from <SOAP:Envelope>
	    SOAPHeader soapHeader = envelope.getHeader();
	    // The header is detached so the request carries only a Body.
	    soapHeader.detachNode();
	}

	/**
	 * Sets the EncodingStyle of the element from the WSDL input SOAP body.
	 * 
	 * @param element The SOAPElement that will have the encoding style set
	 * 
	 * @throws SOAPException
	 */
	private void setEncodingStyle(SOAPElement element) throws SOAPException
	{
		javax.wsdl.extensions.soap.SOAPBody wsdlBody = getWSDLInputSoapBody();
		List<String> styles = wsdlBody.getEncodingStyles();

		if ((styles != null) && (styles.size() > 0))
		{
			// Only the first declared encoding style is applied.
			element.setEncodingStyle(styles.get(0));
		}
	}

	/**
	 * Add proper NS for SOAP envelope from WSDL Definition object
	 * 
	 * @param envelope The SOAPEnvelop that will have the namespaces set on it.
	 * 
	 * @throws SOAPException
	 */
	private void setEnvelopeNamespaces(SOAPEnvelope envelope) throws SOAPException
	{
		//Get all the namespaces (attr)
		Map<String, String> namespaces = definition.getNamespaces();

		// Duplicate envelope namespace and we must remove one
	    for (Iterator<Entry<String, String>> itNS = namespaces.entrySet().iterator(); itNS.hasNext();)
	    {
	    	Entry<String, String> entry = itNS.next();
	    	
	    	String key = entry.getKey();
	    	String value = entry.getValue();
	    	
	    	if (("").equals(key))
	    	{
	    		// Default Envelope Namespace. No prefix
	    		continue;
	    	}
	    	else if (ENVELOPE_NS.equals(value))
	    	{
	    		// A WSDL prefix bound to the SOAP envelope namespace would declare that namespace
	    		// a second time on the envelope, so the prefix is dropped instead of added.
	    		namespacesDuplicated.add(value);
	    		
				//Remove the attribute named by this prefix from the envelope
				envelope.removeAttribute(key);
	    		
	    		continue;
	    	}
	    	
	    	//Add the definition's namespaces into envelope
	    	envelope.addNamespaceDeclaration(key, value);
	    }
		
		envelope.setAttribute("targetNamespace", definition.getTargetNamespace());
		
		// Falls back to the 1999 schema-instance namespace only when the WSDL does not bind the
		// xsi prefix itself.
		if (!namespaces.containsKey("xsi"))
		{
			envelope.setAttribute("xmlns:xsi", "http://www.w3.org/1999/XMLSchema-instance");
		}
	}

	/**
	 * Returns a WSDL SOAPBody from the WSDL. This is used for the SOAP Body of the request being sent.
	 * 
	 * @return WSDL SOAPBody
	 */
	private javax.wsdl.extensions.soap.SOAPBody getWSDLInputSoapBody()
	{
		String namespaceURI = "namespaceURI";
		String encodingStyles = "encodingStyles";

		BindingInput bindingInput = bindingOperation.getBindingInput();
		javax.wsdl.extensions.soap.SOAPBody soapBody =
			WSDLUtil.getExtensiblityElement(bindingInput.getExtensibilityElements(),
				javax.wsdl.extensions.soap.SOAPBody.class);

		// Encoding style and namespace are read back from the text form of the WSDL SOAPBody and
		// written onto the same object, so this depends on the layout of that text.
		String bindingInputString = String.valueOf(soapBody);

		//Set encodingStyles
		int encodingStylesIndex = bindingInputString.indexOf(encodingStyles);
		List<String> styles = new Vector<String>(2);
		
		// A match at index 0 is treated as not found.
		if (encodingStylesIndex > 0) 
		{
			// Skips the key plus two characters: with the key at index 40, the value starts at 40
			// + 14 + 2 = 56 and runs to the next ']'. Only one style is captured.
			int styleStartIndex = encodingStylesIndex + encodingStyles.length()+2;
			int styleEndingIndex = bindingInputString.indexOf(']', styleStartIndex);

			if (styleEndingIndex > 0)
			{
				String aStyle = bindingInputString.substring(styleStartIndex, styleEndingIndex);

				styles.add(aStyle);
				soapBody.setEncodingStyles(styles);
			}
		}
		
		//Set namespaceURI
		int namespaceIndex = bindingInputString.indexOf(namespaceURI);
		if (namespaceIndex > 0) 
		{
			// The namespace runs to the end of its line, or to the end of the text; one character
			// after the key is skipped, so with the key at 10 the value starts at 10 + 12 + 1 =
			// 23.
			int namespaceEndingIndex = bindingInputString.indexOf('\n', namespaceIndex);
			if (namespaceEndingIndex < 0)
			{
				namespaceEndingIndex = bindingInputString.length();
			}
			soapBody.setNamespaceURI(bindingInputString.substring(namespaceIndex + namespaceURI.length()+1, namespaceEndingIndex));
		}
			
		return soapBody;
	}
	
	// Copies the input parameter XML into the given element, evaluating substitutions.
	private void setInputParametersByTransformer(Element soapBody) throws LanrenorException
	{
		setInputParametersByTransformer(soapBody, false);
	}
	
	private void setInputParametersByTransformer(Element soapBody, boolean isLiteralWrapped) throws LanrenorException
	{
		try
		{
	        // Copying through an identity transform leaves inputParamsNode untouched, so
	        // substituted values and moved nodes never carry over into the configured XML on later
	        // calls.
	        DOMSource msgSource = new DOMSource(inputParamsNode);
	        DocumentFragment msgFragment = inputParamsNode.getOwnerDocument().createDocumentFragment();
	        DOMResult msgResult = new DOMResult(msgFragment);
	        
	        TransformerFactory tf = TransformerFactory.newInstance();
			Transformer t = tf.newTransformer();
			// The result fragment holds a single copy of inputParamsNode; its children, read next,
			// are the parameters.
			t.transform(msgSource, msgResult);
			
			// Add the transformed params to SOAP message
			NodeList nodeList = msgFragment.getFirstChild().getChildNodes();
			
			// The length is taken before any node is moved out, so later indexes can run past the
			// shrinking list; item then returns null and the null check skips it.
			int length = nodeList.getLength();
			
			// Add the element children of the input parameters to the soap body.
	        for (int i = 0; i < length; i++)
            {
	        	Node node = nodeList.item(i);
            	
            	// Example: with children [text, a, text, b], a is moved at index 1, the second
            	// text then sits at 1, b is moved at 2, and indexes 2 and 3 return null. adoptNode
            	// is required because the copy belongs to the input document and the body to the
            	// SOAP message document.
            	if ((node != null) && (node.getNodeType() == Node.ELEMENT_NODE))
            	{
                    // Node Substitution
                    parseNodeSubstitution(node);

                    // Add Node
                    soapBody.appendChild(soapBody.getOwnerDocument().adoptNode(node));
                    
                    // Document Literal Wrapped takes only the first element node.
	                if (isLiteralWrapped) break;

	                // The node has moved out of the live list, so the next node is now at this index.
	                i--;
            	}
            }
		}
		catch (TransformerConfigurationException tce)
		{
			throw new LanrenorException(SET_INPUT_PARAMS_PROBLEM, tce);
		}
		catch (TransformerException te)
		{
			throw new LanrenorException(SET_INPUT_PARAMS_PROBLEM, te);
		}
	}

	/**
     * This method will scan the inputParamsXml for substitution.
     * All the element nodes, including the values, and attributes will be examined
     * for substitution pattern "{...}"\
     * 
     * If any substitution is found, it will be evaluated, and set to the node.
     * 
     * This method needs to be recursive.
     * 
     * @param node The node for which the node children should be substituted. This is a recursive method
     * so child nodes that are Element type will be called passed to this method recursively.
     * 
     * @throws SubstitutionException a problem is encountered during substitution evaluation
     */
    private void parseNodeSubstitution(Node node) throws SubstitutionException 
    {
        int type = node.getNodeType();
        if (type == Node.ELEMENT_NODE)
        {
        	// Children are processed before attributes and the recursion reaches every descendant;
        	// CDATA sections, comments and other node types are left unchanged.
        	NodeList children = node.getChildNodes();
        	
        	int length = children.getLength();
        	
            for(int i = 0; i < length; i++)
            {
        		Node child = children.item(i);
            
            	if (child != null)
            	{
            		parseNodeSubstitution(child);
            	}
            }

        	NamedNodeMap attributes = node.getAttributes();
        	
        	int attributeLength = attributes.getLength();
        	
            for(int i = 0; i < attributeLength; i++)
            {
        		Node attribute = attributes.item(i);
            
            	if (attribute != null)
            	{
            		String value = attribute.getNodeValue();
            		// Evaluation is attempted only when the value contains both braces, in any
            		// order.
            		if( (value.contains("{")) && (value.contains("}")))
            		{
            			attribute.setNodeValue(elementConfig.evaluateSubstitution(attribute.getNodeValue(), webservicesData));
            		}
            	}
            }
        } 
        else if (type == Node.TEXT_NODE)
        {
            // Test for substitution, evaluate it, and replace value.
        	String attributeValue = node.getNodeValue();
        	
        	// Only if there is a substitution do anything.
        	if ((attributeValue.contains("{")) && (attributeValue.contains("}")))
    		{
        		node.setNodeValue(elementConfig.evaluateSubstitution(node.getNodeValue(), webservicesData));
    		}
        }
    }
	
	public SOAPMessage getRequestMessage()
	{
		return req;
	}

	@Override
	public String toString()
	{
		try
		{
			// Serializing the whole message can fail; such failures surface as RuntimeException.
			// With no message built this returns "null".
			return SOAPMessageUtils.soapMessageToString(req);
		}
		catch (IOException ioe)
		{
			throw new RuntimeException(ioe);
		}
		catch (SOAPException se)
		{
			throw new RuntimeException(se);
		}
	}
}
