package com.lanrenor.server.management.callservices;

import com.lanrenor.server.management.LanrenorManagementBeanInterface;

import java.io.IOException;
import java.util.Vector;

/**
 * Provides general information about the call services server.
 *
 */
public abstract class AbstractCallServicesInfo implements LanrenorManagementBeanInterface {
    /**
     * Server-wide information, so unlike the application classes there is no application name.
     */
    private CallServicesInfoObject cso = null;

    /**
     * Handles the getComponentVersions() call.
     *
     * @throws IOException
     * @return A <code>Vector</code> of the component versions.
     */
    protected Vector getComponentVersions() throws java.io.IOException {
        
        return cso.getComponentVersions();
    }


    /**
     * Must be called before any getter; cso starts as null, so an earlier call throws
     * NullPointerException.
     */
    public void setCallServicesInfo(CallServicesInfoObject cso) {
    	this.cso = cso;
    }

    
    protected String getProductName() {
        return cso.getProductName();
    }

    
    protected String getProductVersion() {
        return cso.getProductVersion();
    }

    /**
     * Handles the getLicensedPorts() call.
     *
     * @return The Maximum ports allowed as a string.
     */
    protected String getLicensedPorts() {
        // Returned as text, not a number, so callers must parse it themselves.
        return cso.getLicensedPorts();
    }

    /**
     * Handles the getLicenseExpirationDate() call.
     *
     * @return The expiration date allowed as a string.
     */
    protected String getLicenseExpirationDate() {
        return cso.getLicenseExpirationDate();
    }

    /**
     * Handles the getLicensedGWAdapters() call.
     *
     * @return The licensed gateway adapter names.
     */
    protected String[] getLicensedGWAdapters() {
        return cso.getLicensedGWAdapters();
    }


	
	/**
	 * Public, unlike the other delegates, which are protected.
	 */
	public String getApplicationServer() {
	    return cso.getApplicationServer();
	}
}
