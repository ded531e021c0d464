package com.lanrenor.core.data;

import com.lanrenor.core.xml.XmlAccessUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * The base for all data access objects that implement
 * an XML datastore.
 */
public abstract class XmlDAO extends DAO {
	/**
	 * Stays null after the no-argument constructor, so subclasses must set it before reading.
	 */
	protected Document doc = null;

	/**
	 * Create a new uninitialized XML access object.
	 */
	public XmlDAO() {}

	/**
	 * Create an XmlDAO. This constructor will parse an XML document.
	 *
	 * @param f The file that should be parsed.
	 * @throws SAXException Standard SAX exception.
	 * @throws IOException If an error occurs reading the file.
	 */
	public XmlDAO(File f) throws SAXException, IOException, ParserConfigurationException {
		// Each parsing constructor takes a builder from XmlAccessUtil. A parse error propagates as
		// SAXException and no object is built.
		this.doc = XmlAccessUtil.getDocumentBuilder().parse(f);
	}

	/**
	 * Create an XmlDAO. This constructor will accept a ready-made
	 * <code>Document</code> object.
	 *
	 * @param doc An object of type <code>Document</code> that has
	 * already been parsed.
	 * @throws SAXException Standard SAX exception.
	 * @throws IOException If an error occurs reading the file.
	 */
	public XmlDAO(Document doc) throws SAXException, IOException {
		// The given document is kept as is and never re-parsed. This constructor never throws the
		// exceptions it declares.
		this.doc = doc;
	}

	/**
	 * Create an XmlDAO. This constructor will parse an XML document.
	 *
	 * @param url A URL to the file that should be parsed.
	 * @throws SAXException Standard SAX exception.
	 * @throws IOException If an error occurs reading the file.
	 */
	public XmlDAO(String url) throws SAXException, IOException, ParserConfigurationException {
		// The string is taken as a URI to fetch, not as XML text.
		this.doc = XmlAccessUtil.getDocumentBuilder().parse(url);
	}

	/**
	 * Create an XmlDAO. This constructor will parse an XML document.
	 *
	 * @param is An InputStream representation of the file that should be parsed.
	 * @throws SAXException Standard SAX exception.
	 * @throws IOException If an error occurs reading the file.
	 */
	public XmlDAO(InputStream is) throws SAXException, IOException, ParserConfigurationException {
		this.doc = XmlAccessUtil.getDocumentBuilder().parse(is);
	}

	/**
	 * Create an XmlDAO. This constructor will parse an XML document.
	 *
	 * @param is An InputStream representation of the file that should be parsed.
	 * @param systemId Base locator for the streem. aka, the base location of
	 *	any relative URLs contained within the file.
	 * @throws SAXException Standard SAX exception.
	 * @throws IOException If an error occurs reading the file.
	 */
	public XmlDAO(InputStream is, String systemId) throws SAXException, IOException, ParserConfigurationException {
		// systemId gives relative references inside the stream a base to resolve against.
		this.doc = XmlAccessUtil.getDocumentBuilder().parse(is, systemId);
	}
}
