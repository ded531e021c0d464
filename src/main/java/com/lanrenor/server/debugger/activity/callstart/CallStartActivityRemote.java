/*
 * Client-side counterpart of CallStartActivity that forwards each call-start getter to the remote
 * MBean through a JMX proxy. The overriding getMBeanProxy fills the single mbeanProxy field
 * inherited from ActivityRemote, and dynamic dispatch sends the inherited calls such as loadData,
 * getEventCount and clear through the same call-start proxy. That proxy is built lazily, on the
 * first call of any method.
 */
package com.lanrenor.server.debugger.activity.callstart;

import com.lanrenor.server.debugger.activity.ActivityRemote;
import com.lanrenor.server.debugger.util.DebugRuntimeException;

import java.util.Date;
import java.util.Map;

import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;

/** 
 * The getMBeanProxy method creates the local remote object proxy that is then
 * used to interact with the MBean on the remote server.  All methods then 
 * make calls through the MBean proxy.
 *
 * @see 	com.lanrenor.server.debugger.activity.callstart.CallStartActivity
 */
public class CallStartActivityRemote extends ActivityRemote implements CallStartActivityMBean {

    /******************************************************************************************************/
    /*************************************** PROTECTED METHODS ********************************************/
    /******************************************************************************************************/
    
    @Override
    protected CallStartActivityMBean getMBeanProxy() {

        // Only the first call creates the proxy and later calls reuse it, so it stays bound to the
        // connection DebuggerClient returned at that time.
        if(null == mbeanProxy) {
            try {
                ObjectName objectName = new ObjectName(CallStartActivityMBean.NAME);
                // The true flag also makes the proxy implement NotificationEmitter; nothing
                // reaches the server until a method is invoked on the proxy.
                mbeanProxy = (CallStartActivityMBean)MBeanServerInvocationHandler.newProxyInstance(getRemoteConnection(),
                                                				     objectName,
                                                				     CallStartActivityMBean.class,
                                                				     true
                                                              		);
            } catch(Exception x) {
                // Checked failures, such as a malformed object name or an exception from
                // getRemoteConnection, are wrapped so callers see one unchecked type.
                throw new DebugRuntimeException(x);
            }            
        }

        // The field is typed as the base ActivityMBean, so the call-start view needs this cast.
        return (CallStartActivityMBean)mbeanProxy;
    }
    
    /******************************************************************************************************/
    /************************************** PUBLIC CLASS METHODS ******************************************/
    /******************************************************************************************************/
    

    @Override
    public Date getCallStartTime() {
    	return getMBeanProxy().getCallStartTime();
    }

    @Override
    public String getAni() {
    	return getMBeanProxy().getAni();
    }

    @Override
    public String getDnis() {
    	return getMBeanProxy().getDnis();
    }

    @Override
    public String getUui() {
    	return getMBeanProxy().getUui();
    }

    @Override
    public String getIIDigits() {
    	return getMBeanProxy().getIIDigits();
    }

    @Override
    public String getSrcAppName() {
    	return getMBeanProxy().getSrcAppName();
    }

    @Override
    public Map getInitialURLParameters() {
    	return getMBeanProxy().getInitialURLParameters();
    }
}
