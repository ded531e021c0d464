package com.lanrenor.server.xml;

import java.io.Serializable;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * The LanrenorErrorHandler class is used to handle XML parsing errors.
 * The error handling methods will store the error messages in a string for later retrieval.
 */
public class LanrenorErrorHandler implements ErrorHandler, Serializable {

	static final String COULD_NOT_PARSE_XML_FILE_ERROR = "There was a problem parsing the XML file ";

	String appName = null;
	String filePath = null;
	boolean foundError = false;
	/**
	 * Null until the first message is recorded; resetFilePath sets it back to null.
	 */
	private String errorMessage = null;

	/**
	 * The default constructor.
	 */
	public LanrenorErrorHandler() {
		appName = null;
	}

	/**
	 * This constructor takes the corresponding application name as input.
	 *
	 * @param newAppName the name of the application
	 */
	public LanrenorErrorHandler(String newAppName) {
		appName = newAppName;
	}

	/**
	 * Overrides the method in org.xml.sax.ErrorHandler class.
	 * It is used to handle the "error" for the XML file.
	 *
	 * @param saxParseExceptionErr the exception thrown by SAX while parsing the XML file
	 *
	 * @see com.lanrenor.server.xml.LanrenorErrorHandler#handleError(SAXParseException)
	 */
	@Override
	public void error(SAXParseException saxParseExceptionErr) {
		// Errors, fatal errors and warnings are all recorded the same way. A file with only
		// warnings still sets foundError.
		handleError(saxParseExceptionErr);
	}

	/**
	 * Overrides the method in org.xml.sax.ErrorHandler class.
	 * It is used to handle the "fatalError" for the XML file.
	 *
	 * @param saxParseExceptionFatalErr the exception thrown by SAX while parsing the XML file
	 *
	 * @see com.lanrenor.server.xml.LanrenorErrorHandler#handleError(SAXParseException)
	 */
	@Override
	public void fatalError(SAXParseException saxParseExceptionFatalErr) {
		// Nothing is rethrown, so a parser that continues after an error can add more messages.
		handleError(saxParseExceptionFatalErr);
	}

	/**
	 * Overrides the method in org.xml.sax.ErrorHandler class.
	 * It is used to handle the "warning" for the XML file.
	 *
	 * @param saxParseExceptionWarn the exception thrown by SAX while parsing the XML file
	 *
	 * @see com.lanrenor.server.xml.LanrenorErrorHandler#handleError(SAXParseException)
	 */
	@Override
	public void warning(SAXParseException saxParseExceptionWarn) {
		handleError(saxParseExceptionWarn);
	}

	/**
	 * Resets filePath to new XML file name.
	 *
	 * @param newFilePath The full path of the new XML file to load.
	 */
	public void resetFilePath(String newFilePath) {
		// Call this before parsing each file. Otherwise the previous file's flag and messages
		// carry over, and new messages name the old path.
		filePath = newFilePath;
		foundError = false;
		errorMessage = null;
	}

	/**
	 * Returns whether the LanrenorErrorHandler encountered any errors.
	 *
	 * @return Is there an error in the LanrenorErrorHandler
	 */
	public boolean foundError() {
		return foundError;
	}

	/**
	 * Returns the error and warnings messages stored in the handler as a single string.
	 *
	 * @return the error message
	 */
	public String getErrorMsg() {
		return errorMessage;
	}

	/**
	 * This is the generic error handler that handles errors, fatal errors, and warnings.
	 * The handler appends the XML file name and the error message
	 * to the errorMessage variable.
	 * 
	 * @param excep The exception thrown by SAX while parsing the XML file.
	 */
	void handleError(SAXParseException excep) {

		// Messages accumulate comma-separated. Two errors in a.xml give "There was a problem
		// parsing the XML file a.xml: X, There was a problem parsing the XML file a.xml: Y". A
		// null filePath appears as "null".
		if (errorMessage == null) {
			errorMessage = COULD_NOT_PARSE_XML_FILE_ERROR + filePath + ": " + excep.getMessage();
		} else {
			errorMessage = errorMessage + ", " + COULD_NOT_PARSE_XML_FILE_ERROR + filePath + ": " + excep.getMessage();
		}

		foundError = true;

	}
}
