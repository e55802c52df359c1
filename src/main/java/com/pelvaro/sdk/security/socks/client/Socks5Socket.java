package com.pelvaro.sdk.security.socks.client;

import com.pelvaro.sdk.security.exceptions.Socks5Exception;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;

/**
 * A socket to a target host through a SOCKS5 proxy (RFC 1928), without
 * authentication. Once the proxy has connected, streams and socket calls
 * go to the socket to the proxy.
 */
public class Socks5Socket extends java.net.Socket implements com.pelvaro.sdk.security.Socket
{
	private static final int VERSION = 5;
	private static final int NO_AUTHENTICATION = 0;
	private static final int CONNECT = 1;
	private static final int DOMAIN_NAME = 3;

	/**
	 * The connected socket to the proxy. Every overridden method below forwards to it.
	 */
	protected java.net.Socket socket;

	/**
	 * Connects to the proxy, and through it to the target.
	 * @param proxyHost the proxy's host
	 * @param proxyPort the proxy's port
	 * @param targetHost the target's host name
	 * @param targetPort the target's port
	 * @exception IOException on a network error
	 * @exception Socks5Exception if the proxy refuses
	 */
	public Socks5Socket(String proxyHost, int proxyPort, String targetHost, int targetPort) throws IOException, Socks5Exception
	{
		// Opens the TCP connection to the proxy first. The SOCKS5 exchange then runs in the other
		// constructor.
		this(new java.net.Socket(proxyHost, proxyPort), targetHost, targetPort);
	}

	/**
	 * Connects to the target through a socket already connected to the proxy.
	 * @param original the socket to the proxy
	 * @param targetHost the target's host name
	 * @param targetPort the target's port
	 * @exception IOException on a network error
	 * @exception Socks5Exception if the proxy refuses
	 */
	public Socks5Socket(java.net.Socket original, String targetHost, int targetPort) throws IOException, Socks5Exception
	{
		socket = original;
		OutputStream out = socket.getOutputStream();
		DataInputStream in = new DataInputStream(socket.getInputStream());

		// Greeting: version 5, one method offered, and that method is "no authentication".
		out.write(new byte[] { VERSION, 1, NO_AUTHENTICATION });
		out.flush();
		byte[] reply = new byte[2];
		in.readFully(reply);
		// A proxy that accepts none of the offered methods answers 0xFF, which also ends here.
		if (reply[0] != VERSION || reply[1] != NO_AUTHENTICATION)
			throw new Socks5Exception("proxy refuses connections without authentication");

		// Sent as a domain name, so the proxy resolves the host itself.
		byte[] host = targetHost.getBytes("US-ASCII");
		// The 7 extra bytes are version, command, reserved, address type, length byte and two port
		// bytes. For example, "localhost" gives a 16-byte request.
		byte[] request = new byte[7 + host.length];
		request[0] = VERSION;
		request[1] = CONNECT;
		// request[2] is the reserved byte and stays 0.
		request[3] = DOMAIN_NAME;
		request[4] = (byte) host.length;
		System.arraycopy(host, 0, request, 5, host.length);
		// The port is sent high byte first: 443 becomes 0x01, 0xBB.
		request[5 + host.length] = (byte) (targetPort >> 8);
		request[6 + host.length] = (byte) targetPort;
		out.write(request);
		out.flush();

		// version, reply, reserved, address type, then the bound address and port
		byte[] answer = new byte[4];
		in.readFully(answer);
		// 0 means succeeded. Any other value is the proxy's error code, such as 5 for connection
		// refused.
		if (answer[1] != 0)
			throw new Socks5Exception("proxy answers CONNECT to " + targetHost + ":" + targetPort + " with " + answer[1]);
		// Address type 1 is IPv4 with 4 bytes and 4 is IPv6 with 16 bytes. Otherwise a length byte
		// comes before a domain name.
		int addressLength = answer[3] == 1 ? 4 : answer[3] == 4 ? 16 : in.readUnsignedByte();
		// Also consumes the 2 port bytes and discards them, so the next read starts at the
		// target's own data.
		in.readFully(new byte[addressLength + 2]);
	}

	public InetAddress getInetAddress()
	{
		return socket.getInetAddress();
	}

	public int getPort()
	{
		return socket.getPort();
	}

	public InputStream getInputStream() throws IOException
	{
		return socket.getInputStream();
	}

	public OutputStream getOutputStream() throws IOException
	{
		return socket.getOutputStream();
	}

	public synchronized void close() throws IOException
	{
		socket.close();
	}

	public String toString()
	{
		return socket.toString();
	}
}
