/*
 * Writes values into DOM elements as text content. Each typed overload turns its value into a
 * string and appends it as one new text child through setChildNode. The Object overload passes
 * String, Date and Boolean values on to those overloads and rejects any other type.
 */
package com.lanrenor.core.xml;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
* Serialize objects to XML.
*/
public class XMLSerialize
{
  /**
   * Month/day/year with 24-hour time and a zone name; it is not final, and the Date overload reads
   * it on every call.
   */
  protected static String DATE_PATTERN = "MM/dd/yyyy HH:mm:ss z";

  private static Node setChildNode(Element aNode, String aValue)
  {
    // The text node is created by the element's own document, because DOM refuses to append nodes
    // owned by another document.
    Document doc = aNode.getOwnerDocument();
    Node node = doc.createTextNode(aValue);
    aNode.appendChild(node);
    return node;
  }

  public static void serialize(Element aNode, Date aDate)
  {
    // The formatter uses the JVM default time zone and locale, so the same Date can serialize
    // differently on another host.
    SimpleDateFormat formatter = new SimpleDateFormat(DATE_PATTERN);
    setChildNode(aNode, formatter.format(aDate));
  }

  public static void serialize(Element aNode, String aStr)
  {
    setChildNode(aNode, aStr);
  }

  public static void serialize(Element aNode, boolean aFlag)
  {
    setChildNode(aNode, new Boolean(aFlag).toString());
  }

  public static void serialize(Element aNode, int aNumber)
  {
    setChildNode(aNode, new Integer(aNumber).toString());
  }

  public static void serialize(Element aNode, Object aObj) throws DOMException
  {
    if (aObj instanceof String)
    {
      serialize(aNode, (String) aObj);
    }
    else if (aObj instanceof Date)
    {
      serialize(aNode, (Date) aObj);
    }
    else if (aObj instanceof Boolean) 
    {
      serialize(aNode, ((Boolean) aObj).booleanValue());
    }
    else 
    {
      // An Integer also ends here, since the int overload is reached only with a primitive
      // argument.
      throw new DOMException(DOMException.NOT_SUPPORTED_ERR , 
        aObj.getClass().getName() + " is not a supported object type.");
    }
  }

  // Retrieve the property name from the bean op.

  private static String getPropertyName(Method aMethod)
  {
    // Drops the first three characters, so a method named getColor yields Color.
    return aMethod.getName().substring(3);
  }
}
