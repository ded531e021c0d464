package com.lanrenor.server.licensing;

import com.lanrenor.core.serviceability.SvcMgrUtil;
import com.lanrenor.server.session.ControllerData;

import java.io.Serializable;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * This class is used by the LicenseManager to assist in counting callers. When
 * a call comes in new and is granted a port, an instance of this object is
 * associated with that session. When the call terminates, this object's
 * valueUnbound method is called, which in turn decrements the callers variable
 * in the LicenseManager.
 */
public class LicenseManagerSessionObject implements HttpSessionBindingListener, Serializable {

	/**
	 * These names must match the attribute names LicenseManager binds. An object bound under any
	 * other name is not counted.
	 */
	public static final String ACTIVE_CALLER_KEY = "_ACTIVECALLERSESESSIONOBJECT";
	public static final String ON_HOLD_CALLER_KEY = "_ONHOLDCALLERSESSIONOBJECT";

	/**
	 * @see HttpSessionBindingListener#valueBound(HttpSessionBindingEvent)
	 */
	public void valueBound(HttpSessionBindingEvent aEvent) {
		// One shared instance is bound under both keys, so the event name tells which counter to
		// change.
		String name=aEvent.getName();
		if(ACTIVE_CALLER_KEY.equals(name)){
			LicenseManager.getInstance().incrementCallers();
			// Debug trace for call management
			if (SvcMgrUtil.getSvcMgr().willTrace(1L)) {
				traceMsg(aEvent, "License obtained;", true, true);
			}
		}
		else if(ON_HOLD_CALLER_KEY.equals(name)){
			// Requires ControllerData in the session, which attemptNewConnection asserts before
			// binding.
			LicenseManager.getInstance().getOnHoldMap().put(aEvent.getSession().getId(), ControllerData.get(aEvent.getSession()).getApplicationName());
			if (SvcMgrUtil.getSvcMgr().willTrace(1L)) {
				traceMsg(aEvent, "No license available; Added call to on Hold List;", false, true);
			}
		}
		
	}

	/**
	 * @see HttpSessionBindingListener#valueUnbound(HttpSessionBindingEvent)
	 */
	public void valueUnbound(HttpSessionBindingEvent aEvent) {
		String name=aEvent.getName();
		if(ACTIVE_CALLER_KEY.equals(name)){
			// Also fires when the servlet container invalidates the session, which releases the
			// port.
			LicenseManager.getInstance().decrementCallers();
			if (SvcMgrUtil.getSvcMgr().willTrace(1L)) {
				traceMsg(aEvent, "License released;", true, false);
			}
		}
		else if(ON_HOLD_CALLER_KEY.equals(name)){
			LicenseManager.getInstance().getOnHoldMap().remove(aEvent.getSession().getId());
			if (SvcMgrUtil.getSvcMgr().willTrace(1L)) {
				traceMsg(aEvent, "Removed call from on Hold List;", false, false);
			}
		}
	}
	
	private void traceMsg(HttpSessionBindingEvent aEvent, String msg,
			boolean bLicenseEvent, boolean isBound) {
		ControllerData contData = null;
		// ControllerData is looked up only on bind. Unbind traces and failed lookups fall back to
		// the JSessionID-only format instead of failing the binding.
		if (isBound) {
			try {
				contData = ControllerData.get(aEvent.getSession());
			} catch (Exception e) {
				contData = null;
			}
		}

		String str = bLicenseEvent ? " Licenses in Use="
				+ LicenseManager.getInstance().getPortsInUse()
				: " Calls on Hold="
						+ LicenseManager.getInstance().getOnHoldSessions();
		String methodName = isBound ? "valueBound" : "valueUnbound";
		if (contData != null) {
			msg = String.format("%s JSessionID=%s SessionID=%s %s", msg,
					aEvent.getSession().getId(), contData.getSessionId(), str);
			SvcMgrUtil.trace("CALL", contData.getCallGuid(), msg, this,
					methodName);
		} else {
			msg = String.format("%s JSessionID=%s %s", msg,
					aEvent.getSession().getId(), str);
			SvcMgrUtil.trace("CALL", msg, this, methodName);
		}
	}
	
}
