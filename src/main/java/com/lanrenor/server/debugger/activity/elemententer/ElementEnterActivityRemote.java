/*
 * Client-side counterpart of the element enter activity MBean: each interface getter builds a JMX
 * proxy on first use, over the connection from the parent class, and forwards the call through it.
 * Under JMX conventions a getter such as getCurrentElement becomes a remote read of the attribute
 * CurrentElement. Every call is therefore a round trip that reflects the server's current event.
 */
package com.lanrenor.server.debugger.activity.elemententer;

import com.lanrenor.server.debugger.activity.ActivityRemote;
import com.lanrenor.server.debugger.util.DebugRuntimeException;

import java.util.List;

import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;

/**
 * Simple extension of <code>ActivityRemote</code> which implements 
 * <code>ElementEnterActivityMBean</code> and provides the external
 * interface used to remotely access
 * an application debugger's <code>ElementEnterActivity</code>
 * 
 * Utilizes <code>MBeanServerInvocationHandler</code> to call methods
 * of <code>ElementEnterActivityMBean</code> remotely.
 * 
 */
public class ElementEnterActivityRemote extends ActivityRemote implements 
ElementEnterActivityMBean {

    /**
     * Uses <code>MBeanServerInvocationHandler</code> to provide
     * lazy instantiation of the mbeanProxy
     * 
     * @return ElementEnterActivityMBean
     */
    @Override
    protected ElementEnterActivityMBean getMBeanProxy() {
        // The proxy is cached in the inherited field, so later calls reuse it along with the
        // connection obtained when it was built.
        if (mbeanProxy != null) {
            return (ElementEnterActivityMBean) mbeanProxy;
        }
        
        try {
            // Same text as the interface's NAME constant; the proxy reaches only an MBean
            // registered under exactly this name.
            String elementEnterActivityObjectName = 
                "Cisco Unified Call Studio Voice Application Debugger:scope=Debugger,group=ElementEnterActivity";

            ObjectName mbeanName = new ObjectName(elementEnterActivityObjectName);
            
            // Passing true makes the proxy also implement NotificationEmitter, so callers can cast
            // it to add listeners. No remote call happens until a method is invoked on it.
            mbeanProxy = (ElementEnterActivityMBean)MBeanServerInvocationHandler
                .newProxyInstance(getRemoteConnection(), mbeanName, ElementEnterActivityMBean.class, true);
                
        } catch (Exception e) {
            // Any failure, such as a malformed object name, is wrapped. The field stays null, so
            // the next call tries again.
            throw new DebugRuntimeException(e);
        }

        return (ElementEnterActivityMBean) mbeanProxy;
    }

    /* (non-Javadoc)
     * @see com.lanrenor.server.debugger.activity.elemententer.ElementEnterActivityMBean#getCurrentElement()
     */
    public String getCurrentElement() {
        return getMBeanProxy().getCurrentElement();
    }

    /* (non-Javadoc)
     * @see com.lanrenor.server.debugger.activity.elemententer.ElementEnterActivityMBean#getElementDataNames()
     */
    public List<String> getElementDataNames() {
        return getMBeanProxy().getElementDataNames();
    }

    /* (non-Javadoc)
     * @see com.lanrenor.server.debugger.activity.elemententer.ElementEnterActivityMBean#getElementDataValues()
     */
    public List<String> getElementDataValues() {
        return getMBeanProxy().getElementDataValues();
    }

    /* (non-Javadoc)
     * @see com.lanrenor.server.debugger.activity.elemententer.ElementEnterActivityMBean#getElementDataTypes()
     */
    public List<Integer> getElementDataTypes() {
        return getMBeanProxy().getElementDataTypes();
    }

    /* (non-Javadoc)
     * @see com.lanrenor.server.debugger.activity.elemententer.ElementEnterActivityMBean#getSessionDataNames()
     */
    public List<String> getSessionDataNames() {
        return getMBeanProxy().getSessionDataNames();
    }

    /* (non-Javadoc)
     * @see com.lanrenor.server.debugger.activity.elemententer.ElementEnterActivityMBean#getSessionDataValues()
     */
    public List<String> getSessionDataValues() {
        return getMBeanProxy().getSessionDataValues();
    }

    /* (non-Javadoc)
     * @see com.lanrenor.server.debugger.activity.elemententer.ElementEnterActivityMBean#getSessionDataTypes()
     */
    public List<String> getSessionDataTypes() {
        // The interface declares no checked exceptions, so a failed remote read surfaces from the
        // proxy as an unchecked exception, which is not caught here.
        return getMBeanProxy().getSessionDataTypes();
    }

}
