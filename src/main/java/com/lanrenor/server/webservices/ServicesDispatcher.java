package com.lanrenor.server.webservices;

import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.session.WebservicesElementData;
import com.lanrenor.server.util.StringObfuscator;
import com.lanrenor.server.webservices.soapenv.RequestEnvelope;
import com.lanrenor.server.webservices.soapenv.SOAPMessageUtils;
import com.lanrenor.server.webservices.soapenv.WSDLBindingStyle;
import com.lanrenor.server.webservices.soapenv.WSDLSoapNamespace;
import com.lanrenor.server.xml.SubstitutionException;
import com.lanrenor.server.xml.WebservicesElementConfig;

import java.util.Map;

import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.Dispatch;
import javax.xml.ws.Service;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.soap.SOAPFaultException;

import org.w3c.dom.Node;

/**
 * Main class that performs the process of executing a Web service.
 * Once the ServicesDispatcher is created, the input parameters and headers are set using XML from the Lanrenor developer, the
 * web service is executed, and the output data is stored in XML attached to session variables.
 */
public class ServicesDispatcher
{
	private static final String NEWLINE = System.getProperty("line.separator");
	private Definition definition = null;
    private WebservicesElementConfig elementConfig = null;
    private Node inputParamsNode = null;
    private Node outputParamsNode = null;
    private boolean storeResponseXml = false;
    private BindingOperation bindingOperation = null;
    private WSDLBindingStyle style = null;

    private WSDLSoapNamespace wsns = null;
	
    // This is the main JAX-WS class that is used to execute the web service and handle the response
    private Dispatch<SOAPMessage> dispatch = null;
    private RequestEnvelope requestEnvelope = null;
    private WebservicesElementData webservicesData = null;

    /**
     * Constructor
     * 
     * @param definition The WSDL Definition object representing the WSDL table structure
     * @param wsns The WSDLSoapNamespace object representing the namespace used by the web service
     * @param service The JAX-WS service to be used to executing the web service.
     * @param portQName The QName of the port used to executing the web service.
     * @param style The WSDLBindingStyle object representing the HTTP binding style of the web service.
     * @param bindingOperation The BindingOperation object representing the Web service operation to be executed.
     * @param inputParamsNode The DOM Node containing the XML input parameters.
     * @param outputParamsNode The DOM Node containing the XML output parameters.
     * @param storeRespXml Indicates if the XMl from the response should be stored in a session variable.
     * @param cfg The configuration of the element that created the ServicesDispatcher.
     * 
     * @throws LanrenorException when a problem occurs in constructing the ServicesDispatcher object.
     */
    public ServicesDispatcher(
    			Definition definition,
                WSDLSoapNamespace wsns,
                Service service,
                QName portQName,
                WSDLBindingStyle style,
                BindingOperation bindingOperation,
                Node inputParamsNode,
                Node outputParamsNode,
                boolean storeRespXml,
                WebservicesElementConfig cfg) throws LanrenorException
    {
        this.definition = definition;
    	this.wsns = wsns;
        this.style = style;
        this.bindingOperation = bindingOperation;
        this.inputParamsNode = inputParamsNode;
        this.outputParamsNode = outputParamsNode;
        this.storeResponseXml = storeRespXml;
        this.elementConfig = cfg;
        
		// MESSAGE mode hands the whole SOAP envelope to the runtime rather than just the payload,
		// which is why RequestEnvelope builds a complete message including the Envelope element.
		dispatch = service.createDispatch(portQName, SOAPMessage.class, javax.xml.ws.Service.Mode.MESSAGE);
    }

    /**
     * Sets the runtime properties of the call to the web service.
     * 
     * @param time Time out to use.
     * @param use authFlag of type boolean to indicate if authetication is needed or not.
     * @param user User Name used in web service call
     * @param flag Whether the password is evaluated as a substitution; otherwise it is unobfuscated.
     * @param passwd Password used in web service call
     * @param repURI Input Action URI for the web service
     * @param socketURI Web service URL/socket URL  
     *     
     * @throws SubstitutionException
     */
    public void setRuntime(Integer time, boolean use, String user, boolean flag, String passwd, String repURI, String socketURI) throws SubstitutionException
    {
    	// Substitutions below read webservicesData, so setElementData should be called before this
    	// method whenever use is true; otherwise null is passed to evaluateSubstitution.
    	Map<String, Object> requestContext = dispatch.getRequestContext();
        // With no socketURI the dispatch keeps the endpoint address taken from the WSDL port.
        if (socketURI != null)
        {
        	requestContext.put(javax.xml.ws.BindingProvider.ENDPOINT_ADDRESS_PROPERTY, socketURI);
        }
        
        if (repURI != null)
        {
        	// The SOAPAction header is switched on only when an action URI is given.
        	requestContext.put(javax.xml.ws.BindingProvider.SOAPACTION_USE_PROPERTY, true);;
        	requestContext.put(javax.xml.ws.BindingProvider.SOAPACTION_URI_PROPERTY, repURI);
        }
        
        // This key is specific to the JAX-WS reference implementation and is stored even when time
        // is null.
        requestContext.put("com.sun.xml.ws.connect.timeout", time);
    
        if (use) 
        {
	        requestContext.put(javax.xml.ws.BindingProvider.USERNAME_PROPERTY, elementConfig.evaluateSubstitution(user, webservicesData)); 
	        if (flag)
	        {
	        	requestContext.put(javax.xml.ws.BindingProvider.PASSWORD_PROPERTY,elementConfig.evaluateSubstitution(passwd, webservicesData));
            }
	        else
	        {
	        	requestContext.put(javax.xml.ws.BindingProvider.PASSWORD_PROPERTY, StringObfuscator.unobfuscate(passwd));
	        }
        }
	}

    /**
	 * @param webservicesData The WebservicesElementData object associated 
	 * with the WebservicesElement that created this ServicesDispatcher object. This object
	 * contains information such as the current page, current subflow, current application...etc. 
	 */
	public  void setElementData(WebservicesElementData webservicesData)
	{
		this.webservicesData = webservicesData;
	}

	/**
     * Called to run the web service. 
     * Builds the SOAP request envelope, invokes the web service and stores the output data of the response.
     * 
     * @return the exit state, "done" or "fault".
     * 
     * @throws Exception when there is a problem executing the web service or processing the return value.
     */
    public String invoke() throws Exception 
    {
        SOAPMessage req  = null;
        SOAPMessage resp = null;
        ResponseProcess proc = null;
        String exitState = null;
        try
        {
            // Create Request Envelope
            int bstyle = style.getBindingStyle();
            // A new envelope is built on every call, so substitutions are evaluated against the
            // current webservicesData each time; getRequestEnvelope returns the one from the
            // latest call.
            requestEnvelope = new RequestEnvelope(bstyle, wsns, definition, bindingOperation, inputParamsNode, elementConfig, webservicesData);
            req = requestEnvelope.getRequestMessage();

            // Execute the Web Operation
            resp = dispatch.invoke(req);

            //Check for SOAP Fault message in response
            if (resp.getSOAPBody().hasFault())
            {
                // Found soapfault is the response
                if(!bindingOperation.getBindingFaults().isEmpty())
                {
                    // A fault is an expected outcome only when the WSDL declares faults for this
                    // operation; then "fault" is returned and the output parameters are not
                    // processed.
                    if (storeResponseXml)
                    {
                        SOAPMessageUtils.storeResponseXml(resp, webservicesData);
                    }
                    return "fault";
                }
                else
                {
                	// With no declared faults any fault is treated as an error. This exception is
                	// not a WebServiceException, so it passes through the generic catch below
                	// unchanged.
                	Exception e = new Exception("An unexpected fault message has been returned by a web service.");
                    throw e;
                }
            }

            // Reached only for a response without a fault.
            proc = new ResponseProcess(style, bindingOperation, resp, outputParamsNode, storeResponseXml, elementConfig, webservicesData);
            proc.storeOutputData();
            exitState = "done";
        }
        catch (WebServiceException se)
        {
        	// A SOAPFaultException with a non-empty binding operation fault
        	// list results in the fault exit state; anything else is rethrown.
        	if (se instanceof SOAPFaultException)
        	{
        		// Same rule as the in-body fault check above: declared faults map to "fault",
        		// otherwise the exception propagates.
        		if(!bindingOperation.getBindingFaults().isEmpty())
        		{
	        		if (storeResponseXml)
	                {
	                    // resp is never assigned when dispatch.invoke throws, so
	                    // soapMessageToString yields the text "null" and that is what gets stored
	                    // as response_xml.
	                    SOAPMessageUtils.storeResponseXml(resp, webservicesData);
	                }
	        		
	        		exitState = "fault"; 
        		}
        		else
        			throw se;
        	}
        	else
        	{
        		throw se;
        	}
        }
        catch (Exception ex)
        {
            throw ex;
        }
        
        // Holds "done" or "fault" here; every other path has already returned or thrown.
        return exitState;
    }

    /**
     * @return The RequestEnvelope object used in the SOAP request
     */
    public RequestEnvelope getRequestEnvelope()
    {
    	return requestEnvelope;
    }
    
	/**
	 * @return The Definition object representing the WSDL table structure
	 */
	public Definition getDefinition()
	{
		return definition;
	}

    /**
     * @return The WSDLSoapNamespace object representing the namespace used by the web service
     */
    public WSDLSoapNamespace getWSDLSoapNamespace()
    {
    	return wsns;
    }

    /**
     * @return The WSDLBindingStyle object representing the HTTP binding style of the web service.
     */
    public WSDLBindingStyle getBindingStyle()
    {
    	return style;
    }

    /**
     * @return The BindingOperation object representing the Web service operation to be executed.
     */
    public BindingOperation getBindingOperation()
    {
    	return bindingOperation;
    }

    /**
     * @return The DOM Node containing the XML input parameters.
     */
    public Node getInputParamsNode()
    {
    	return inputParamsNode;
    }

    /**
     * @return The DOM Node containing the XML output parameters.
     */
    public Node getOutputParamsNode()
    {
    	return outputParamsNode;
    }
}
