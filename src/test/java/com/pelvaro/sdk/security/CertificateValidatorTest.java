/*
 * Checks checkCommonName against an exact, a wildcard and a prefix certificate; assertRejects
 * passes only on SslCommonNameException.
 */
package com.pelvaro.sdk.security;

import static org.junit.Assert.fail;

import com.pelvaro.sdk.security.exceptions.SslCommonNameException;

import org.junit.Test;

public class CertificateValidatorTest {

	private static void assertRejects(String cert, String host) throws Exception {
		try {
			new CertificateValidator(TestCerts.cert(cert), 0).checkCommonName(host);
			// fail throws an AssertionError, which the catch below does not take.
			fail(host + " accepted for " + cert);
		} catch (SslCommonNameException expected) {
		}
	}

	@Test
	public void checksTheHostNameAgainstTheCommonName() throws Exception {
		// A mixed-case host is accepted, so the match ignores case.
		new CertificateValidator(TestCerts.cert("server"), 0).checkCommonName("LocalHost");
		assertRejects("server", "example.com");
		new CertificateValidator(TestCerts.cert("wildcard"), 0).checkCommonName("mail.example.com");
		assertRejects("wildcard", "mail.example.org");
		new CertificateValidator(TestCerts.cert("prefix"), 0).checkCommonName("www.example.com");
		assertRejects("prefix", "mail.example.com");
	}
}
