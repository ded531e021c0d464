package com.lanrenor.core.xml;

import com.lanrenor.core.data.ConnectionFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
Handles retrieving xml documents from a HTTP data source in a light weight manner.
*/

public class XMLManager
{
  
  public final static int CONNECTION_TIMEOUT = 3000;
  public final static int DATA_RETRIEVAL_TIMEOUT = 5000;

  /**
  Get the associated XML as a document from the HTTP data source provided assuming default values for the 
  timeouts
  @param dataURL a valid HTTP source
  @param hash the hash table containing the keys and values to post
  */
  
  public static Document getDocument(String dataURL, Hashtable hash) throws InterruptedIOException, 
  MalformedURLException, SocketException, IOException,ParserConfigurationException, TransformerConfigurationException,
  TransformerException,SAXException
  {
    return getDocument(new URL(dataURL), hash, CONNECTION_TIMEOUT,DATA_RETRIEVAL_TIMEOUT );
  }
  
  public static Document getDocument(String dataURL, Hashtable hash, 
    int connectionTimeout, int dataRetreivalTimeout) throws InterruptedIOException, 
        MalformedURLException, SocketException, IOException,ParserConfigurationException, TransformerConfigurationException,
        TransformerException,SAXException
    {
      return getDocument(new URL(dataURL), hash, connectionTimeout, dataRetreivalTimeout);
    }
  /**
  Get the associated XML as a Document
  @param dataURL a valid HTTP source
  @param hash the hash table containing the keys and values to post
  @param connectionTimeout time in msec to try to connect to the resource.  If can't connect in the time allowed, java.net.SocketException
  is thrown
  @param dataRetreivalTimeout time in msec to expect to receive a response from the server.  If the response not received during this time, java.io.InterruptedIOException
  is thrown
  @throws ParserConfigurationException if have trouble for XMLDocument
  @throws InterruptedIOException if server doesn't return data in the timeout allowed
  @throws SocketException if can't connect in alloted time or the HTTP response is not 200
  */
  public static Document getDocument(URL dataURL, Hashtable hash, int connectionTimeout, int dataRetreivalTimeout) throws InterruptedIOException, MalformedURLException,
    SocketException, IOException,ParserConfigurationException, TransformerConfigurationException, TransformerException,SAXException
    {
    int remote_port;
    String remote_address, remote_path;
    /* remote address */
    remote_address = dataURL.getHost();
    remote_path = dataURL.getFile();
    remote_port = dataURL.getPort();
    if ( remote_port == -1)
    {
      remote_port = 80;
    }
    
    Socket connection = ConnectionFactory.getSocket(remote_address, remote_port, connectionTimeout);
    try {
    
    connection.setSoTimeout(dataRetreivalTimeout);
    PrintStream pout = new PrintStream(connection.getOutputStream());
    
    String finalString = "";
    if(hash != null && hash.size() != 0)
    {
      Enumeration enumer = hash.keys();
      
      while(enumer.hasMoreElements())
      {
        Object key = enumer.nextElement();
        String value = (String) hash.get(key);
        String encodedValue = URLEncoder.encode(value);
        finalString += (String) key + "=" + encodedValue + "&"; 
      }
      
      // the trailing '&' is not counted
      int length = finalString.length();
      length--;
      pout.print("POST "+ remote_path +  " HTTP/1.0\r\n"+
      "Content-Length: " + length + "\r\n" + 
      "Content-Type: application/x-www-form-urlencoded\r\n"+
      "\r\n" + 
        finalString); 
    }else
    {
      pout.print("GET " + remote_path + " HTTP/1.0\r\n\r\n");
    }
    
    
    
    InputStream theStream = connection.getInputStream();
    BufferedReader in = new BufferedReader(new InputStreamReader(theStream));
    Document toReturn = null;
    String firstLine = in.readLine();
    if (firstLine.indexOf("200") == -1)
    {
      throw new SocketException("HTTP Error occurred");
    }
    
//  strip the useless stuff out for the character conversion    
    String test = "";
    String strIn;
    while (null != (strIn = in.readLine()))
    {
        if (strIn.indexOf("<?xml") == -1 && !strIn.trim().startsWith("<"))
        {
//          Continue looking for Xml
        }
        else
        {
          test = strIn + "\n";
          while (null != (strIn = in.readLine()))
          {
            test = test + strIn + "\n";
          }
          break;
        }
    }
    
 
  
    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
    DocumentBuilder db = documentBuilderFactory.newDocumentBuilder();
    toReturn = db.newDocument();
    StreamSource source = new StreamSource( new StringReader(test) ); 
    DOMResult result = new DOMResult(toReturn);
    TransformerFactory transformerFactory = TransformerFactory.newInstance();
    // do not resolve external DTDs or stylesheets referenced by the remote document
    transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
    transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
    Transformer transformer = transformerFactory.newTransformer();
    transformer.transform(source,result);
  
    return toReturn;
    } finally {
      connection.close();
    }
  }
}
