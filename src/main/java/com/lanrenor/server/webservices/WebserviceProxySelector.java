package com.lanrenor.server.webservices;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WebserviceProxySelector extends ProxySelector 
{
	ProxySelector defaultSelector = null;
	
	private static WebserviceProxySelector myProxySelector = null;

	private ArrayList<Proxy> proxyList = new ArrayList<Proxy>();
	
	static
	{
		// Captures whatever selector is the JVM default when this class loads; WebservicesElement
		// calls setDefault only after getMyProxySelector has loaded it, so non-HTTP schemes still
		// reach that earlier selector.
		myProxySelector = new WebserviceProxySelector(ProxySelector.getDefault());
	}
	
	private WebserviceProxySelector(ProxySelector defaultSelector)
	{
		// The list starts with NO_PROXY, which stands for a direct connection.
		this.defaultSelector = defaultSelector;
		//add NO_PROXY to proxy list by default
		proxyList.add(Proxy.NO_PROXY);		
	}
	
	public static WebserviceProxySelector getMyProxySelector()
	{
		return myProxySelector;		
	}
	
	//method to add proxy host and port
	//Always simply clear the current proxyList and add the new proxy to the list.
	public void addToProxyList(String proxyAddress, short proxyPort) 
	{
		//remove any existing proxy settings
		proxyList.clear();	
					
		//add new proxy setting
		proxyList.add(new Proxy(Proxy.Type.HTTP,new InetSocketAddress(proxyAddress,proxyPort)));
	}
	
	//method to remove proxy host and port. If list empty after delete
	//add NO_PROXY
	public void removeFromProxyList(String proxyAddress, short proxyPort) 
	{
		Iterator<Proxy> listIterator = proxyList.iterator();
		
		Proxy inputProxy = new Proxy(Proxy.Type.HTTP,new InetSocketAddress(proxyAddress,proxyPort));
		
		while(listIterator.hasNext())
		{			
			Proxy proxy = listIterator.next();
			
			if (proxy.equals(inputProxy))
			{
				// Removing through the iterator avoids ConcurrentModificationException.
				listIterator.remove();
			}
		}
		
		// Keeps the list non-empty so select always offers at least a direct connection.
		if (proxyList.size() == 0)
		{
			proxyList.add(Proxy.NO_PROXY);
		}					
	}
	
	//method to clear the proxy list, and add NO_Proxy
	public void clearProxyList() 
	{
		//add NO_PROXY to proxylist
		proxyList.clear();
		proxyList.add(Proxy.NO_PROXY);
	}	

	/**
	 * For the http and https protocols, return the proxyList.
	 * For other protocols, return the list of the default selector.
	 */
	@Override
	public List<Proxy> select(URI uri) 
	{
		if (uri == null) 
		{
            throw new IllegalArgumentException("URI can't be null.");
        }

		String protocol = uri.getScheme();

        if ("http".equalsIgnoreCase(protocol) ||
				"https".equalsIgnoreCase(protocol))
        {
            // Add proxy
        } 
        else
        {
        	List<Proxy> select = defaultSelector.select(uri);
            return select;
        }

		// The list itself is returned, so a later add or clear changes what a caller still holding
		// it sees.
		return proxyList;
	}

	@Override
	public void connectFailed(URI uri, SocketAddress sa, IOException ioe) 
	{
		// Only checks its arguments; a failed proxy stays in the list and no other route is tried.
		if (uri == null || sa == null || ioe == null)
		{
            throw new IllegalArgumentException("Arguments can't be null.");
        }
	}

}
