/*
 * Runs a TLS echo server for the tests on a free port, using the test server key from TestCerts.
 * The constructor loads the PKCS12 key, binds, and starts the object as a daemon thread. run
 * accepts connections without end and gives each its own thread, which records the session id and
 * then echoes bytes until the client closes.
 */
package com.pelvaro.sdk.security.ssl;

import com.pelvaro.sdk.security.TestCerts;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyStore;
import java.util.Vector;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

/**
 * A TLS server on a loopback port with the test server certificate, echoing
 * what it reads. Records the id of each connection's session.
 */
class TlsServer extends Thread {

	final SSLServerSocket server;
	final Vector sessionIds = new Vector();

	TlsServer(String[] protocols) throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(new FileInputStream(TestCerts.file("server.p12")), "test".toCharArray());
		KeyManagerFactory managers = KeyManagerFactory.getInstance("SunX509");
		managers.init(keys, "test".toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(managers.getKeyManagers(), null, null);
		// Port 0 lets the system pick a free port, which port() reads back.
		server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0);
		if (protocols != null)
			server.setEnabledProtocols(protocols);
		// As a daemon, the accept loop never keeps the test JVM alive.
		setDaemon(true);
		start();
	}

	int port() {
		return server.getLocalPort();
	}

	public void run() {
		try {
			while (true) {
				final SSLSocket socket = (SSLSocket) server.accept();
				new Thread() {
					public void run() {
						try {
							// getSession completes the handshake first. The id is stored as an
							// unsigned BigInteger so that ids compare by value rather than by
							// array identity. Vector is synchronized, which matters because
							// several connection threads may add ids at once.
							sessionIds.addElement(new BigInteger(1, socket.getSession().getId()));
							InputStream in = socket.getInputStream();
							OutputStream out = socket.getOutputStream();
							byte[] buffer = new byte[1024];
							for (int count; (count = in.read(buffer)) > 0;)
								out.write(buffer, 0, count);
							socket.close();
						} catch (Exception ex) {
							// the client went away
						}
					}
				}.start();
			}
		} catch (Exception ex) {
			// the server socket is closed
		}
	}
}
