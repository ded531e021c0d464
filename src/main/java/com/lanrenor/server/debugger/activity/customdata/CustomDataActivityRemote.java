package com.lanrenor.server.debugger.activity.customdata;

import com.lanrenor.server.debugger.activity.ActivityRemote;
import com.lanrenor.server.debugger.util.DebugRuntimeException;

import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;

/**
 * Simple extension of <code>ActivityRemote</code> which implements 
 * <code>CustomDataActivityMBean</code> and provides the external
 * interface used to remotely access
 * an application debugger's <code>CustomDataActivity</code>
 * 
 * Utilizes <code>MBeanServerInvocationHandler</code> to call methods
 * of <code>CustomDataActivityMBean</code> remotely.
 * 
 */
public class CustomDataActivityRemote extends ActivityRemote implements 
CustomDataActivityMBean {
    
    /**
     * Uses <code>MBeanServerInvocationHandler</code> to provide
     * lazy instantiation of the mbeanProxy 
     * 
     * @return CustomDataActivityMBean
     */
    @Override
    protected CustomDataActivityMBean getMBeanProxy() {
        // Reuse the proxy built by an earlier call, so it is created on first use only.
        if (mbeanProxy != null) {
            return (CustomDataActivityMBean) mbeanProxy;
        }
        
        try {
            // Must stay identical to CustomDataActivityMBean.NAME, the name the MBean is published
            // under.
            String customDataActivityObjectName = 
                "Cisco Unified Call Studio Voice Application Debugger:scope=Debugger,group=CustomDataActivity";

            ObjectName mbeanName = new ObjectName(customDataActivityObjectName);
            
            // Building the proxy does not contact the server; connection errors surface when a
            // getter is invoked.
            mbeanProxy = (CustomDataActivityMBean)MBeanServerInvocationHandler
                .newProxyInstance(getRemoteConnection(), mbeanName, CustomDataActivityMBean.class, true);
                
        } catch (Exception e) {
            // Wrapped unchecked so the MBean getters need no throws clause; mbeanProxy stays null,
            // so the next call retries.
            throw new DebugRuntimeException(e);
        }

        return (CustomDataActivityMBean) mbeanProxy;
    }

    /* (non-Javadoc)
     * @see com.lanrenor.server.debugger.activity.customdata.CustomDataActivityMBean#getName()
     */
    public String getName() {
        return getMBeanProxy().getName();
    }

    /* (non-Javadoc)
     * @see com.lanrenor.server.debugger.activity.customdata.CustomDataActivityMBean#getValue()
     */
    public String getValue() {
        return getMBeanProxy().getValue();
    }

}
