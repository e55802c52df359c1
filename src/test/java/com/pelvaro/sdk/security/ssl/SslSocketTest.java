/*
 * Tests SslSocket against the echoing TlsServer. One server and the trusted root are set up once
 * for the whole class, and each test opens its own connections through connect with a j factory
 * built from those roots. The tests cover an echo round trip and the closed state, the parameters
 * exposed after chain validation with CRLs, the failures on an untrusted root or an unknown suite,
 * and session resumption and the clearing of the session database.
 */
package com.pelvaro.sdk.security.ssl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.certicom.c.j;
import com.pelvaro.certicom.certificate.Certificate;
import com.pelvaro.sdk.security.CertificateChainTest;
import com.pelvaro.sdk.security.TestCerts;
import com.pelvaro.sdk.security.exceptions.SslCertificateNotTrustedException;
import com.pelvaro.sdk.security.exceptions.SslCryptographyException;
import com.pelvaro.sdk.security.exceptions.SslException;

import java.io.DataInputStream;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class SslSocketTest {

	/**
	 * The single suite most tests offer; exposesTheConnectionsParameters expects it to be the one
	 * negotiated.
	 */
	static final String[] SUITES = { "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256" };

	static TlsServer server;
	static Certificate[] roots;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new TlsServer(null);
		roots = new Certificate[] { TestCerts.cert("root") };
	}

	/**
	 * Wraps a socket to the server's port in a second SslSocket built with the factory and the
	 * suites.
	 */
	static SslSocket connect(j factory, String[] suites) throws Exception {
		return new SslSocket(new SslSocket("localhost", server.port()), factory, suites);
	}

	/**
	 * readFully waits for all five bytes even if the echo arrives in pieces, and fails with an
	 * EOFException if the server stops early.
	 */
	static void assertEchoes(SslSocket socket) throws Exception {
		socket.getOutputStream().write("hello".getBytes());
		byte[] answer = new byte[5];
		new DataInputStream(socket.getInputStream()).readFully(answer);
		assertEquals("hello", new String(answer));
	}

	@Test
	public void connectsEchoesAndCloses() throws Exception {
		SslSocket socket = connect(new j(roots, null, 0), SUITES);
		assertEchoes(socket);
		socket.close();
		assertFalse(socket.getSslParameters().isConnected());
	}

	@Test
	public void exposesTheConnectionsParameters() throws Exception {
		// The lookup serves the intermediate and root CRLs, and 3 is handed on as the revocation
		// mode, so the parameters can report which CRLs were checked.
		CertificateChainTest.Lookup lookup = new CertificateChainTest.Lookup(TestCerts.crl("inter"), TestCerts.crl("root"));
		SslSocket socket = connect(new j(roots, lookup, 3), SUITES);
		SslParameters parameters = socket.getSslParameters();
		assertTrue(parameters.isConnected());
		assertEquals("localhost", parameters.getCommonname());
		// The validated chain holds three certificates, with the trusted root last at index 2.
		assertEquals(3, parameters.getCertificateChain().length);
		assertEquals(TestCerts.cert("root"), parameters.getCertificateChain()[2]);
		assertEquals(SUITES[0], parameters.getCiphersuite());
		assertNull(parameters.getProtocolVersion());
		// Entry 0 of the checked CRLs belongs to the first certificate of the chain; assertSame
		// requires the very object the lookup holds, not an equal copy.
		assertSame(lookup.interCrl, parameters.getCrlsChecked()[0]);
		socket.close();
	}

	@Test
	public void failsOnAnUntrustedRootAndAnUnknownSuite() throws Exception {
		try {
			connect(new j(new Certificate[] { TestCerts.cert("other") }, null, 0), SUITES);
			fail("untrusted root accepted");
		} catch (SslException ex) {
			// The trust failure may arrive wrapped, so the cause chain is walked until an
			// SslCertificateNotTrustedException is found or the chain ends.
			Throwable cause = ex;
			while (cause != null && !(cause instanceof SslCertificateNotTrustedException))
				cause = cause.getCause();
			assertTrue(ex.toString(), cause != null);
		}
		try {
			// An unknown suite name must surface as SslCryptographyException; any other exception
			// fails the test.
			connect(new j(roots, null, 0), new String[] { "TLS_NO_SUCH_SUITE" });
			fail("unknown suite accepted");
		} catch (SslCryptographyException expected) {
		}
	}

	@Test
	public void estimatesFramingAndClearsTheSessionDatabase() throws Exception {
		j factory = new j(roots, null, 0);
		String[] suites = { "TLS_RSA_WITH_3DES_EDE_CBC_SHA", SUITES[0] };
		SslSocket first = connect(factory, suites);
		assertEquals(33, first.getFramingOverhead());
		assertEchoes(first);
		// A second connection from the same factory shares its session cache, so it is expected to
		// resume the first session.
		SslSocket resumed = connect(factory, suites);
		assertEchoes(resumed);
		// Clearing invalidates the cached sessions, so the next connection must make a full
		// handshake with a new session id.
		resumed.clearSessionDatabase();
		SslSocket full = connect(factory, suites);
		assertEchoes(full);
		// Each echo is awaited before the next connection, and the server records an id before it
		// echoes, so ids 0, 1 and 2 belong to the first, resumed and full connections in that
		// order.
		assertEquals(server.sessionIds.elementAt(0), server.sessionIds.elementAt(1));
		assertNotEquals(server.sessionIds.elementAt(1), server.sessionIds.elementAt(2));
		// A resumed connection still reports the three-certificate chain.
		assertEquals(3, resumed.getSslParameters().getCertificateChain().length);
		first.close();
		resumed.close();
		full.close();
	}
}
