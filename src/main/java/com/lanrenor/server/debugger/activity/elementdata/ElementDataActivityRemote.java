package com.lanrenor.server.debugger.activity.elementdata;

import com.lanrenor.server.debugger.activity.ActivityRemote;
import com.lanrenor.server.debugger.util.DebugRuntimeException;

import java.util.List;

import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;

/**
 * Simple extension of <code>ActivityRemote</code> which implements 
 * <code>ElementDataActivityMBean</code> and provides the external
 * interface used to remotely access
 * an application debugger's <code>ElementDataActivity</code>
 * 
 * Utilizes <code>MBeanServerInvocationHandler</code> to call methods
 * of <code>ElementDataActivityMBean</code> remotely.
 *  
 */
public class ElementDataActivityRemote extends ActivityRemote implements 
ElementDataActivityMBean {

    /**
     * Uses <code>MBeanServerInvocationHandler</code> to provide
     * lazy instantiation of the mbeanProxy
     * 
     * @return ElementDataActivityMBean
     */
    @Override
    protected ElementDataActivityMBean getMBeanProxy() {
        // Reuse the proxy built by an earlier call, so it is created on first use only.
        if (mbeanProxy != null) {
            return (ElementDataActivityMBean) mbeanProxy;
        }
        
        try {
            // Must stay identical to ElementDataActivityMBean.NAME, the name the MBean is
            // published under.
            String elementDataActivityObjectName = 
                "Cisco Unified Call Studio Voice Application Debugger:scope=Debugger,group=ElementDataActivity";

            ObjectName mbeanName = new ObjectName(elementDataActivityObjectName);
            
            // Building the proxy does not contact the server; connection errors surface when a
            // getter is invoked. The final true makes the proxy also implement
            // NotificationEmitter.
            mbeanProxy = (ElementDataActivityMBean) MBeanServerInvocationHandler
                .newProxyInstance(getRemoteConnection(), mbeanName, ElementDataActivityMBean.class, true);
                
        } catch (Exception e) {
            // Wrapped unchecked so the MBean getters need no throws clause; mbeanProxy stays null,
            // so the next call retries.
            throw new DebugRuntimeException(e);
        }

        return (ElementDataActivityMBean) mbeanProxy;
    }
    
    /* (non-Javadoc)
     * @see com.lanrenor.server.debugger.activity.elementdata.ElementDataActivityMBean#getCurrentElement()
     */
    public String getCurrentElement() {
        return getMBeanProxy().getCurrentElement();
    }
    
    /* (non-Javadoc)
     * @see com.lanrenor.server.debugger.activity.elementdata.ElementDataActivityMBean#getDataNames()
     */
    public List<String> getDataNames() {
        // Each list is a separate remote call, so names, values and types may reflect different
        // moments on the server.
        return getMBeanProxy().getDataNames();
    }
    
    /* (non-Javadoc)
     * @see com.lanrenor.server.debugger.activity.elementdata.ElementDataActivityMBean#getDataValues()
     */
    public List<String> getDataValues() {
        return getMBeanProxy().getDataValues();
    }
    
    /* (non-Javadoc)
     * @see com.lanrenor.server.debugger.activity.elementdata.ElementDataActivityMBean#getDataTypes()
     */
    public List<Integer> getDataTypes() {
        return getMBeanProxy().getDataTypes();
    }
    

}
