package com.lanrenor.server.licensing;

import com.lanrenor.core.serviceability.SvcMgrUtil;
import com.lanrenor.core.util.Assert;
import com.lanrenor.server.controller.Admin;
import com.lanrenor.server.controller.DirectoryStructure;
import com.lanrenor.server.controller.GlobalConfigLoader;
import com.lanrenor.server.controller.StartUpErrorLog;
import com.lanrenor.server.logger.EventFactory;
import com.lanrenor.server.session.ControllerData;
import com.cisco.ccbu.infra.serviceability.ServiceabilityManager;
import com.cisco.cvp.serviceability.CVPLogMessages;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpSession;

/**
 * Process-wide singleton that counts licensed callers and on-hold calls, raises port usage alerts
 * and owns the local administration socket. Every counter change goes through synchronized methods
 * on this one instance.
 */
public final class LicenseManager implements Runnable {
	static final String NEWLINE = System.getProperty("line.separator");
	private static final String ANOTHER_CS_RUNNING_ERROR_PART1 = "Another instance of Cisco Unified CVP VXML Server is already listening on port ";
	private static final String ANOTHER_CS_RUNNING_ERROR_PART2 = " for administration activity. In order for this instance's administration activities to work, the administration port must be changed by editing the CVP_HOME\\VXMLServer/conf/global_config.xml file and restarting the web application.";
	private static final String LOCAL_HOST = "127.0.0.1";
	private static final byte[] LOCAL_HOST_BYTES = new byte[] { 127, 0, 0, 1 };

	private static LicenseManager sInstance = null;

	private ServerSocket mSocket;
	private boolean mAdminPortTaken = false;
	private InetAddress mLicenseAddress; // resolved address of the licensed IP
	private String mLicenseIP = null;

	private LicenseManagerSessionObject mSessionObject;
	/**
	 * Maps session id to application name. It is written by LicenseManagerSessionObject and by
	 * restoreConnection.
	 */
	private final Map<String, String> mCallsOnHold = Collections.synchronizedMap(new HashMap<String, String>(16));

	private int mCallersNum;
	private int mMaxPorts;
	
	private boolean bLimitOnholdEnable = true;
	private int mMaxOnHold; // max Sessions in on hold status

	// License feature to raise alerts
	private boolean bPostUsageAlertEnable = true;
	private int portUsageUpperThreshold;
	private int portUsageLowerThreshold;
	private long licenseAlertGap = 1800000L; // 30 minutes in milliseconds
	private boolean bPortUsageAlertRaised = false;
	private long lastRaiseTime = 0L;

	/**
	 * Creates the instance on first use. If initialization fails it throws
	 * LicenseRuntimeException, and sInstance stays null so the next call tries again.
	 */
	public static synchronized LicenseManager getInstance() {
		if (sInstance != null)
			return sInstance;
		else {
			sInstance = new LicenseManager();
			return sInstance;
		}
	}

	/**
	 * Initializes the LicenseManager.
	 */
	private LicenseManager() {
		try {
			initialize();
		} catch (LicenseException e) {
			throw new LicenseRuntimeException(e.getMessage());
		}

	}

	/**
	 * This method actually initializes some variables.
	 * 
	 * @throws LicenseException
	 *             if the administration socket or the licensed IP address
	 *             cannot be set up.
	 */
	private void initialize() throws LicenseException {
		StringBuffer startUpMessage = new StringBuffer(50);

		startUpMessage
				.append("Copyright (C) 1999-2013 Cisco Systems, Inc. All rights reserved.\n\nCisco Unified Customer Voice Portal VXML Server v10.5(1)\nCustomer Voice Portal is a trademark of Cisco Systems, Inc.");
		startUpMessage.append(NEWLINE).append(NEWLINE);
		startUpMessage.append("Lanrenor Home Directory: "
				+ DirectoryStructure.getInstance().getLanrenorHome());
		startUpMessage.append(NEWLINE);

		LicenseInfo licenseInfo = LicenseInfo.getInstance();

		// In debug mode the license banner and evaluation messages are skipped, but IP and socket
		// setup below still run.
		if (EventFactory.isDebugMode() == false) {
			String additionalInfo = "";
			String returnMsg = "";

			returnMsg = licenseInfo.getCVPLicenseStatusMessage();

			if (licenseInfo.isLicenseKeyValid() == false) {
				startUpMessage.append(returnMsg).append(NEWLINE);
				additionalInfo = "\\n\\nA valid VXML Server license is required to enable the system.\\n\\n"
						+ "1. If this is the first time that you are seeing this error, please\\n"
						+ "make sure you have a valid license file by going\\n"
						+ "to the Cisco Software registration website at:\\n"
						+ "http://www.cisco.com/go/license.\\n\\n"
						+ "2. Please deploy the license that matches the system's IP via the Cisco\\n"
						+ "Unified Customer Voice Portal Operations Console.\\n\\n"
						+ "3. Restart the VXML Server in order for the license to take effect.\\n\\n";
			}

			startUpMessage.append(additionalInfo);

			if (licenseInfo.isLicenseKeyExpired()) {
				startUpMessage.append(returnMsg).append(NEWLINE);

				additionalInfo = "\\n\\nA valid VXML Server license is required to enable the system.\\n\\n"
						+ "1. If this is the first time that you are seeing this error, please\\n"
						+ "make sure you have a valid license file by going\\n"
						+ "to the Cisco Software registration website at:\\n"
						+ "http://www.cisco.com/go/license.\\n\\n"
						+ "2. Please deploy the license that matches the system's IP via the Cisco\\n"
						+ "Unified Customer Voice Portal Operations Console.\\n\\n"
						+ "3. Restart the VXML Server in order for the license to take effect.\\n\\n";
			} else if (licenseInfo.isInEvaluationMode()) {
				startUpMessage.append(NEWLINE).append(NEWLINE);
				startUpMessage
						.append("This software will run in evaluation mode until the valid license is deployed.");

				// Log to the start-up error log
				if (!"".equals(returnMsg)) {
					StartUpErrorLog.logStartUpError(returnMsg);
				}
				StartUpErrorLog
						.logStartUpError("This software will run in evaluation mode until the valid license is deployed.");
			}

			// Print message to standard output
			System.out.println(startUpMessage);
		}

		// Validate server IP address
		try {
			// A failure here aborts construction, so no limits, counters or admin thread are ever
			// set up.
			verifyIpAddress();
		} catch (LicenseException lex) {
			String errorMsg = lex.getMessage();
			System.out.println(errorMsg);
			throw new LicenseException(errorMsg);
		}

		// Must be set before the two calls below, which derive their limits from it as
		// percentages.
		mMaxPorts = licenseInfo.getNumberOfPorts();

		// Initialize "OnHold" sessions limit
		initializeOnHoldLimits();

		// Initialize feature to raise alerts
		initializeLicenseAlert();

		// Initialize the caller's count
		mCallersNum = 0;

		// Initialize the session object that is used by this manager
		mSessionObject = new LicenseManagerSessionObject();

		// Start the administration thread
		Thread thread = new Thread(this,
				"Cisco Unified CVP VXML Server: License Manager");
		// Started last because run() uses mSocket, which verifyIpAddress opens. It is a daemon so
		// it doesn't keep the JVM alive.
		thread.setDaemon(true);
		thread.start();
	}
	
	private void initializeOnHoldLimits() {
		bLimitOnholdEnable = GlobalConfigLoader.getOnHoldLimitEnable();
		// Integer percentage of licensed ports, truncated, with a floor of 10. Example: 5% of 120
		// ports gives 6, raised to 10, while 25% of 120 gives 30.
		mMaxOnHold = GlobalConfigLoader.getOnHoldPercentage()*mMaxPorts/100;
		if ( mMaxOnHold < 10 ) 
		    mMaxOnHold = 10;

		ServiceabilityManager _svcMgr = SvcMgrUtil.getSvcMgr();
		if ( _svcMgr.willTrace( 8L ) ) {
		    String msg = "initializeOnHoldLimits: " +
			"bLimitOnholdEnable=" + bLimitOnholdEnable +
			"; mMaxOnHold=" + mMaxOnHold; 
		    SvcMgrUtil.trace("TRACE_LOW_LEVEL", msg);
		}
	}
	
	private void initializeLicenseAlert() {
		bPostUsageAlertEnable = GlobalConfigLoader.getLicenseAlertEnable();
		portUsageUpperThreshold = GlobalConfigLoader.getUpperThresholdPercentage()*mMaxPorts/100;
		portUsageLowerThreshold = GlobalConfigLoader.getLowerThresholdPercentage()*mMaxPorts/100;
		licenseAlertGap = GlobalConfigLoader.getAlertGap();
		// The configured gap is in seconds, so 1800 becomes 1800000 ms.
		licenseAlertGap *= 1000L;
		
		// Alerts are off below 30 ports, when the upper threshold is not below the port count, or
		// when upper is not above lower. Example: 100 ports at 90% and 70% give 90 and 70, so
		// alerts stay on.
		if ( mMaxPorts < 30 ||
				(mMaxPorts <= portUsageUpperThreshold ) ||
				(portUsageUpperThreshold <= portUsageLowerThreshold) ) {

			bPostUsageAlertEnable = false;
			System.out.println("Feature to raise alert for port utilization is disabled. MaxPorts:" + mMaxPorts + "; Thresholds:" + portUsageUpperThreshold + "," + portUsageLowerThreshold);
		} else {
			System.out.println("Feature to raise alert for port utilization is enabled. MaxPorts:" + mMaxPorts + "; Thresholds:" + portUsageUpperThreshold + "," + portUsageLowerThreshold);
		}
		

		ServiceabilityManager _svcMgr = SvcMgrUtil.getSvcMgr();
		if ( _svcMgr.willTrace( 8L ) ) {
		    String msg = "initializeLicenseAlert: " +
			"bPostUsageAlertEnable=" + bPostUsageAlertEnable +
			"; portUsageUpperThreshold=" + portUsageUpperThreshold +
			"; portUsageLowerThreshold=" + portUsageLowerThreshold +
			"; licenseAlertGap=" + licenseAlertGap;
		    SvcMgrUtil.trace("TRACE_LOW_LEVEL", msg);
		}
	}
	
	/**
	 * This method runs in its own thread and allows local administration. Each
	 * accepted administration connection is handled in its own daemon thread.
	 * The loop stops once the administration socket fails.
	 */
	public void run() {
		// Any accept failure, including the one caused by destroy() closing the socket, ends the
		// loop. mAdminPortTaken then stays true, so later grants below capacity throw.
		while (mAdminPortTaken == false) {
			try {
				Socket socket = mSocket.accept();
				Thread t = new Thread(new Admin(socket, LOCAL_HOST),
						"Cisco Unified CVP VXML Server: Administration Connector");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				mAdminPortTaken = true;
			}
		}
	}

	/**
	 * Attempt to allow a new connection on the LicenseManager's port. This
	 * method is provided and is synchronized so that only one person can hit
	 * the counter at a time. If there are max ports in use, we check if there
	 * is a need to store a specified number of calls on hold.
	 */
	public synchronized boolean attemptNewConnection(HttpSession aSession) {
		// Binding the shared session object fires its valueBound, which does the counting. The
		// active key increments callers and the on-hold key adds the session to mCallsOnHold. The
		// nested synchronized calls succeed because Java monitors are reentrant.
		Assert.assertTrue("ControllerData must be set in session",
				ControllerData.get(aSession) != null);

		int maxPorts = sInstance.getNumberOfPorts(); // Number of voice ports
		int maxHoldPorts = sInstance.getMaxOnHoldSessions(); // Number of
																// maximum
																// onhold calls

		if (sInstance.getPortsInUse() >= maxPorts) {
			// When full, the session is queued only if it is not already on hold and the on-hold
			// cap is off or not yet reached. Either way the call is refused.
			if (!mCallsOnHold.containsKey(aSession.getId())
					&& (bLimitOnholdEnable==false || (bLimitOnholdEnable&& sInstance.getOnHoldSessions() < maxHoldPorts))) {
				aSession.setAttribute("_ONHOLDCALLERSESSIONOBJECT", mSessionObject);
			}
			return false;
		} else if (sInstance.isAdminPortTaken()) {
			throw new LicenseRuntimeException("Another instance of "
					+ "Cisco Unified CVP VXML Server is running on "
					+ "host: " + sInstance.getLicenseAddress().getHostAddress());
		} else {
			// Removing the on-hold attribute fires valueUnbound, which drops the session from
			// mCallsOnHold.
			if (mCallsOnHold.containsKey(aSession.getId())) {
				aSession.removeAttribute("_ONHOLDCALLERSESSIONOBJECT");
			}
			aSession.setAttribute("_ACTIVECALLERSESESSIONOBJECT", mSessionObject);
			return true;
		}
	}

	/**
	 * Attempt to restore a connection to the LicenseManager's port. Implemented
	 * for restoration support. Puts the call on hold and fails only if the
	 * ports in use exceed the available number of ports.
	 */
	public synchronized boolean restoreConnection(HttpSession aSession) {
		// Unlike attemptNewConnection, this updates mCallsOnHold and the caller count directly
		// instead of binding session attributes.
		Assert.assertTrue("ControllerData must be set in session",
				ControllerData.get(aSession) != null);

		int maxPorts = sInstance.getNumberOfPorts();

		// Refuses only when usage already exceeds the license. With 100 ports and 100 in use the
		// restore succeeds and usage becomes 101.
		if (sInstance.getPortsInUse() > maxPorts) {
			if (!mCallsOnHold.containsKey(aSession.getId())) {
				mCallsOnHold.put(aSession.getId(),ControllerData.get(aSession).getApplicationName());
			}
			return false;
		} else if (sInstance.isAdminPortTaken()) {
			throw new LicenseRuntimeException("Another instance of "
					+ "Cisco Unified CVP VXML Server is running on "
					+ "host: " + sInstance.getLicenseAddress().getHostAddress());
		} else {
			if (mCallsOnHold.containsKey(aSession.getId()))	{
				aSession.removeAttribute("_ONHOLDCALLERSESSIONOBJECT");
			}
			LicenseManager.getInstance().incrementCallers();
			return true;
		}
	}

	private void verifyIpAddress() throws LicenseException {

		// Check that the licensed IP is one of the local host's addresses
		try {
			// The address must belong to this host, otherwise resolution fails and startup stops
			// with "Unable to resolve".
			mLicenseIP = getSystemIp();
			if (mLicenseIP != null) {
				mLicenseAddress = getInetAddress(mLicenseIP);
			} else {
				mLicenseAddress = null;
			}
		} catch (UnknownHostException e) {
			mAdminPortTaken = true;
			throw new LicenseException("Unable to resolve: " + mLicenseIP);
		}

		// Initialize the administration socket
		try {
			InetAddress localAddress = InetAddress.getByAddress(LOCAL_HOST_BYTES);
			// backlog of 1
			mSocket = new ServerSocket(GlobalConfigLoader.administrationPort, 1, localAddress);
		} catch (IOException e) {
			String exceptionStr = ANOTHER_CS_RUNNING_ERROR_PART1
									+ GlobalConfigLoader.administrationPort
									+ ANOTHER_CS_RUNNING_ERROR_PART2;
			mAdminPortTaken = true;
			throw new LicenseException(exceptionStr);
		}
	}

	/**
	 * Return the number of ports in use
	 */
	public synchronized int getPortsInUse() {
		return mCallersNum;
	}

	public synchronized int getUserSessions() {
		return mCallersNum + getOnHoldSessions();
	}

	/**
	 * Get the number of calls currently on hold
	 */
	public synchronized int getOnHoldSessions() {
		return mCallsOnHold.size();
	}
	
	public int getOnHoldSessions(String aAppName) {
		// A null application name counts as no sessions.
		if (aAppName == null) {
			return 0;
		}
		
		int toReturn = 0;
		// Iterating a synchronizedMap view requires holding the map's own lock, otherwise a
		// concurrent put or remove can throw ConcurrentModificationException.
		synchronized(mCallsOnHold) {
			Iterator<String> it = mCallsOnHold.values().iterator();
			while (it.hasNext()) {
				if (aAppName.compareTo(it.next()) == 0) {
					toReturn++;
				}
			}
		}
		return toReturn;
	}

	/**
	 * Returns the live map, not a copy. The session object writes to it, and anyone iterating it
	 * must synchronize on it.
	 */
	public Map<String, String> getOnHoldMap() {
		return mCallsOnHold;
	}

	/**
	 * Determines if the administration port is taken.
	 */
	private boolean isAdminPortTaken() {
		return mAdminPortTaken;
	}

	/**
	 * Returns an <code>InetAddress</code> for the passed ip address if it is
	 * one of the local host's addresses; otherwise an
	 * <code>UnknownHostException</code> is thrown.
	 */
	private InetAddress getInetAddress(String aIP) throws UnknownHostException {
		// Accepts aIP only if it literally equals one of the addresses the local host name
		// resolves to.
		String hostName = InetAddress.getLocalHost().getHostName();
		InetAddress[] names = InetAddress.getAllByName(hostName);
		for (int i = 0; i < names.length; i++) {
			String localhost = names[i].getHostAddress();
			if (localhost.equals(aIP)) {
				return InetAddress.getByName(aIP);
			}
		}
		throw new UnknownHostException();
	}

	/**
	 * Return the licensed <code>InetAddress</code>.
	 */
	private InetAddress getLicenseAddress() {
		return mLicenseAddress;
	}

	/**
	 * 
	 * @return an array of InetAddress for the local host, sorted in a special
	 *         way: a) non-loopback addresses before loopback ones, and b)
	 *         otherwise by their literal IP addresses.
	 */
	private InetAddress[] getHostAddresses() {
		try {
			String hostName = InetAddress.getLocalHost().getHostName();
			InetAddress[] addresses = InetAddress.getAllByName(hostName);
			// Sorting makes the first address deterministic and non-loopback whenever one exists.
			Arrays.sort(addresses, new InetAddressComparator());
			return addresses;
		} catch (UnknownHostException e) {
			throw new LicenseRuntimeException(
					"cannot get IP address(es) from the system!");
		}

	}

	/**
	 * Each call recomputes and overwrites mLicenseIP.
	 */
	public String getLicenseIpFromSystem() {
		// Get the host addresses from the system
		InetAddress[] hostAddresses = getHostAddresses();

		// Always just use the first one
		mLicenseIP = hostAddresses[0].getHostAddress();

		return mLicenseIP;
	}

	public String getSystemIp() {
		// Cached after the first lookup, so later host address changes are not picked up.
		if (mLicenseIP != null) {
			return mLicenseIP;
		}
		return getLicenseIpFromSystem();
	}

	private long now() {
		return System.currentTimeMillis();
	}
	
	private synchronized boolean raiseAlert() {
		boolean bRaised = false;
		ServiceabilityManager _svcMgr = SvcMgrUtil.getSvcMgr();

		long currentTime = now();
		
		if ( SvcMgrUtil.getSvcMgr().willTrace( 8L ) ) {
		    String msg = "raiseAlert: " +
			"currentTime=" + currentTime +
			"; lastRaiseTime=" + lastRaiseTime + 
			"; diff=" + (currentTime-lastRaiseTime);
		    SvcMgrUtil.trace("TRACE_LOW_LEVEL", msg);
		}
		
		// At most one raise per licenseAlertGap. lastRaiseTime starts at 0, so the first check
		// passes.
		if ( (currentTime-lastRaiseTime) > licenseAlertGap ) {
			lastRaiseTime = currentTime;
			
			if (_svcMgr.isAlertEnabled()) {
				_svcMgr.alert(CVPLogMessages.VXML_SERVER_PORT_UTILIZATION_RAISE,
						new Object[] {"High utilization of license ports. Ports in use = " + mCallersNum });
			}
			// Counts as raised even when serviceability alerts are disabled, so alertProcessing
			// still advances its state.
			bRaised = true;
		}
		
		return(bRaised);
	}

	private synchronized void clearAlert() {
		ServiceabilityManager _svcMgr = SvcMgrUtil.getSvcMgr();
		
		if (_svcMgr.isAlertEnabled()) {
			_svcMgr.alert(CVPLogMessages.VXML_SERVER_PORT_UTILIZATION_CLEAR,
					new Object[] {"License port utilization back to normal. Ports in use = " + mCallersNum });
		}
	}
	
	private synchronized void alertProcessing() {
		if (bPostUsageAlertEnable) {
			// Raise above the upper threshold, clear below the lower one. With 90 and 70 the alert
			// raises at 91 callers and clears at 69. A raise held back by the gap leaves the state
			// unraised, so the next change tries again.
			if (bPortUsageAlertRaised == false ) {
				if ( mCallersNum > portUsageUpperThreshold ) {
					bPortUsageAlertRaised = raiseAlert();
				}
			} else {
				if ( mCallersNum < portUsageLowerThreshold ) {
					clearAlert();
					bPortUsageAlertRaised = false;
				}
			}
		}
	}
	
	/**
	 * This method is provided and is synchronized so that only one person can
	 * hit the counter at a time.
	 */
	protected synchronized void modifyCallers(boolean goingUp) {
		if (goingUp) {
			mCallersNum++;
		} else {
			mCallersNum--;
		}

		// Re-evaluated on every change, under the same lock as the counter update.
		alertProcessing();
	}

	protected synchronized void incrementCallers() {
		modifyCallers(true);
	}

	protected synchronized void decrementCallers() {
		modifyCallers(false);
	}

	public int getNumberOfPorts() {
		return mMaxPorts;
	}

	public int getMaxOnHoldSessions() {
		return mMaxOnHold;
	}

	public void destroy() throws IOException {
		// Closing the socket makes the blocked accept() in run() throw, which ends the admin
		// thread.
		mSocket.close();
	}

	/**
	 * A comparator for sorting an array of InetAddress. Loopback addresses
	 * will be sorted last. Only if 2 addresses are of the same type, they are
	 * compared by their literal IP addresses.
	 */
	private static class InetAddressComparator implements
			Comparator<InetAddress>, Serializable {

		/**
		 * Compare o1 and o2
		 * 
		 * @param o1
		 *            an InetAddress object
		 * @param o2
		 *            an InetAddress object
		 * @return a negative value, 0, or a positive value corresponding to o1
		 *         being 'less than', 'equivalent to', or 'greater than' o2
		 * @see Comparator
		 */
		public int compare(InetAddress o1, InetAddress o2) {
			if (o1.isLoopbackAddress() != o2.isLoopbackAddress())
				return o1.isLoopbackAddress() ? 1 : -1;
			return o1.getHostAddress().compareTo( o2.getHostAddress());
		}
		private static final long serialVersionUID = -1330656959887439082L;

	}

}
