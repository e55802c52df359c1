/*
 * Checks that a connection to a TlsServer limited to TLSv1 reports its protocol version as
 * SslProtocolVersion.TLSV10.
 */
package com.pelvaro.sdk.security.ssl;

import static org.junit.Assert.assertSame;

import com.certicom.c.j;
import com.pelvaro.certicom.certificate.Certificate;
import com.pelvaro.sdk.security.TestCerts;

import java.security.Security;

import org.junit.Test;

/** Runs in a JVM of its own (see the pom): TLS 1.0 is enabled for it. */
public class SslProtocolVersionTest {

	static {
		// Emptying this list when the class loads, before the test makes any TLS context, lets
		// TLSv1 be negotiated, since recent JDKs disable it there by default.
		Security.setProperty("jdk.tls.disabledAlgorithms", "");
	}

	@Test
	public void namesTls10() throws Exception {
		TlsServer server = new TlsServer(new String[] { "TLSv1" });
		// A CBC suite is offered because the GCM suites need TLS 1.2.
		SslSocket socket = new SslSocket(new SslSocket("localhost", server.port()),
			new j(new Certificate[] { TestCerts.cert("root") }, null, 0),
			new String[] { "TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA" });
		assertSame(SslProtocolVersion.TLSV10, socket.getSslParameters().getProtocolVersion());
		socket.close();
	}
}
