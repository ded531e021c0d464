package com.lanrenor.core.xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;

/** The XmlAccessUtil class is a utility class for reading and writing to xml files
*/
public abstract class XmlAccessUtil
{ 
  /** Get XML document associated with the given File object
  @param f A File object pointing to an xml file
  @throws SAXException if there is a problem parsing the xml file with the SAX parser
  @throws IOException if there is a problem reading the given file
  @return the XML document representation of the given file
  */
    
  public static Document getDocument(File f) throws SAXException, IOException, ParserConfigurationException
  {
    DocumentBuilder db = getDocumentBuilder();
    return db.parse(f);
  }
  
  /** Get XML document associated with the given File object
  @param f A File object pointing to an xml file
  @param eh The instance of ErrorHandler that the developer wishes to use.
  @throws SAXException if there is a problem parsing the xml file with the SAX parser
  @throws IOException if there is a problem reading the given file
  @return the XML document representation of the given file
  */
    
  public static Document getDocument(File f, ErrorHandler eh) throws SAXException, IOException, ParserConfigurationException
  {
    DocumentBuilder db = getDocumentBuilder();
    // Validity errors reach this handler. Whether parsing stops depends on whether it throws.
    db.setErrorHandler(eh);
    return db.parse(f);
  }
  
  /** Get XML document associated with the given URL
  @param url A String containing a valid URL pointing to an xml file
  @throws SAXException if there is a problem parsing the xml file with the SAX parser
  @throws IOException if there is a problem reading the given file
  @return the XML document representation of the given file
  */
    
  public static Document getDocument(String url) throws SAXException, IOException, ParserConfigurationException
  { 
    // The string is taken as a URI, not a file path.
    return getDocumentBuilder().parse(url);
  }

  /** Get XML document associated with the given URL
  @param url A String containing a valid URL pointing to an xml file
  @param eh The instance of ErrorHandler that the developer wishes to use.
  @throws SAXException if there is a problem parsing the xml file with the SAX parser
  @throws IOException if there is a problem reading the given file
  @return the XML document representation of the given file
  */
    
  public static Document getDocument(String url, ErrorHandler eh) throws SAXException, IOException, ParserConfigurationException
  { 
    DocumentBuilder db = getDocumentBuilder();
    db.setErrorHandler(eh);
    return db.parse(url);
  }

  /** Get XML document associated with the given InputStream
  @param is An InputStream object that realizes an xml file.
  @throws SAXException if there is a problem parsing the xml file with the SAX parser
  @throws IOException if there is a problem reading the given file
  @return the XML document representation of the given file
  */
    
  public static Document getDocument(InputStream is) throws SAXException, IOException, ParserConfigurationException
  {      
    return getDocumentBuilder().parse(is);
  }

  /** Get XML document associated with the given InputStream
  @param is An InputStream object that realizes an xml file.
  @param eh The instance of ErrorHandler that the developer wishes to use.
  @throws SAXException if there is a problem parsing the xml file with the SAX parser
  @throws IOException if there is a problem reading the given file
  @return the XML document representation of the given file
  */
    
  public static Document getDocument(InputStream is, ErrorHandler eh) throws SAXException, IOException, ParserConfigurationException
  {      
    DocumentBuilder db = getDocumentBuilder();
    db.setErrorHandler(eh);
    return db.parse(is);
  }

  /** Get XML document associated with the given InputStream
  @param is An InputStream object that realizes an xml file.
  @param systemId The base for resolving relative URIs in the document.
  @throws SAXException if there is a problem parsing the xml file with the SAX parser
  @throws IOException if there is a problem reading the given file
  @return the XML document representation of the given file
  */
    
  public static Document getDocument(InputStream is, String systemId) throws SAXException, IOException, ParserConfigurationException
  {      
    // systemId lets relative references, such as a DTD path, resolve against a known base. A bare
    // stream has none.
    return getDocumentBuilder().parse(is, systemId);
  }

  /** Get XML document associated with the given InputStream
  @param is An InputStream object that realizes an xml file.
  @param systemId The base for resolving relative URIs in the document.
  @param eh The instance of ErrorHandler that the developer wishes to use.
  @throws SAXException if there is a problem parsing the xml file with the SAX parser
  @throws IOException if there is a problem reading the given file
  @return the XML document representation of the given file
  */
    
  public static Document getDocument(InputStream is, String systemId, ErrorHandler eh) throws SAXException, IOException, ParserConfigurationException
  {      
    DocumentBuilder db = getDocumentBuilder();
    db.setErrorHandler(eh);
    return db.parse(is, systemId);
  }

  /** Creates a new XML document. 
  @return the newly created XML document
  */
    
  public static Document newDocument() throws javax.xml.parsers.FactoryConfigurationError, 
    javax.xml.parsers.ParserConfigurationException
  {      
    return getDocumentBuilder().newDocument();   
  }

  /** Gets the Node whose node name is the same as the given tag.  Will only return a single node.
  @param tag The tag or node name we are looking for (must be an exact match)
  @param parent The parent node containing the node we seek
  @return the named node 
  */
    
  public static Node getChildTag(String tag, Node parent)
  {
    // Only direct children are searched, in document order, and the first match wins. A null
    // parent or no match gives null.
    if (parent != null)
    {
      //Get the list of all children
      NodeList childNodes = parent.getChildNodes();
       
      //Check through children for the appropriate tag
      for (int i = 0; i < childNodes.getLength(); i++)
      {                 
        Node child = childNodes.item(i);          
        // getNodeName includes any namespace prefix, so "x:item" does not match "item".
        if (child.getNodeName().equals(tag))
        {
          return child;            
        }            
      }      
    }
    
    return null;
  }


  /** Gets an ArrayList of nodes named as the given tag.
  @param tag The tag or node name we are looking for (must be an exact match)
  @param parent The parent node containing the node we seek
  @return the named nodes, an empty list if the parent is null 
  */
    
  public static ArrayList getAllChildTags(String tag, Node parent)
  {
    // Never null: a null parent or no match gives an empty list.
    ArrayList children = new ArrayList();
    if (parent != null)
    {
      NodeList childNodes = parent.getChildNodes();
      for (int i = 0; i < childNodes.getLength(); i++)
      {
        Node child = childNodes.item(i);
        if (child.getNodeName().equals(tag))
        {
          children.add(child);      
        }            
      }  
    }
    return children;
  }


  /** Gets an ArrayList of only element nodes.
  @param parent The parent node containing the node we seek
  @return the element nodes, an empty list if the parent is null 
  */
    
  public static ArrayList getAllElementChildTags(Node parent)
  {
    ArrayList children = new ArrayList();
    if (parent != null)
    {
      NodeList childNodes = parent.getChildNodes();
      for (int i = 0; i < childNodes.getLength(); i++)
      {
        Node child = childNodes.item(i);
        // Text, comment and whitespace-only nodes are skipped.
        if (child.getNodeType() == Node.ELEMENT_NODE)
        {
          children.add(child);      
        }            
      }  
    }
    return children;
  }



  /** Get the value contained in the node, if any.
  @param node The node from which the value is to be retrieved.
  @return the string value of the node, null if none found.
  */
    
  public static String getTagValue(Node node)
  {
    if (node != null)
    {
      //Get the list of all children
      NodeList childNodes = node.getChildNodes();
       
      //Check through children for the first text node
      for (int i = 0; i < childNodes.getLength(); i++)
      {                 
        Node aChildNode = childNodes.item(i);    
        // Only the first text node counts: for <a>x<b/>y</a> this is "x". CDATA sections are a
        // different node type, so <a><![CDATA[v]]></a> gives null, as does an empty element.
        if (aChildNode.getNodeType() == Node.TEXT_NODE)
        {
          return aChildNode.getNodeValue();            
        }            
      }      
    }
    
    return null;
  }
  
  public static String getAttributeValue(String attribute, Node node)
  {
  	if (node != null)
    {
      
    	NamedNodeMap attributes = node.getAttributes();
    	// getAttributes is null for non-element nodes, which then give null like a missing
    	// attribute.
    	if(attributes != null) {
          //Look up the named attribute
          Node attribNode = attributes.getNamedItem(attribute);
          if(attribNode != null)
          	return attribNode.getNodeValue();
    	}
    	
    	
    }
  	
  	return null;
  }
  
  
  /** Create a new element containing a text value, given
  a tag name and a text string.
  @param tag the name of the element
  @param text the text content of the element
  @param doc Document element is to be added to
  @return the element created
  */
  
  public static Element createTextElement(String tag, String text, Document doc)
  {
    // The element is not attached, so the caller must append it. doc must be the document it will
    // be added to.
    Element e = doc.createElement(tag);
    Text t = doc.createTextNode( text );
    e.appendChild(t);
    return e;
  }
  
  /** Write the xml portion of the document out to the given stream.
  @param aDoc the xml document to output.
  @param aDocType the name of the DTD to place into the XML header, null if none
  @param aWriter the writer to write the xml out to
  @exception IOException in the event that an exception occurs writing the XML
  @exception TransformerException in the event that an exception occurs writing the XML
  @exception TransformerConfigurationException in the event that an exception occurs writing the XML
  */
  
  public static void outputXml(Document aDoc, String aDocType, Writer aWriter) throws IOException,
    TransformerException, TransformerConfigurationException
  {
    StringWriter strWriter = new StringWriter();
    // Only the root element is serialized, so comments or processing instructions outside it are
    // dropped.
    DOMSource source = new DOMSource(aDoc.getDocumentElement());
    StreamResult result = new StreamResult(strWriter);

    TransformerFactory transformerFactory = TransformerFactory.newInstance();


    Transformer transformer = transformerFactory.newTransformer();
    // This names the encoding in the XML declaration. The bytes depend on the encoding of aWriter,
    // since output goes through a StringWriter.
    transformer.setOutputProperty(OutputKeys.ENCODING,"ISO-8859-1");
    transformer.setOutputProperty(OutputKeys.METHOD,"xml");
    transformer.setOutputProperty(OutputKeys.INDENT,"yes");


    if (aDocType != null)
    {
      // The DOCTYPE is written only when a DTD name is given.
      transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, aDocType);
    }

    transformer.transform(source, result);

    String xmlData = strWriter.toString();


    // The whole output is built in memory first, so nothing reaches aWriter if the transform
    // fails.
    aWriter.write(xmlData);
    aWriter.flush();
    // The caller's writer is closed here and cannot be reused.
    aWriter.close();
  }
  
  /** Write the xml portion of the document out to the given stream.
  @param aDoc the xml document to output.
  @param aWriter the writer to write the xml out to
  @exception IOException in the event that an exception occurs writing the XML
  @exception TransformerException in the event that an exception occurs writing the XML
  @exception TransformerConfigurationException in the event that an exception occurs writing the XML
  */
  
  public static void outputXml(Document aDoc, Writer aWriter) throws IOException,
    TransformerException, TransformerConfigurationException
  {
    outputXml(aDoc, null, aWriter);
  }
  
  /**
   * A fresh factory and builder are made per call. DocumentBuilder is not thread-safe, so this
   * lets the static methods run concurrently.
   */
  public static DocumentBuilder getDocumentBuilder() 
         throws FactoryConfigurationError, 
    ParserConfigurationException {
    DocumentBuilder db = null;
    DocumentBuilderFactory dbf = null;
    
    dbf = DocumentBuilderFactory.newInstance();      
          
    //Set properties for the builder      
    dbf.setValidating(true);
    // Entity references stay as EntityReference nodes instead of being replaced by their text.
    dbf.setExpandEntityReferences(false);

    // Do not resolve external general or parameter entities.
    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
    // setFeature throws ParserConfigurationException if the parser does not support a feature, so
    // every getDocument and newDocument fails on such a parser.
    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

    // Disable XInclude processing.
    dbf.setXIncludeAware(false);      

    //Finally get a builder from the factory      
    db = dbf.newDocumentBuilder();

    return db;
  }
}
