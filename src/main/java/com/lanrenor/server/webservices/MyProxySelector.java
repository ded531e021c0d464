package com.lanrenor.server.webservices;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * MyProxySelector is a ProxySelector implementation that routes HTTP and
 * HTTPS connections through a configurable list of HTTP proxies.
 *
 */
public class MyProxySelector extends ProxySelector {
	
	ProxySelector defsel = null;
	private static MyProxySelector myProxySelector = null;
	
	static{
		// Captures the default selector in place when this class loads; a default installed later
		// is not seen here.
		myProxySelector = new MyProxySelector( ProxySelector.getDefault() );
	}

	private ArrayList<Proxy> proxyList;
	
	// A private Constructor prevents any other class from instantiating. 	
	private MyProxySelector( ProxySelector def ) {
		proxyList = new ArrayList<Proxy>();
		defsel = def;
	}
	
	public static MyProxySelector getMyProxySelector() {
		return myProxySelector;
	}
	
	/*
	 * A Proxy consists of proxy address and port. An InetSocketAddress 
	 * wraps the address and port number, and the Proxy type is Type.HTTP.
	 * 
	 * Adds Proxy object to the proxy list
	 */

	public void addToProxyList(String proxyAddress, short proxyPort){
		// A port above 32767 cannot be passed as a short: 40000 arrives as -25536, which
		// InetSocketAddress rejects.
		proxyList.add(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyAddress, proxyPort)));
	}
	
	/*
	 * Searches the list of Proxy objects for the one matching the proxyAddress 
	 * and proxyPort passed in, and remove it from the list.   
	 */

	public void removeFromProxyList(String proxyAddress, short proxyPort) {
		
		Iterator<Proxy> listIterator = proxyList.iterator();
		Proxy inputProxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyAddress, proxyPort));
		
		// Scanning continues after a match, so every duplicate of the same address and port is
		// removed.
		while (listIterator.hasNext()) {
			Proxy proxy = (Proxy) listIterator.next();
			if (proxy.equals(inputProxy))
				listIterator.remove();
		}
	}
	/*
	 * Removes all Proxy objects from the list.
	 */
	public void clearProxyList() {
		proxyList.clear();
	}
	
	/*
	 * select() is used by URLConnection objects to determine if they should 
	 * use a proxy to connect to their destination.
	 * 
	 * Here the criteria used for choosing or not the proxies list is based on 
	 * destination protocol.
	 * We will use proxy only when protocol is HTTP or HTTPS
	 */
	@Override
	public List<Proxy> select(URI uri) {

		if (uri == null) {
			throw new IllegalArgumentException("URI can't be null.");
		}

		String protocol = uri.getScheme();
		// The scheme match ignores case. The live list is returned, so later adds and removes show
		// through, and it is empty until a proxy is added.
		if ("http".equalsIgnoreCase(protocol) || "https".equalsIgnoreCase(protocol))
			return proxyList;

		// No proxies for any other protocol.
		return Collections.singletonList(Proxy.NO_PROXY);
	}

	/**
	 * This method is called to indicate that a proxy could not be connected to.
	 */

	@Override
	public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
		
		// This only checks the arguments; a proxy that failed stays in the list.
		if (uri == null || sa == null || ioe == null) {
			throw new IllegalArgumentException("Arguments can't be null.");
		}
	}

}
