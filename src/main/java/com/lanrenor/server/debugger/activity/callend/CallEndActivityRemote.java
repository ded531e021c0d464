/*
 * Client-side counterpart of CallEndActivity that forwards each call-end getter to the remote
 * MBean through a JMX proxy. getMBeanProxy overrides the base version, so the single mbeanProxy
 * field, which inherited methods such as loadData and getEventID also use, is built on first use
 * from the CallEndActivityMBean name and interface. Dynamic dispatch means the inherited methods
 * reach this override too, so one proxy serves both the base and the call-end getters.
 */
package com.lanrenor.server.debugger.activity.callend;

import com.lanrenor.server.debugger.activity.ActivityRemote;
import com.lanrenor.server.debugger.util.DebugRuntimeException;

import java.util.Date;

import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;

/** 
 * The getMBeanProxy method creates the local remote object proxy that is then
 * used to interact with the MBean on the remote server.  All methods then 
 * make calls through the MBean proxy.
 *
 * @see 	com.lanrenor.server.debugger.activity.callend.CallEndActivity
 */
public class CallEndActivityRemote extends ActivityRemote implements CallEndActivityMBean {

    /******************************************************************************************************/
    /*************************************** PROTECTED METHODS ********************************************/
    /******************************************************************************************************/
    
    @Override
    protected CallEndActivityMBean getMBeanProxy() {

        // Only the first call builds the proxy and later calls reuse it, so a connection changed
        // afterwards in DebuggerClient is not picked up.
        if(null == mbeanProxy) {
            try {
                ObjectName objectName = new ObjectName(CallEndActivityMBean.NAME);
                // Passing true makes the proxy also implement NotificationEmitter, so listeners
                // can be added through it.
                mbeanProxy = (CallEndActivityMBean)MBeanServerInvocationHandler.newProxyInstance(getRemoteConnection(),
                                                				     objectName,
                                                				     CallEndActivityMBean.class,
                                                				     true
                                                              		);
            } catch(Exception x) {
                // A malformed object name or an exception from getRemoteConnection is rethrown
                // unchecked, so the MBean getters keep signatures without checked exceptions.
                throw new DebugRuntimeException(x);
            }            
        }

        // The field is declared as ActivityMBean, so it is cast back to the narrower interface
        // here.
        return (CallEndActivityMBean)mbeanProxy;
    }
    
    /******************************************************************************************************/
    /************************************** PUBLIC CLASS METHODS ******************************************/
    /******************************************************************************************************/
    

    @Override
    public String getHowEnd() {
    	return getMBeanProxy().getHowEnd();
    }
    
    @Override
    public String getResult() {
    	return getMBeanProxy().getResult();
    }
    
    @Override
    public long getCallDuration() {
    	return getMBeanProxy().getCallDuration();
    }
    
    @Override
    public Date getCallEndTime() {
    	return getMBeanProxy().getCallEndTime();
    }
}
