/*
 * Gives request-handling code one object for reading the HTTP request, writing response headers
 * and reaching per-call controller data. Header, parameter and URL calls go straight to the
 * wrapped servlet request and response. Calls backed by controller data need a non-null
 * ControllerData from the three-argument constructor. Without it, getters return null and writes
 * to session data are dropped. isSubdialog is the one exception.
 */
package com.lanrenor.server.session;

import com.lanrenor.server.controller.Controller;
import com.lanrenor.server.util.ParameterMap;

import java.util.Date;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class provides access to the HTTP request and response and, when available, to the controller data.
 */
public class ExtraData
{
	/**
	 * Null when the two-argument constructor was used, or when null was passed to the
	 * three-argument one; every method that uses it checks for null first.
	 */
	private ControllerData contData;
	private HttpServletRequest request;
	private HttpServletResponse response;
	
	public ExtraData(HttpServletRequest req, HttpServletResponse resp, ControllerData aData)
	{
		this.request = req;
		this.response = resp;
		this.contData = aData;
	}
	
    public ExtraData(HttpServletRequest req, HttpServletResponse resp)
    {
		this.request = req;
		this.response = resp;
		this.contData = null;		// This means the controller data is not accessible!
	}

    /**
     * Reads a single value through the ParameterMap helper, not directly from the servlet request,
     * so it resolves values the same way getRequestParameterValues does.
     */
    public String getRequestParameterValue(String paramName)
    {
        return ParameterMap.getParameter(request, paramName);
    }

	public String[] getRequestParameterValues(String paramName)
	{
        ParameterMap pm = ParameterMap.get(request);
		return pm.getParameterValues(paramName);
	}
	
	public String getHttpRequestHeader(String headerName)
	{
		return request.getHeader(headerName);
	}
	
	public Enumeration getHttpRequestHeaderNames()
	{
		return request.getHeaderNames();
	}
	
	public Enumeration getHttpRequestHeaders(String headerName)
	{
		return request.getHeaders(headerName);
	}
	
	public void setHttpResponseHeader(String headerName, String value)
	{
		response.setHeader(headerName, value);
	}
	
	public void addHttpResponseHeader(String headerName, String value)
	{
		response.addHeader(headerName, value);
	}

	public String encodeURL(String url)
	{
		return response.encodeURL(url);
	}
	
	public boolean containsHttpResponseHeader(String headerName)
	{
		return response.containsHeader(headerName);
	}
	
	public String getLanrenorSessionID()
	{
		if (contData == null)
		{
		    return null;
		}
		return contData.getSessionId();
	}
	
	public String getLanrenorHome()
	{
		if (contData == null)
		{
		    return null;
		}
		return contData.getLanrenorHome();
	}

	public String getApplicationName()
	{
		if (contData == null)
		{
            return null;
        }
		return contData.getApplicationName();
	}
    
    public String getElementData(String elementName, String variableName)
    {
        if (contData == null)
        {
            return null;
        }
        return contData.getElementData(elementName, variableName);
    }
	
	public Object getSessionData(String key)
	{
  		if (contData == null)
  		{
  			return null;
  		}
  		return contData.getSessionData(key);
	}
	
	/**
	 * With no controller data the value is discarded without any error, so callers that need the
	 * write to take effect should check isControllerDataAccessible first.
	 */
	public void setSessionData(String key, Object value)
	{
		if (contData != null)
		{
			contData.setSessionData(key, value);
		}
	}
	
	/**
	 * Deletion stores null under the key through the same setter, and it is likewise ignored when
	 * there is no controller data.
	 */
	public void deleteSessionData(String key)
	{
		if (contData != null)
		{
			contData.setSessionData(key, null);
		}
	}
	
	public Date getWhenCallStarted()
	{
		if (contData == null)
		{
			return null;
		}
		return contData.getStartDate();
	}
	
	/**
	 * Unlike the other getters, this has a non-null fallback: it uses the global Controller flag,
	 * so it can return true even without controller data.
	 */
	public boolean isSubdialog()
	{
		if (contData== null)
		{
			return Controller.isGlobalSubdialog();
		}
		return contData.isSubdialog();
	}
	
    public String getApplicationEncoding()
    {
        if (contData == null)
        {    
            return null;
        }
        return contData.getDocumentEncoding();
    }
    
    public String getApplicationLanguage()
    {
        if (contData == null)
        {
            return null;
        }
        return contData.getDocumentLanguage();
    }

	/**
	 * True only when a non-null ControllerData was given at construction; the answer never changes
	 * afterwards.
	 */
	public boolean isControllerDataAccessible()
	{
		if (contData == null){
			return false;
		}else{
			return true;
		}
	}
}
