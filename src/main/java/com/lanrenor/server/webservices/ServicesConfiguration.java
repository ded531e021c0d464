/*
 * Loads a web-service element's XML config and the WSDL it points to, resolves the named service,
 * port and operation, and builds ServicesDispatcher instances from the result. The constructor
 * first runs parseConfigFile, which reads the settings by XPath and parses the WSDL. It then wraps
 * the config document in a WebservicesElementConfig and calls init, which derives the QNames,
 * binding operation, binding style, SOAP namespace, action URI and endpoint address in that order,
 * since each later step reads what earlier ones set. After construction the fields are only read,
 * and createDispatcher builds a new dispatcher per call from copies of the parameter config nodes.
 */
package com.lanrenor.server.webservices;

import com.lanrenor.core.xml.XmlAccessUtil;
import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.session.WebservicesElementData;
import com.lanrenor.server.webservices.soapenv.WSDLBindingStyle;
import com.lanrenor.server.webservices.soapenv.WSDLSoapNamespace;
import com.lanrenor.server.xml.ElementConfigException;
import com.lanrenor.server.xml.WebservicesElementConfig;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Iterator;
import java.util.List;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.http.HTTPAddress;
import javax.wsdl.extensions.http.HTTPOperation;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.wsdl.extensions.soap12.SOAP12Address;
import javax.wsdl.extensions.soap12.SOAP12Operation;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * ServicesConfiguration is to parse the element WebService configuration file
 * and WSDL file for the target webservices. 
 *
 */
 
public class ServicesConfiguration {

	public final static String WSDL_EXCEPTION = "There has been an error creating WSDL definition. "; 
	private final static String SET_OUTPUT_PARAMS_PROBLEM = "There is a problem getting output parameters for response envelope. ";
	private final static String WSDL_FILE_MALFORMAT = "There has been an error with WSDL file format. ";
	private final static String ERROR_CONFIG = "There has been an error parsing the webservices element configuration file. ";
		
	/**
	 * Path of the WSDL file: the config directory plus the element name plus wsdl_file_location.
	 * Both the WSDL reader and createDispatcher read from it.
	 */
	private String wsdlFileLoc = null;
	
	private String targetNS = null;
	private String serviceName = null;
	private String serviceNS = null;
	private String portName = null;
	private String portTypeNS = null;
	private String operationName = null;
	
	/**
	 * The connect_timeout config value multiplied by 1000, so 30 becomes 30000.
	 */
	private Integer connectTimeout = null;
	
	private boolean requireAuth = false;
	private boolean useSubstitutionForPassword = false;
	
	/**
	 * The proxy settings are only read here and exposed by getters; proxyHost and proxyPort stay
	 * null unless use_proxy is true.
	 */
	private boolean useProxy = false;
	private String uname;
	private String pword;
	private String proxyHost;
	private String proxyPort;
	
	private Document configDoc = null;
	
	private WebservicesElementConfig elementConfig = null;

	private Node web_serviceNode = null; //<web_service>
	private Definition definition = null;
	private Node inputParamsNode = null; //<input_parameter_configs>
	private Node outputParamsNode = null; //<output_parameter_configs> 
	/**
	 * Set from the store_response_xml attribute of output_parameter_configs and passed to every
	 * dispatcher.
	 */
	private boolean storeResponseXml = false;
	
	private QName serviceQName = null;
	private QName portQName = null;
	
	private BindingOperation bindingOperation = null;
	
	private WSDLBindingStyle style = null;
	private WSDLSoapNamespace wsns = null;
	
	/**
	 * Taken from the binding operation: a SOAP or SOAP 1.2 soapAction, or an HTTP location. It is
	 * null when none is present.
	 */
	private String inputActionURI = null;
	private String endpointAddr = null;
	
	public ServicesConfiguration(String elementConfigPath, String elementName) throws LanrenorException, ElementConfigException {
		// The order matters: parseConfigFile fills configDoc and the name fields that both
		// WebservicesElementConfig and init depend on.
		parseConfigFile(elementConfigPath, elementName);
		elementConfig = new WebservicesElementConfig(configDoc, null);
		init();
	}
	
	private void init() throws LanrenorException {
		
		// parseConfigFile has already read the definition, so the WSDL is read again here only if
		// it is still null.
		if (definition == null)
			createWSDLDefinition();
		
		serviceQName = new QName(serviceNS, serviceName);
		// The port QName uses the port type namespace, while createBindingOperation looks the port
		// up by its local name alone.
		portQName = new QName(portTypeNS, portName);
		createBindingOperation();
		style =
			new WSDLBindingStyle(definition, wsdlFileLoc, serviceName, serviceNS, portName, operationName);
		// wsns is built after style because it takes style's binding-style value.
		wsns = new WSDLSoapNamespace(style.getBindingStyle(), definition, wsdlFileLoc, serviceName, serviceNS, portName, operationName);
		
		// Both lookups need bindingOperation and serviceQName, so they run last.
		inputActionURI = getInputActionURI();
		endpointAddr = getEndpointAddress();
	}
		
	/**
	 * Get the BindingOperation Object for Element operation name
	 *
	 */
	private void createBindingOperation() {
		
		// For this chain to complete, service_name, service_namespace and port_name must name a
		// service and port present in the WSDL.
		Service service = definition.getService(serviceQName);
		Port port =  service.getPort(portName);
		Binding binding = port.getBinding();
		List operations = binding.getBindingOperations();
		
		Iterator it = operations.iterator();
		// The loop does not stop at a match, so if several binding operations share the name, the
		// last one wins. operation_name must match an operation of the binding for
		// bindingOperation to be set.
		while(it.hasNext()) {
			BindingOperation bo = (BindingOperation)it.next();
			if (bo.getOperation().getName().equals(operationName)) {
				bindingOperation = bo;
			}
		}		
	}
	
	public WebservicesElementConfig getElementConfig() {
		return elementConfig;
	}
	
	/**
	 * Parse the element config file for web services
	 *
	 */
	private void parseConfigFile(String elementConfigPath, String elementName) throws LanrenorException {
		
		// For the path /cfg/ and element Quote, the config is /cfg/Quote.xml and the WSDL is
		// looked up under /cfg/Quote/. The parts are concatenated as given, so elementConfigPath
		// needs its trailing separator.
		String elmentConfigFile = elementConfigPath + elementName + ".xml";
		
		try {
			/*
			 * Get the config document
			 */
			configDoc = getDocumentBuilderWithoutValidation().parse(new File(elmentConfigFile));
			
			web_serviceNode = configDoc.getDocumentElement();
			
			XPath xpath = XPathFactory.newInstance().newXPath();
			
			/*
			 * Get the WSDL file and create it 
			 */
			wsdlFileLoc = elementConfigPath+elementName+File.separatorChar+xpath.evaluate("config/wsdl_file_location", web_serviceNode);
			
			// wsdlFileLoc must be set before this call. The WSDL is read twice: once by the WSDL
			// reader into definition, and once as a plain DOM whose root element is attached as
			// the definition's documentation element.
			createWSDLDefinition();
			Document wsdlDoc = getDocumentBuilderWithoutValidation().parse(new File(wsdlFileLoc));
			definition.setDocumentationElement( wsdlDoc.getDocumentElement() );
			
			retrieveTargetNamespaces();
						
			serviceName = xpath.evaluate("config/service_name", web_serviceNode);
			serviceNS = xpath.evaluate("config/service_namespace", web_serviceNode);
			
			portName = xpath.evaluate("config/port_name", web_serviceNode);
			portTypeNS = xpath.evaluate("config/port_type_namespace", web_serviceNode);
			operationName = xpath.evaluate("config/operation_name", web_serviceNode);
			
			String timeout = xpath.evaluate("config/connect_timeout", web_serviceNode);
			// XPath evaluate returns an empty string for a missing node, so a missing or
			// non-numeric connect_timeout makes parseInt throw NumberFormatException, which the
			// catch blocks below do not wrap.
			connectTimeout = Integer.parseInt(timeout)*1000;
			
			/*
			 * Check if authentication is required 
			 */
			String requireAuthNode = xpath.evaluate("config/requires_http_authentication", web_serviceNode);
			if(requireAuthNode != null) {
				// parseBoolean accepts only "true", in any case, so a missing element (empty
				// string) or any other text leaves the flag false; the same holds for the flags
				// below.
				if(Boolean.parseBoolean(requireAuthNode)) 
					requireAuth = true;
			}
			
			// The username and password are read whatever requires_http_authentication says;
			// missing elements give empty strings.
			uname = xpath.evaluate("config/username", web_serviceNode);
			pword = xpath.evaluate("config/password", web_serviceNode);
			
			String useSubstitutionForPasswordNode = xpath.evaluate("config/use_substitution_for_password", web_serviceNode);
			if(useSubstitutionForPasswordNode != null) {
				if (Boolean.valueOf(useSubstitutionForPasswordNode))
					useSubstitutionForPassword = true;
			}
			
			/*
			 * Check if proxy is to be used
			 */
			String useProxyNode = xpath.evaluate("config/use_proxy", web_serviceNode);
			if(useProxyNode != null) {
				if(Boolean.parseBoolean(useProxyNode)) {
					useProxy = true;
					
					proxyHost = xpath.evaluate("config/proxy_host", web_serviceNode);
										
					proxyPort = xpath.evaluate("config/proxy_port", web_serviceNode);
				}
			}
			
			NodeList nl = XmlAccessUtil.getChildTag("config", web_serviceNode).getChildNodes();
			
			int len = nl.getLength();
			// Scans the direct children of config by node name; if a name occurs more than once,
			// the last occurrence is kept.
			for(int j = 0; j < len; j++) {	
				String nodeName = nl.item(j).getNodeName();
				if("input_parameter_configs".equals(nodeName)) {
					inputParamsNode = nl.item(j);
				} else if("output_parameter_configs".equals(nodeName)) {
					outputParamsNode = nl.item(j);
					
					// store_response_xml is an attribute on output_parameter_configs itself and is
					// read relative to that node.
					String temp = xpath.evaluate("@store_response_xml", outputParamsNode);
			
					if (temp != null && Boolean.parseBoolean(temp)) {
						storeResponseXml = true;
					} 
				}
			}
			
		} catch(IOException io) {
				// Every parse or XPath failure is wrapped in the same config error message with
				// the cause attached.
				throw new LanrenorException(ERROR_CONFIG, io);				
		} catch(SAXException s) {
			throw new LanrenorException(ERROR_CONFIG, s);	
		} catch(ParserConfigurationException p) {
			throw new LanrenorException(ERROR_CONFIG, p);
		} catch (XPathExpressionException e) {
			throw new LanrenorException(ERROR_CONFIG, e);
		}

	}
	
	private void createWSDLDefinition() throws LanrenorException {
		try {
			WSDLFactory wsdlfactory = WSDLFactory.newInstance();
			WSDLReader wsdlreader = wsdlfactory.newWSDLReader();
			// Any WSDL read or parse failure is rethrown as LanrenorException with WSDL_EXCEPTION
			// as its message.
			definition = wsdlreader.readWSDL(wsdlFileLoc);
		} catch (WSDLException we) {
			throw new LanrenorException(WSDL_EXCEPTION, we);
		}
	}

	private String getInputActionURI() {

		// Returns the URI from the first extensibility element that is a SOAP, SOAP 1.2 or HTTP
		// operation binding; other elements are skipped, and null means none was found.
		List ees = bindingOperation.getExtensibilityElements();
		
		if(ees != null) {
			
			int len = ees.size();
			for (int i = 0; i < len; i++) {
				ExtensibilityElement ee = (ExtensibilityElement) ees.get(i);
				if ( ee instanceof SOAPOperation ) {
					SOAPOperation so = (SOAPOperation) ee;
					return so.getSoapActionURI();
				} else if ( ee instanceof SOAP12Operation ) {
					SOAP12Operation so = (SOAP12Operation) ee;
					return so.getSoapActionURI();
				} else if ( ee instanceof HTTPOperation ) {
					HTTPOperation so = (HTTPOperation) ee;
					return so.getLocationURI();
				}
			}
		}
		return null;
	}
	
	private String getEndpointAddress() {
		// Reads the location from the first SOAP, SOAP 1.2 or HTTP address on the configured port,
		// or null if the port has none of these.
		List ees = definition.getService(serviceQName).getPort(portName)
				.getExtensibilityElements();
		
		if ( ees != null ) {
			int len = ees.size();
			for (int i = 0; i < len; i++) {
				ExtensibilityElement ee = (ExtensibilityElement) ees.get(i);
				if ( ee instanceof SOAPAddress ) {
					SOAPAddress so = (SOAPAddress) ee;
					return so.getLocationURI();
				} else if ( ee instanceof SOAP12Address ) {
					SOAP12Address so = (SOAP12Address) ee;
					return so.getLocationURI();
				} else if ( ee instanceof HTTPAddress ) {
					HTTPAddress so = (HTTPAddress) ee;
					return so.getLocationURI();
				}
			}
		}
		return null;
	}
	
	private void retrieveTargetNamespaces() {
		targetNS = definition.getTargetNamespace();
	}
	
	/**
	 * Create and return a Dispatcher
	 * @throws LanrenorException
	 */
	public synchronized ServicesDispatcher createDispatcher(WebservicesElementData webservicesData) throws LanrenorException {

		javax.xml.ws.Service service = null;
		
		/*
		 * Create the service according to the info provide from the config file.
		 */
		try {
			// The WSDL is read again from its file URL for each dispatcher, and serviceQName must
			// match a service in it.
			service = javax.xml.ws.Service.create(new File(wsdlFileLoc).toURI().toURL(), serviceQName);
		} catch(MalformedURLException me) {
			throw new LanrenorException(WSDL_FILE_MALFORMAT, me);
		}
		
		/*
		 * Convert the <output_parameter_config> to a DocumentFragment and pass down to ServicesDispatcher
		 */
		DOMResult result = null;
		DocumentFragment rn = null;
		try {
			
			// An identity transform copies output_parameter_configs into a fragment of a new
			// document, so each dispatcher gets its own copy; the fragment's first child is that
			// copied element.
			DOMSource source = new DOMSource(outputParamsNode);
			rn = getDocumentBuilderWithoutValidation().newDocument().createDocumentFragment();
			result = new DOMResult(rn);
			
			Transformer tf = TransformerFactory.newInstance().newTransformer();   
			tf.transform(source, result);
			
		} catch(ParserConfigurationException p) {
			throw new LanrenorException (ERROR_CONFIG, p);
		} catch (TransformerConfigurationException tce) {
			throw new LanrenorException(SET_OUTPUT_PARAMS_PROBLEM, tce);
		} catch (TransformerException te) {
			throw new LanrenorException(SET_OUTPUT_PARAMS_PROBLEM, te);
		}
		
		// The input config is deep-cloned for the same reason, so changes a dispatcher makes to
		// its nodes do not reach the shared config nodes or other dispatchers.
		// input_parameter_configs must be present in the config.
		ServicesDispatcher dispatcher = 
			new ServicesDispatcher(
					definition, wsns, service, portQName, style, bindingOperation,
				(Node)inputParamsNode.cloneNode(true), rn.getFirstChild(),
			storeResponseXml,
			elementConfig);
		dispatcher.setElementData(webservicesData);
		
		// The runtime settings all come from this configuration: the timeout, the authentication
		// flag and credentials, the action URI and the endpoint address.
		dispatcher.setRuntime(
				connectTimeout, requireAuth, 
				uname, useSubstitutionForPassword, pword, 
				inputActionURI, endpointAddr);
		 
		return dispatcher;
	}
	
	/**
	 * Builds a namespace-aware, non-validating parser with external general entities, external
	 * parameter entities and external DTD loading turned off. setFeature throws
	 * ParserConfigurationException if the underlying parser does not support one of these
	 * features, and the callers here wrap that in LanrenorException.
	 */
	public static DocumentBuilder getDocumentBuilderWithoutValidation()
            throws FactoryConfigurationError, ParserConfigurationException {
        DocumentBuilder db = null;
        DocumentBuilderFactory dbf = null;

        dbf = DocumentBuilderFactory.newInstance();

        // Make document builder namespace aware
        dbf.setNamespaceAware(true);
        dbf.setValidating(false);

        // Do not resolve external entities or load external DTDs
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

        db = dbf.newDocumentBuilder();

        return db;
    }
	
	public String getTargetNS() {
		return targetNS;
	}

	public String getServiceName() {
		return serviceName;
	}
	
	public String getServiceNS() {
		return serviceNS;
	}
	
	public String getPortName() {
		return portName;
	}
	
	public String getOperationName() {
		return operationName;
	}
	
	/**
	 * Already multiplied by 1000, and non-null once construction succeeds.
	 */
	public Integer getConnectTimeout() {
		return connectTimeout;
	}

	public boolean isAuthenticationRequired()
	{
		return requireAuth;
	}
	
	public String getUsername()
	{
		return uname;
	}
	
	public String getPassword()
	{
		return pword;
	}

	public boolean isProxyUsed()
	{
		return useProxy;
	}
	
	public String getProxyHost()
	{
		return proxyHost;
	}
	
	public String getProxyPort()
	{
		return proxyPort;
	}
	
}
