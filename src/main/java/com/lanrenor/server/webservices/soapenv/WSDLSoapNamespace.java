package com.lanrenor.server.webservices.soapenv;

import com.lanrenor.server.LanrenorException;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.wsdl.extensions.soap12.SOAP12Body;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;

/**
 * Finds the namespace of one operation for a binding style passed in, normally a WSDLBindingStyle
 * constant computed for the same service, port and operation.
 */
public class WSDLSoapNamespace {

	private String wsdlFileLoc = null;
	
	private String serviceName = null;
	
	private String serviceNS = null;
	
	private String portName = null;
	
	private String operationName = null;
	
	private Definition definition = null;

	private Binding binding = null;
	
	private BindingOperation bindingOperation = null;
	
	/**
	 * One of the WSDLBindingStyle constants; only the RPC styles and DOCUMENT_LITERAL_WRAPPED
	 * yield a namespace.
	 */
	private int bindingStyle;
	
	/**
	 * Constructor. This is a constructor for this class. The definition
	 * is a WSDL XML document converted into Definition object.
	 * <p>
	 * @param definition Definition object
	 * @param bindingStyle The WSDL binding style to identify either input or output namespace.
	 * @param wsdlFileLoc	Location of the WSDL file
	 * @param serviceName	Service name
	 * @param serviceNS		Service namespace
	 * @param portName		Port name
	 * @param operationName	Operation name
	 */
	public WSDLSoapNamespace(int bindingStyle, 
			                 Definition definition,
						     String wsdlFileLoc, 
			                 String serviceName,
							 String serviceNS, 
							 String portName, 
							 String operationName) throws LanrenorException {
		this.definition = definition;		
		this.wsdlFileLoc = wsdlFileLoc;
		this.serviceName = serviceName;
		this.serviceNS = serviceNS;
		this.portName = portName;
		this.operationName = operationName;
		this.bindingStyle = bindingStyle;
		init();
	}

	/**
	 * The binding operation is located here, and getOperationNS reads it later.
	 */
	private void init() throws LanrenorException {		
		if (definition == null) {
			createWSDLDefinition();
		}
		//2. Looke up Service Type
		/**
		 * Note that service information is to be given by the consumer
		 * because anyone taking this mayn not know the service qname
		 * internally
		 */
		QName serviceQName = new QName(serviceNS, serviceName);
		Service service = definition.getService(serviceQName);
		
		// 3. Look up a port type
		Port port = service.getPort(portName);
		
		// 4. Look up a binding element
		binding = port.getBinding();
		// at this point we have we have a valid soap binding
		// now, look up the binding operation
		createBindingOperation();		
	}

	/**
	 * A method to create a WSDL definition. The definition information
	 * is needed to parse the WSDL file.
	 */
	private void createWSDLDefinition() throws LanrenorException {
		// 1. Create definition object.
		try {
			WSDLFactory wsdlfactory = WSDLFactory.newInstance();
			WSDLReader wsdlreader = wsdlfactory.newWSDLReader();
			definition = wsdlreader.readWSDL(wsdlFileLoc);
		
		} catch (WSDLException we) {
			throw new LanrenorException("There has been an error creating WSDL definition. ", we);
		}
	}
	
	/**
	 * There is no break, so when names repeat the last matching operation wins; none leaves it
	 * null.
	 */
	private void createBindingOperation() {
		// Iterate through its operations
		List operations = binding.getBindingOperations();
		Iterator it = operations.iterator();
		while (it.hasNext()) {
			BindingOperation bo = (BindingOperation) it.next();
			if (bo.getOperation().getName().equals(this.operationName)) {
				bindingOperation = bo;				
			}
		}			
	}
	
	/**
	 * Returns the namespace of the operation's input: the SOAP body namespace
	 * for RPC styles, the part element namespace for document/literal wrapped,
	 * null otherwise.
	 */
	public String getOperationNS() {
		// The first SOAP 1.1 or 1.2 body element on the input decides; its namespace attribute is
		// returned as the parser holds it.
		if (bindingStyle == WSDLBindingStyle.RPC_ENCODED ||
				bindingStyle == WSDLBindingStyle.RPC_LITERAL) {
			List ees = bindingOperation.getBindingInput().getExtensibilityElements();
			if (ees != null) {
				int len = ees.size();
				for (int i = 0; i < len; i++) {
					ExtensibilityElement ee = (ExtensibilityElement)ees.get(i);
					if (ee instanceof SOAPBody) {
						return ((SOAPBody)ee).getNamespaceURI();
					} else if (ee instanceof SOAP12Body) {
						return ((SOAP12Body)ee).getNamespaceURI();
					}
				}
			}
		} else if (bindingStyle == WSDLBindingStyle.DOCUMENT_LITERAL_WRAPPED) {
			// Assumes a single input part that refers to an element, which WSDLBindingStyle checks
			// before it reports DOCUMENT_LITERAL_WRAPPED for the same operation.
			Map parts = bindingOperation.getOperation().getInput().getMessage().getParts();
			Part part = (Part)parts.get(parts.keySet().iterator().next());
			return part.getElementName().getNamespaceURI();
		} else {
			return null;
		}
		// Reached for the RPC styles when the input has no SOAP body element.
		return null;
	}
	
}
