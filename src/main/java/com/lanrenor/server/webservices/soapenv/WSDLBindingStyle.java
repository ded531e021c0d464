package com.lanrenor.server.webservices.soapenv;

import com.lanrenor.server.LanrenorException;
import com.lanrenor.server.webservices.ServicesConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Operation;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.Types;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.UnknownExtensibilityElement;
import javax.wsdl.extensions.schema.Schema;
import javax.wsdl.extensions.schema.SchemaImport;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.wsdl.extensions.soap12.SOAP12Binding;
import javax.wsdl.extensions.soap12.SOAP12Body;
import javax.wsdl.extensions.soap12.SOAP12Operation;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Classifies one operation as RPC or document and as encoded or literal, using its SOAP 1.1 or 1.2
 * extensibility elements, and tells document/literal wrapped apart from plain document/literal by
 * inspecting the input message and its schema element.
 */
public class WSDLBindingStyle {
	
	private static final String PROBLEM = "There has been a problem ";
	/**
	 * A constant to specify "RPC" standard binding style
	 */
	public static final int RPC_ENCODED = 0;
	/**
	 * A constant to specify "RPC" Literal binding style
	 */
	public static final int RPC_LITERAL = 1;
	/**
	 * A constant to specify "Document" standard binding style
	 */
	public static final int DOCUMENT_ENCODED = 2;
	/**
	 * A constant to specify "Document" literal binding style
	 */
	public static final int DOCUMENT_LITERAL = 3;
	/**
	 * A constant to specify "Document" wrapped literal binding style
	 */
	public static final int DOCUMENT_LITERAL_WRAPPED = 4;
	/**
	 * A constant to specify the binding style is not defined or is not determined
	 */
	public static final int BINDING_STYLE_NOT_DEFINED = -1;
	/**
	 * Internal style and use codes; getBindingStyle pairs one of each into the public binding
	 * style constants.
	 */
	final static int STYLE_RPC = 0;
	final static int STYLE_DOCUMENT = 1;
	final static int STYLE_NOT_DEFINED = -1;
	final static int USE_ENCODED = 0;
	final static int USE_LITERAL = 1;
	final static int USE_NOT_DEFINED = -1;
	
	private String wsdlFileLoc = null;
	
	private String serviceName = null;
	
	private String serviceNS = null;
	
	private String portName = null;
	
	private String operationName = null;
	
 	private String elementConfigPath = null;
	
	private Definition definition = null;

	private Binding binding = null;
	
	private BindingOperation bindingOperation = null;
	
	private int operationStyle = STYLE_NOT_DEFINED;
	
	private int wsdlBindingStyle = BINDING_STYLE_NOT_DEFINED;
	
	/**
	 * Filled by findInEmbeddedSchema and read by lookupNamespaceInImports, so the embedded search
	 * must run before the imported one.
	 */
	private Map imports = null;
	
	/**
	 * Constructor. This is a constructor for this class. The definition
	 * is a WSDL XML document converted into Definition object.
	 * <p>
	 * @param definition Definition object
	 * @param wsdlFileLoc	Location of the WSDL file
	 * @param serviceName	Service name
	 * @param serviceNS		Service namespace
	 * @param portName		Port name
	 * @param operationName	Operation name
	 * @param elementConfigPath Path to the schemas
	 */
	public WSDLBindingStyle(Definition definition, 
							String wsdlFileLoc, 
							String serviceName, 
							String serviceNS, 
							String portName, 
							String operationName,
							String elementConfigPath) throws LanrenorException {
		this.definition = definition;		
		this.wsdlFileLoc = wsdlFileLoc;
		this.serviceName = serviceName;
		this.serviceNS = serviceNS;
		this.portName = portName;
		this.operationName = operationName;
		this.elementConfigPath = elementConfigPath;
		init();
	}
	
	/**
	 * Constructor. This is a constructor for this class. The WSDL file is
	 * specified to look for binding style. The assumption is there is
	 * no need to import schema resources including XSD. An attempt to
	 * search the WSDL binding style will fail if any XSD is imported.
	 * <p>
	 * @param definition Definition object
	 * @param wsdlFileLoc	Location of the WSDL file
	 * @param serviceName	Service name
	 * @param serviceNS		Service namespace
	 * @param portName		Port name
	 * @param operationName	Operation name
	 */	
	public WSDLBindingStyle(Definition definition,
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
		this.elementConfigPath = null;
		init();
	}

	/**
	 * The WSDL file is parsed only when no Definition was passed in. The binding operation must be
	 * found before getBindingStyle runs, because that method reads bindingOperation.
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
		QName serviceQName = new QName(this.serviceNS, this.serviceName);
		Service service = definition.getService(serviceQName);
		
		// 3. Look up a port type
		Port port = service.getPort(this.portName);
		
		// 4. Look up a binding element
		binding = port.getBinding();
		// at this point we have we have a valid soap binding
		// now, we need to look for binding styles that consist of
		// Operation Style, Input Use, and Output Use
		createBindingOperation();		
		// wsdlBindingStyle is still BINDING_STYLE_NOT_DEFINED here, so this call computes the
		// style; later calls return the stored value.
		wsdlBindingStyle = getBindingStyle();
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
			throw new LanrenorException(PROBLEM + "creating definition object for a WSDL file. ", we);
		}
	}
	
	/**
	 * There is no break, so when several binding operations share the name, the last one wins.
	 * bindingOperation stays null when none matches.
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
	 * Method to check WSDL binding style information
	 * @return int The WSDL binding style identified
	 * @throws LanrenorException
	 */
	public int getBindingStyle() throws LanrenorException {
		// The result is stored only when a known combination matches. Document/encoded or an
		// undefined style or use leaves BINDING_STYLE_NOT_DEFINED, and it is recomputed on every
		// call. DOCUMENT_ENCODED is never produced here.
		if (wsdlBindingStyle == BINDING_STYLE_NOT_DEFINED) {
			operationStyle = retrieveStyle(bindingOperation.getExtensibilityElements()); // we need the operation setting
			//if the operation setting is not specified, use the binding setting
			if (operationStyle == STYLE_NOT_DEFINED) { 
				operationStyle = retrieveStyle(binding.getExtensibilityElements());
			}
			// Only the input body use decides the style; the output use is read separately by
			// isResponseRPCEncoded.
			int use = retrieveUse(true);
			if (operationStyle == STYLE_RPC && use == USE_ENCODED) {
				wsdlBindingStyle = RPC_ENCODED;
			} else if (operationStyle == STYLE_RPC && use == USE_LITERAL) {
				wsdlBindingStyle = RPC_LITERAL;
			} else if (operationStyle == STYLE_DOCUMENT && use == USE_LITERAL) {
				wsdlBindingStyle = retrieveDocumentLiteralWrapped();
			}
		}		
		
		return wsdlBindingStyle;
	}
	
	/**
	 * The first element that carries a style decides. An unrecognised value returns
	 * STYLE_NOT_DEFINED at once instead of looking further.
	 */
	private int retrieveStyle(List ees) {
		if (ees != null) {
		    int len = ees.size();
			for (int i = 0; i < len; i++) {
				ExtensibilityElement ee = (ExtensibilityElement)ees.get(i);
		        String style = null;
		        /* soap binding style for operation */
		        if (ee instanceof SOAPOperation) {
		            style = ((SOAPOperation) ee).getStyle();
		        } else if (ee instanceof SOAP12Operation) { /* soap 1.2 binding style for operation */
		        	style = ((SOAP12Operation)ee).getStyle();
		        } else if (ee instanceof SOAPBinding) { /* soap binding style for binding */
		            style = ((SOAPBinding) ee).getStyle();
		        } else if (ee instanceof SOAP12Binding) { /* soap 1.2 binding style for binding */
		        	style = ((SOAP12Binding)ee).getStyle();
		        }
		        if (style != null) {
	        		if ("rpc".equalsIgnoreCase(style)) {
		                return STYLE_RPC;
			        } else if ("document".equalsIgnoreCase(style)) {
			        	return STYLE_DOCUMENT;
			        } else {
			        	return STYLE_NOT_DEFINED;
			        }
		        }
			}
		} else {
			return STYLE_NOT_DEFINED;
		}
		return STYLE_NOT_DEFINED;
	}

	/**
	 * Same rule as retrieveStyle: the first soap:body with a use attribute decides, and an unknown
	 * value gives USE_NOT_DEFINED.
	 */
	private int retrieveUse(boolean isInput) {
		List ees = null;
		if (isInput) {
			ees = bindingOperation.getBindingInput().getExtensibilityElements();
		} else {
			ees = bindingOperation.getBindingOutput().getExtensibilityElements();
		}
		if (ees != null) {
			int len = ees.size();
			for (int i = 0; i < len; i++) {
				ExtensibilityElement ee = (ExtensibilityElement)ees.get(i);
				String use = null;
				if (ee instanceof SOAPBody) {
					use = ((SOAPBody)ee).getUse();
				} else if (ee instanceof SOAP12Body) {
					use = ((SOAP12Body)ee).getUse();
				}
				if (use != null) {
					if ("encoded".equalsIgnoreCase(use)) {
						return USE_ENCODED;
					} else if ("literal".equalsIgnoreCase(use)) {
						return USE_LITERAL;
					} else {
						return USE_NOT_DEFINED;
					}
				}
			}
		} else {
			return USE_NOT_DEFINED;
		}
		return USE_NOT_DEFINED;
	}

	private int retrieveDocumentLiteralWrapped() throws LanrenorException {
		// A one-way operation has no output, so a null output name is passed to the port type
		// lookup.
		Operation op = binding.getPortType().getOperation(operationName, 
														  bindingOperation.getBindingInput().getName(), 
														  bindingOperation.getBindingOutput() != null ? bindingOperation.getBindingOutput().getName() : null);
		// The order matters because && stops at the first false. partIsAnElement and
		// elementHasSameName read the first part, which only the single-part check guarantees
		// exists. elementHasSameName dereferences the element name, which partIsAnElement checks
		// first.
		if (inputMessageHasASinglePart(op) && partIsAnElement(op) && elementHasSameName(op) &&
		    !complexTypeHasAttributes(op)) {
			return DOCUMENT_LITERAL_WRAPPED;
		} else {
			return DOCUMENT_LITERAL;
		}
	}
	
	private boolean inputMessageHasASinglePart(Operation op) {
		if ((op.getInput().getMessage().getParts()).size() == 1) {
			return true;
		} else { 
			return false;
		}
	}
	
	private boolean partIsAnElement(Operation op) {
		Map parts = op.getInput().getMessage().getParts();
		// With exactly one part, the first key is that part.
		Part part = (Part)parts.get(parts.keySet().iterator().next());
		if (part.getElementName() != null) {
			return true;
		} else {
			return false;
		}
	}
	
	private boolean elementHasSameName(Operation op) {
		Map parts = op.getInput().getMessage().getParts();
		Part part = (Part)parts.get(parts.keySet().iterator().next());
		if (part.getElementName().getLocalPart().equals(operationName)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns true when the element or its complexType cannot be found. The operation is then
	 * treated as plain DOCUMENT_LITERAL rather than wrapped.
	 */
	private boolean complexTypeHasAttributes(Operation op) throws LanrenorException {
		Map parts = op.getInput().getMessage().getParts();
		Part part = (Part)parts.get(parts.keySet().iterator().next());
		QName elementQName = part.getElementName();
		// first, try the schema embedded in the WSDL.
		Element foundElement = findInEmbeddedSchema(elementQName);
		if (foundElement == null) {
			// then, try the schema imported outside of the WSDL
			foundElement = findInImportedSchema(elementQName);
			if (foundElement == null) {
				// no schema has found!
				return true; 
			}
		}
		Node complexType = getComplexType(foundElement);		
		if (complexType != null) {
			if (declaresAttributes(complexType)) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}		
	}
		
	// Method for Embedded schema
	private Element findInEmbeddedSchema(QName elementQName) {
		Types types = definition.getTypes();
		if (types != null) {
			List ees = types.getExtensibilityElements();
			if (ees != null) {
				int len = ees.size();
				for (int i = 0; i < len; i++) { 
					Object ee = ees.get(i);
					if (ee instanceof Schema) {
						Schema si = (Schema)ee;
						Element element = si.getElement();
						// Overwritten for each Schema visited, so the imports of the last schema
						// examined are the ones kept.
						this.imports = si.getImports();
						// we need to look element in elements
						element = parseSchemaElement(element, element.getAttribute("targetNamespace"), 
								elementQName.getNamespaceURI(), elementQName.getLocalPart());
						if (element != null) {
							return element; // return the element that matches a part element
						}
					} else if (ee instanceof UnknownExtensibilityElement) {
						// a schema that was not recognized as a Schema extension
						UnknownExtensibilityElement uee = (UnknownExtensibilityElement) ee;
						Element element = uee.getElement();
						// we need to look element in elements
						element = parseSchemaElement(element, element.getAttribute("targetNamespace"), 
								elementQName.getNamespaceURI(), elementQName.getLocalPart());
						if (element != null) {
							return element; // return the element that matches a part element
						}
					}
				}
			}
		}
		return null;
	}
	
	// Method for imported schema
	private Element findInImportedSchema(QName elementQName) throws LanrenorException {
		// Without a schema directory, imported schemas are never searched.
		if (this.elementConfigPath == null) {
			return null;
		}
		try {
			File elmentConfigDir = new File(elementConfigPath);
			String[] files = elmentConfigDir.list();
			for (int i = 0; i < files.length; i++) {				
				String file = files[i];
				// The path is built by plain concatenation, so elementConfigPath must end with a
				// separator, e.g. "schemas/" + "a.xsd" gives "schemas/a.xsd". The WSDL itself is
				// skipped only if wsdlFileLoc is written in exactly this form.
				String path = elementConfigPath + file;
				// the WSDL file itself is excluded from the search
				// also, we do not need to look into CVS directory				
				if (!path.equals(this.wsdlFileLoc) && !path.endsWith("CVS")) {
					DocumentBuilder docBuilder = ServicesConfiguration.getDocumentBuilderWithoutValidation();	
					Document schemaDoc = docBuilder.parse(new File(path));
					Element element = schemaDoc.getDocumentElement();		
					String ns = element.getAttribute("targetNamespace");
					// if a namespace is not equal to the one imported, assign it! That is,
					// if an offending xsd where targetNamespace is not present, the correct
					// one is assigned from the import statements.
					String nsURI = lookupNamespaceInImports(file, ns);
					if (nsURI != null) {
						ns = nsURI;
					}
					Element foundElement = parseSchemaElement(element, ns, elementQName.getNamespaceURI(), elementQName.getLocalPart());
					if (foundElement != null) {
				 			return foundElement;
					}
				}
			}
		} catch (IOException ie) {
			throw new LanrenorException("There has been a problem reading schema files. ", ie);
		} catch (SAXException s) {
			throw new LanrenorException("There has been a problem parsing schema files. ", s);
		} catch (ParserConfigurationException p) {
			throw new LanrenorException("There has been a problem reading schema files. ", p);
		}
		return null;
	}
	
	
	/**
	 * An import matches when its schemaLocation contains the file name, e.g. "types/a.xsd" matches
	 * "a.xsd", and the first match returns. An empty namespace takes the import's namespace, and a
	 * different non-empty one throws.
	 */
	private String lookupNamespaceInImports(String file, String ns) throws LanrenorException {
		if (this.imports == null) {
			return null;
		}
		Iterator keys = imports.keySet().iterator();  
		while (keys.hasNext()) {
			// The imports map values must be Vectors of SchemaImport, or this cast fails.
			List schIIs = (Vector)imports.get(keys.next());
			int len = schIIs.size();
			for (int i = 0; i < len; i++) {
				SchemaImport impl = (SchemaImport)schIIs.get(i);
				String locURI = impl.getSchemaLocationURI();
				String nsURI = impl.getNamespaceURI();
				if (locURI != null && locURI.indexOf(file) != -1) {
					// the following cases are assigned for a schema where the target namespace is absent
					if (ns != null && ns.length() == 0) {
						return nsURI;
					} else if (ns != null && nsURI != null && !nsURI.equals(ns)) {
						throw new LanrenorException("There has been a problem that an imported namespace is not equal to the one defined by WSDL file");
					} else {
						return nsURI;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Only a direct child of element can be returned. ns is the namespace of the whole schema, so
	 * any child whose name attribute equals compareToElement matches, whatever its kind.
	 */
	private Element parseSchemaElement(Element element, String ns, String compareToElementNS, String compareToElement) {
		if (element == null) {
			return null;
		}
		NodeList nl = element.getChildNodes();
		if (nl != null) {
			int len = nl.getLength();
			for (int i = 0; i < len; i++) {
				if (nl.item(i).getNodeType() == Node.ELEMENT_NODE) {
					Element elm = (Element)nl.item(i);
					String name = elm.getAttribute("name"); // this is element name
					if (ns.equals(compareToElementNS) && name.equals(compareToElement)) {
						return elm;
					}
					if (elm.hasChildNodes()) {
						NodeList children = elm.getChildNodes();
						int childrenLen = children.getLength();
						for (int j = 0; j < childrenLen; j++) {
							if (children.item(j).getNodeType() == Node.ELEMENT_NODE) {
								parseSchemaElement((Element)children.item(j), ns, compareToElementNS, compareToElement);
							}
						}
					}
				}
			}
		}
		return null;
	}
	
	private Node getComplexType(Element foundElement) {
		NodeList nl = foundElement.getChildNodes();
		int len = nl.getLength();
		for (int i = 0; i < len; i++) {
			Node node = nl.item(i);
			// A substring match accepts any prefix, e.g. "xs:complexType" or "xsd:complexType".
			if (node.getNodeName() != null && node.getNodeName().contains("complexType")) {
				return node;
			}
		}
		return null;		
	}
	
	private boolean declaresAttributes(Node complexType) {
		NodeList nl = complexType.getChildNodes();
		int len = nl.getLength();
		for (int i = 0; i < len; i++) {
			Node node = nl.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName() != null
					&& (node.getNodeName().contains("attribute") || node.getNodeName().contains("anyAttribute"))) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * A method to check response for RPC Encoded style
	 * <p>
	 * @return boolean True if the response method is RPC Encoded 
	 */
	public boolean isResponseRPCEncoded() {
		// Relies on operationStyle, which getBindingStyle sets during construction, and reads the
		// output body use.
		if (operationStyle == STYLE_RPC && retrieveUse(false) == USE_ENCODED) {
			return true;
		} else {
			return false;
		}
	}

}
