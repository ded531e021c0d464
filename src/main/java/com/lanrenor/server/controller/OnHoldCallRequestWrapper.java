package com.lanrenor.server.controller;

import com.lanrenor.server.logger.EventFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * Implements request information that is serializable.
 * This particular implementation only handles getting the information that is needed to
 * log
 */
public class OnHoldCallRequestWrapper implements Serializable {

	private static final long serialVersionUID = 6383545274935750445L;

	/** Headers to be retrieved from the HTTP request object */
	private HashMap<String,String[]> headers;
	
	/** Method to be retrieved from the HTTP request object */
	private String method;

	/** ContentLength to be retrieved from the HTTP request object */
	private int contentLength;
	
	/** ContentType to be retrieved from the HTTP request object */
	private String contentType;
	
	/** CharacterEncoding to be retrieved from the HTTP request object */
	private String characterEncoding;
	
	/** Locale to be retrieved from the HTTP request object */
	private Locale locale;
	
	/** An Enumeration of Locales to be retrieved from the HTTP request object */
	private transient Enumeration<Locale> locales;
	
	/** The Locales retrieved from the HTTP request object, kept in a serializable list */
	private ArrayList<Locale> localeList;
	
	/** Protocol to be retrieved from the HTTP request object */
	private String protocol;
	
	/** RemoteAddress to be retrieved from the HTTP request object */
	private String remoteAddr;
	
	/** RemoteHost to be retrieved from the HTTP request object */
	private String remoteHost;
	
	/** Scheme to be retrieved from the HTTP request object */
	private String scheme;
		
	/** serverPort to be retrieved from the HTTP request object */
	private int serverPort;
	
	/** Parameters to be retrieved from the HTTP request object */
	private HashMap<String,String[]> httpParams;

	/**
	 * All values are read once here. Later changes to the request are not seen by this wrapper.
	 */
	public OnHoldCallRequestWrapper(HttpServletRequest req){
		headers = null;
		method = null;
		contentLength = 0;
		contentType = null;
		characterEncoding = null;
		locale = null;
		locales = null;
		protocol = null;
		remoteAddr = null;
		remoteHost = null;
		scheme = null;
		serverPort = 0;
		httpParams = null;
		
		headers = EventFactory.getHttpHeaders(req);	
		method = req.getMethod();
		// The servlet API returns -1 when the length is unknown, and that value is kept as is.
		contentLength = req.getContentLength();
		contentType = req.getContentType();
		characterEncoding = req.getCharacterEncoding();
		locale = req.getLocale();
		// Collections.list copies the locales into an ArrayList, which serializes. The transient
		// locales field is never filled and stays null.
		localeList = Collections.list(req.getLocales());
		protocol = req.getProtocol();
		remoteAddr = req.getRemoteAddr();
		remoteHost = req.getRemoteHost();
		scheme = req.getScheme();
		serverPort = req.getServerPort();	
		httpParams = EventFactory.getHttpParameters(req);
		
	}
	/**
	 * @return headers
	 */
	public HashMap<String,String[]> getHeaders() {
		// Returns the stored map itself, so changes made by a caller show up in later calls.
		return headers;
	}
	/**
	 * @return method
	 */
	public String getMethod() {
		return method;
	}
	/**
	 * @return contentLength
	 */
	public int getContentLength() {
		return contentLength;
	}
	/**
	 * @return contentType
	 */
	public String getContentType() {
		return contentType;
	}
	/**
	 * @return characterEncoding
	 */
	public String getCharacterEncoding() {
		return characterEncoding;
	}
	/**
	 * @return Locale
	 */
	public Locale getLocale() {
		return locale;
	}
	/**
	 * @return locales
	 */
	public Enumeration<Locale> getLocales() {
		// Each call builds a fresh Enumeration over localeList, so callers can iterate more than
		// once.
		return Collections.enumeration(localeList);
	}
	/**
	 * @return protocol
	 */
	public String getProtocol() {
		return protocol;
	}
	/**
	 * @return remoteAddr
	 */
	public String getRemoteAddr() {
		return remoteAddr;
	}
	/**
	 * @return remoteHost
	 */
	public String getRemoteHost() {
		return remoteHost;
	}
	/**
	 * @return scheme
	 */
	public String getScheme() {
		return scheme;
	}
	/**
	 * @return serverPort
	 */
	public int getServerPort() {
		return serverPort;
	}
	/**
	 * @return httpParams
	 */
	public HashMap<String,String[]> getHttpParameters() {
		// Returns the stored map itself, so changes made by a caller show up in later calls.
		return httpParams;
	}	
}
