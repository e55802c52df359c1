/*
 * Starts an external SOCKS5 proxy process on a loopback port, plus a server that echoes four bytes
 * per connection. It then checks that Socks5SocketFactory sockets reach the echo server through
 * the proxy and raise Socks5Exception when the target port is closed.
 */
package com.pelvaro.sdk.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.pelvaro.sdk.security.exceptions.Socks5Exception;

import java.io.DataInputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class Socks5SocketFactoryTest {

	static Process proxy;
	static int proxyPort;
	static ServerSocket echo;

	@BeforeClass
	public static void start() throws Exception {
		// freePort returns a port that was unbound a moment earlier, so the proxy can be told
		// where to listen.
		proxyPort = freePort();
		proxy = new ProcessBuilder("microsocks", "-i", "127.0.0.1", "-p", String.valueOf(proxyPort)).inheritIO().start();
		// Tries up to 51 connections, 100 ms apart, until the proxy accepts; the last failure is
		// rethrown.
		for (int tries = 0; ; tries++) {
			try {
				new Socket("127.0.0.1", proxyPort).close();
				break;
			} catch (java.io.IOException ex) {
				if (tries == 50)
					throw ex;
				Thread.sleep(100);
			}
		}
		echo = new ServerSocket(0);
		Thread server = new Thread() {
			public void run() {
				try {
					// Each connection reads exactly four bytes, echoes them and closes; the loop
					// ends when accept throws after stop closes the server socket.
					while (true) {
						Socket socket = echo.accept();
						byte[] buffer = new byte[4];
						new DataInputStream(socket.getInputStream()).readFully(buffer);
						socket.getOutputStream().write(buffer);
						socket.close();
					}
				} catch (Exception ex) {
					// the server socket is closed
				}
			}
		};
		// Daemon, so the blocked accept never keeps the test JVM running.
		server.setDaemon(true);
		server.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		proxy.destroy();
		echo.close();
	}

	private static int freePort() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		return socket.getLocalPort();
	}

	private static void assertEchoes(Socket socket) throws Exception {
		// Four bytes, matching the four the echo server reads before answering.
		socket.getOutputStream().write("ping".getBytes());
		byte[] answer = new byte[4];
		new DataInputStream(socket.getInputStream()).readFully(answer);
		assertEquals("ping", new String(answer));
		socket.close();
	}

	@Test
	public void reachesTheTargetThroughTheProxy() throws Exception {
		// Covers both factory overloads: one given the proxy's host and port, one given a socket
		// already connected to the proxy.
		assertEchoes(Socks5SocketFactory.createSocket("127.0.0.1", proxyPort, "localhost", echo.getLocalPort()));
		assertEchoes(Socks5SocketFactory.createSocket(new Socket("127.0.0.1", proxyPort), "localhost", echo.getLocalPort()));
	}

	@Test
	public void failsWhenTheProxyCannotConnect() throws Exception {
		try {
			// Nothing listens on a freshly freed port, so the proxy's CONNECT reply is expected to
			// be an error.
			Socks5SocketFactory.createSocket("127.0.0.1", proxyPort, "localhost", freePort());
			fail("connected to a closed port");
		} catch (Socks5Exception expected) {
		}
	}
}
