package com.lanrenor.server.debugger.api.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class APIUtilities {

	/**
	 * 
	 * @param modelObject
	 * @param contentType
	 * @return
	 * @throws IOException
	 * @throws JAXBException 
	 */
	public static <T> String marshall(T modelObject, Class<T> clazz, String contentType) throws IOException, JAXBException {
		// Only application/xml, compared case-insensitively, is accepted; a null or any other
		// content type yields null rather than an error.
		if(contentType == null) return null;
		if("application/xml".equalsIgnoreCase(contentType)) {
			return convertObjectToXML(modelObject, clazz);
		}
		return null;
	}
	
	/**
	 * Unmarshall
	 * @param <T>
	 * @param requestObject
	 * @param clazz
	 * @param contentType
	 * @return
	 * @throws JAXBException
	 */
	public static <T> T unmarshall(String requestObject, Class<T> clazz, String contentType) throws JAXBException {
		if(contentType == null) return null;
		// Unlike marshall, this is a case-sensitive substring test, so a value with a charset
		// suffix still matches but upper case does not.
		if(contentType.contains("application/xml")) {
			return toXmlObject(requestObject, clazz);
		}
		return null;
	}
	
	/**
	 * This method converts from java object to xml string for the given
	 * java class. This is based on JAXB 
	 * @param <T>
	 * @param object
	 * @param clazz
	 * @return
	 * @throws JAXBException
	 */
	@SuppressWarnings("unchecked")
	private static <T> String convertObjectToXML(Object object, Class<T> clazz) throws JAXBException {
		StringWriter sw = new StringWriter();
		try {
			JAXBContext jaxbContext = JAXBContext.newInstance(clazz);
			Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
			// Formatted output adds line breaks and indentation to the returned string.
			jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			jaxbMarshaller.marshal(object, sw);
		} catch (JAXBException e) {
			throw e;
		}
		return sw.toString();
	}
	
	/**
	 * This method converts to java object from xml string for the given
	 * java class. THis is based on JAXB
	 * @param <T>
	 * @param requestObject
	 * @param clazz
	 * @return
	 * @throws JAXBException
	 */
	@SuppressWarnings("unchecked")
	private static <T> T toXmlObject(String requestObject, Class<T> clazz) throws JAXBException {
		InputStream is = new ByteArrayInputStream(requestObject.getBytes()); 
		JAXBContext jaxbContext = JAXBContext.newInstance(clazz);
		Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
		// Parse without DTDs or external entities
		XMLInputFactory xif = XMLInputFactory.newFactory();
		// These must be set before createXMLStreamReader is called so the reader is built with
		// them.
		xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		XMLStreamReader reader;
		try {
			reader = xif.createXMLStreamReader(is);
		} catch (XMLStreamException e) {
			// Wrapping keeps JAXBException the only checked exception callers handle.
			throw new JAXBException(e);
		}
		// The cast is unchecked under erasure; if the root element maps to another class, the
		// ClassCastException surfaces at the caller's assignment.
		return (T)unmarshaller.unmarshal(reader);
	}
}
