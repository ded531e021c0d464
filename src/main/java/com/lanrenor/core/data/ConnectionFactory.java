package com.lanrenor.core.data;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * Opens the client sockets used to fetch documents from other servers.
 */
public class ConnectionFactory {

	/**
	 * Opens a socket connected to a server, waiting at most the given time for the
	 * connection.
	 *
	 * @param host The host name or address of the server.
	 * @param port The port of the server.
	 * @param connectTimeout The longest time to wait for the connection, in
	 * milliseconds (0 waits without limit).
	 * @return The connected socket.
	 * @throws SocketException If the connection is not made in the time allowed.
	 * @throws IOException If the connection cannot be made.
	 */
	public static Socket getSocket (String host, int port, int connectTimeout) throws IOException {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(host, port), connectTimeout);
		} catch (SocketTimeoutException e) {
			socket.close();
			SocketException se = new SocketException("Could not connect to " + host + ":" + port
					+ " within " + connectTimeout + " ms");
			se.initCause(e);
			throw se;
		} catch (IOException e) {
			socket.close();
			throw e;
		}
		return socket;
	}
}
