/*
 * Stands in for java.net.Socket by wrapping a separately created plain socket. Address, port and
 * option methods forward to that wrapped socket, while reads and writes go through the
 * SslInputStream and SslOutputStream held in fields. The public constructors open the plain
 * socket, wrap its raw streams directly and leave the engine null. The factory constructor instead
 * builds an engine over the socket's streams, wraps the engine's streams and makes two engine
 * calls before returning. close shuts the engine, when present, before the wrapped socket.
 */
package com.pelvaro.sdk.security.ssl;

import com.certicom.c.c.e;
import com.certicom.c.j;
import com.pelvaro.sdk.security.exceptions.SslCryptographyException;
import com.pelvaro.sdk.security.exceptions.SslException;
import com.pelvaro.sdk.security.exceptions.SslNetworkException;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.security.NoSuchAlgorithmException;

/**
 * This class represents a replacement for <code>java.net.Socket</code>.
 */
public class SslSocket extends java.net.Socket implements com.pelvaro.sdk.security.Socket
{
	/**
	 * This is the connection every forwarding method acts on. The superclass's own socket state is
	 * never connected by these constructors.
	 */
	protected java.net.Socket socket = null;

	protected SslInputStream sslInput = null;
	protected SslOutputStream sslOutput = null;

    /**
     * Stays null unless the factory constructor ran, which is why close checks it before use.
     */
    private e sslEngine = null;
    
	protected SslSocket()
	{
		super();
	}

	public SslSocket(String host, int port) throws java.net.UnknownHostException, IOException
	{
		socket = new java.net.Socket(host, port);

		sslInput = new SslInputStream(socket.getInputStream());
		sslOutput = new SslOutputStream(socket.getOutputStream());
	}

	public SslSocket(InetAddress address, int port) throws IOException
	{
		socket = new java.net.Socket(address, port);

		sslInput = new SslInputStream(socket.getInputStream());
		sslOutput = new SslOutputStream(socket.getOutputStream());
	}

	public SslSocket(String host, int port, InetAddress localAddr, int localPort) throws IOException
	{
		socket = new java.net.Socket(host, port, localAddr, localPort);

		sslInput = new SslInputStream(socket.getInputStream());
		sslOutput = new SslOutputStream(socket.getOutputStream());
	}

	public SslSocket(InetAddress address, int port, InetAddress localAddr, int localPort) throws IOException
	{
		socket = new java.net.Socket(address, port,	localAddr, localPort);

		sslInput = new SslInputStream(socket.getInputStream());
		sslOutput = new SslOutputStream(socket.getOutputStream());
	}

	public SslSocket(String host, int port, boolean stream) throws IOException
	{
		socket = new java.net.Socket(host, port, stream);

		sslInput = new SslInputStream(socket.getInputStream());
		sslOutput = new SslOutputStream(socket.getOutputStream());
	}

	public SslSocket(InetAddress address, int port, boolean stream) throws IOException
	{
		socket = new java.net.Socket(address, port, stream);

		sslInput = new SslInputStream(socket.getInputStream());
		sslOutput = new SslOutputStream(socket.getOutputStream());
	}

	public InetAddress getInetAddress()
	{
		return socket.getInetAddress();
	}

	public InetAddress getLocalAddress()
	{
		return socket.getLocalAddress();
	}

	public int getPort()
	{
		return socket.getPort();
	}

	public int getLocalPort()
	{
		return socket.getLocalPort();
	}

	public InputStream getInputStream() throws java.io.IOException
	{
		return sslInput;
	}

	public OutputStream getOutputStream() throws java.io.IOException
	{
		return sslOutput;
	}

	public void setTcpNoDelay(boolean on) throws SocketException
	{
		socket.setTcpNoDelay(on);
	}

	public boolean getTcpNoDelay() throws SocketException
	{
		return socket.getTcpNoDelay();
	}

	public void setSoLinger(boolean on, int seconds) throws SocketException
	{
		socket.setSoLinger(on, seconds);
	}

	public int getSoLinger() throws java.net.SocketException
	{
		return socket.getSoLinger();
	}

 	public synchronized void setSoTimeout(int timeout) throws SocketException
	{
		socket.setSoTimeout(timeout);
	}

	public synchronized int getSoTimeout() throws SocketException
	{
		return socket.getSoTimeout();
	}

	public synchronized void close() throws IOException
	{
        // The finally block closes the wrapped socket even when the engine call throws, and that
        // exception still propagates afterward.
        try
        {
            // Close SSL engine.
            if (sslEngine != null)
                sslEngine.h();
        } finally {

    		// Close underlying socket.
            socket.close();
        }
	}

	public String toString()
	{
		return socket.toString();
	}

	public void clearSessionDatabase()
	{
		// Tests the type of the wrapped socket, not of the engine, before calling into the engine.
		if(socket instanceof com.pelvaro.sdk.security.Socket)
			sslEngine.d().f();
	}

	public int getFramingOverhead()
	{
		// 5 bytes fixed framing overhead plus cipher and MAC specific overhead
		int hmac = 16;
		int cipher = 0;
		String[] csuites = sslEngine.q();
		// Each overhead is set if any offered suite name contains the substring, so a single 3DES
		// suite anywhere in the list sets 8. A suite containing both 3DES and SHA gives 5+8+20=33,
		// and a list with neither gives 5+0+16=21.
		for(int i=0; i<csuites.length; i++)
		{
			if(csuites[i].indexOf("3DES") >= 0)
				cipher = 8;
				
			if(csuites[i].indexOf("SHA") >= 0)
				hmac = 20;
		}
		return 5 + cipher + hmac;
	}
	
	public SslParameters getSslParameters()
	{
		return new SslParameters(sslEngine);
	}
	
	
    public SslSocket(Socket sock, j factory, String[] ciphersuites) throws IOException
	{
		this.socket = sock;

		// Failures are rethrown with the cause attached. NoSuchAlgorithmException becomes a
		// cryptography error with code 0, IOException a network error with code 2, and anything
		// else, including runtime exceptions and errors, a generic error with code 0.
		try
		{
			// The engine name is the remote host address, a colon, then the remote port.
			String name = socket.getInetAddress().getHostAddress() + ":" + socket.getPort();
			
			// Output is buffered before it is handed to the engine, while input is passed
			// unwrapped.
			sslEngine = factory.a(
				socket.getInputStream(),
				new BufferedOutputStream(socket.getOutputStream()),
				name);
				
			// Application data flows through the engine's streams, not the socket's raw ones.
			sslInput = new SslInputStream(sslEngine.c());
			sslOutput = new SslOutputStream(sslEngine.b());

			// Suites are passed to the engine before e() is called, and both calls run only after
			// the wrapping streams exist.
			sslEngine.a(ciphersuites);
			sslEngine.e();
		}
		catch(NoSuchAlgorithmException ex)
		{
			SslException sslex = new SslCryptographyException(0);
			sslex.setWrappedException(ex);
			throw sslex;
		}
		catch(IOException ex)
		{
			SslException sslex = new SslNetworkException(2);
			sslex.setWrappedException(ex);
			throw sslex;
		}
		catch(Throwable ex)
		{
			SslException sslex = new SslException(0);
			sslex.setWrappedException(ex);
			throw sslex;
		}
	}
}
