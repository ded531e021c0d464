/*
 * Gives client code the full HttpRequestActivityMBean interface for an HTTP request activity held
 * in a remote MBean server. getMBeanProxy lazily builds one JMX proxy for the fixed NAME over
 * getRemoteConnection and stores it in the inherited mbeanProxy field; every getter then forwards
 * to that proxy, so each call is a separate remote attribute read and no value is held locally.
 */
package com.lanrenor.server.debugger.activity.httprequest;

import com.lanrenor.server.debugger.activity.ActivityRemote;
import com.lanrenor.server.debugger.util.DebugRuntimeException;

import java.util.Locale;
import java.util.Map;

import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;

/**
 * Client-side http request activity proxy to a HttpRequestActivity in the VB.
 */
public class HttpRequestActivityRemote extends ActivityRemote implements HttpRequestActivityMBean {
	/**
	 * @see com.lanrenor.server.debugger.activity.ActivityRemote#getMBeanProxy()
	 */
	protected HttpRequestActivityMBean getMBeanProxy() {
		// Once built, the proxy is reused for the life of this object, so all thirteen getters
		// share one proxy.
		if (mbeanProxy != null)
			return (HttpRequestActivityMBean) mbeanProxy;

		try {
			// The same object name is used for every instance, so all instances address the one
			// MBean registered under it.
			ObjectName objectName = new ObjectName(HttpRequestActivityMBean.NAME);
			// The final true makes the proxy also implement NotificationEmitter, so callers may
			// register listeners on it.
			mbeanProxy = (HttpRequestActivityMBean)
				MBeanServerInvocationHandler.newProxyInstance(
					getRemoteConnection(),
					objectName,
					HttpRequestActivityMBean.class,
					true);
		} catch (Exception e) {
			// Connection or name errors surface as an unchecked DebugRuntimeException wrapping the
			// cause.
			throw new DebugRuntimeException(e);
		}
		
		return (HttpRequestActivityMBean) mbeanProxy;
	}
	
	/**
	 * @see com.lanrenor.server.debugger.activity.httprequest.HttpRequestActivityMBean#getHeaders()
	 */
	public Map getHeaders() {
		// Getter names follow the JMX getX pattern, so the proxy turns each call into a read of
		// attribute X, here Headers.
		return getMBeanProxy().getHeaders();
	}
		
	/**
	 * @see com.lanrenor.server.debugger.activity.httprequest.HttpRequestActivityMBean#getParameters()
	 */
	public Map getParameters() {
		return getMBeanProxy().getParameters();
	}
	
	/**
	 * @see com.lanrenor.server.debugger.activity.httprequest.HttpRequestActivityMBean#getMethod()
	 */
	public String getMethod() {
		return getMBeanProxy().getMethod();
	}
			
	/**
	 * @see com.lanrenor.server.debugger.activity.httprequest.HttpRequestActivityMBean#getRequestSessionID()
	 */
	public String getRequestSessionID() {
		return getMBeanProxy().getRequestSessionID();
	}
		
	/**
	 * @see com.lanrenor.server.debugger.activity.httprequest.HttpRequestActivityMBean#getContentLength()
	 */	
	public int getContentLength() {
		// The int attribute travels boxed and is unboxed by the proxy before it returns.
		return getMBeanProxy().getContentLength();
	}
	
	/**
	 * @see com.lanrenor.server.debugger.activity.httprequest.HttpRequestActivityMBean#getContentType()
	 */
	public String getContentType() {
		return getMBeanProxy().getContentType();
	}
	
	/**
	 * @see com.lanrenor.server.debugger.activity.httprequest.HttpRequestActivityMBean#getCharacterEncoding()
	 */
	public String getCharacterEncoding() {
		return getMBeanProxy().getCharacterEncoding();
	}
			
	/**
	 * @see com.lanrenor.server.debugger.activity.httprequest.HttpRequestActivityMBean#getLocale()
	 */	
	public Locale getLocale() {
		return getMBeanProxy().getLocale();
	}
	
	/**
	 * @see com.lanrenor.server.debugger.activity.httprequest.HttpRequestActivityMBean#getProtocol()
	 */
	public String getProtocol() {
		return getMBeanProxy().getProtocol();
	}
		
	/**
	 * @see com.lanrenor.server.debugger.activity.httprequest.HttpRequestActivityMBean#getRemoteAddress()
	 */
	public String getRemoteAddress() {
		return getMBeanProxy().getRemoteAddress();
	}
	
	/**
	 * @see com.lanrenor.server.debugger.activity.httprequest.HttpRequestActivityMBean#getRemoteHost()
	 */
	public String getRemoteHost() {
		return getMBeanProxy().getRemoteHost();
	}
			
	/**
	 * @see com.lanrenor.server.debugger.activity.httprequest.HttpRequestActivityMBean#getScheme()
	 */
	public String getScheme() {
		return getMBeanProxy().getScheme();
	}
	
	/**
	 * @see com.lanrenor.server.debugger.activity.httprequest.HttpRequestActivityMBean#getPort()
	 */	
	public int getPort() {
		return getMBeanProxy().getPort();
	}
}
