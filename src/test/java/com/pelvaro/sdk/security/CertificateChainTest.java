/*
 * Builds chains from named test certificates and checks what CertificateChain puts in them, which
 * exception each kind of failure raises, and how revocation checking calls an SslRevocationLookup
 * in modes 1, 2 and 3. The Lookup stub serves preset CRLs, records each call's location argument
 * and can be made to throw.
 */
package com.pelvaro.sdk.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.certicom.b.a.a.a.v;
import com.pelvaro.certicom.certificate.Certificate;
import com.pelvaro.sdk.security.certificate.X509CRL;
import com.pelvaro.sdk.security.certificate.X509Certificate;
import com.pelvaro.sdk.security.exceptions.SslCertificateExpiredException;
import com.pelvaro.sdk.security.exceptions.SslCertificateLoaderException;
import com.pelvaro.sdk.security.exceptions.SslCertificateNotTrustedException;
import com.pelvaro.sdk.security.exceptions.SslCertificateRevokedException;
import com.pelvaro.sdk.security.exceptions.SslCertificateUsageException;
import com.pelvaro.sdk.security.exceptions.SslInvalidCRLException;
import com.pelvaro.sdk.security.exceptions.SslNoCRLException;
import com.pelvaro.sdk.security.ssl.SslRevocationLookup;

import java.util.Vector;

import org.junit.Test;

public class CertificateChainTest {

	/** Hands out the CRLs it is given and records what it is asked. */
	public static class Lookup implements SslRevocationLookup {
		/**
		 * Returned for every CA whose subject is not CN=Test Root.
		 */
		public X509CRL interCrl;
		X509CRL rootCrl;
		SslCertificateLoaderException failure;
		/**
		 * One element per getCRL call, holding the locations array exactly as passed, null
		 * included.
		 */
		Vector locations = new Vector();
		boolean removed;

		public Lookup(X509CRL interCrl, X509CRL rootCrl) {
			this.interCrl = interCrl;
			this.rootCrl = rootCrl;
		}

		public X509CRL getCRL(X509Certificate ca, String[] locations) throws SslCertificateLoaderException {
			// Recorded before a possible throw, so calls that fail are still counted.
			this.locations.addElement(locations);
			if (failure != null)
				throw failure;
			return ca.getSubjectDN().getName().equals("CN=Test Root") ? rootCrl : interCrl;
		}

		public void removeCRL(X509Certificate ca) {
			removed = true;
		}
	}

	/**
	 * A fresh stub per test, since the recorded locations and the removed flag accumulate.
	 */
	static Lookup lookup() throws Exception {
		return new Lookup(TestCerts.crl("inter"), TestCerts.crl("root"));
	}

	/**
	 * The server certificate is both the chain's start and the only element of the first array;
	 * the intermediates form the candidate pool. Revocation settings are applied before build so
	 * they take effect during it.
	 */
	private static CertificateChain build(String server, String[] intermediates, Lookup lookup, int mode) throws Exception {
		Certificate[] certs = new Certificate[intermediates.length];
		for (int k = 0; k < certs.length; k++)
			certs[k] = TestCerts.cert(intermediates[k]);
		v first = TestCerts.cert(server);
		CertificateChain chain = new CertificateChain(first);
		chain.setRevocationChecking(lookup, mode);
		chain.build(new Certificate[] { first }, certs);
		return chain;
	}

	/**
	 * Compares the exact class, so a subclass of the expected exception fails too; fail throws an
	 * AssertionError, which catch (Exception) does not catch, so a chain that builds still fails
	 * the test.
	 */
	private static void assertFails(Class expected, String server, String[] intermediates, Lookup lookup, int mode) throws Exception {
		try {
			build(server, intermediates, lookup, mode);
			fail("expected " + expected.getName());
		} catch (Exception ex) {
			assertEquals(ex.toString(), expected, ex.getClass());
		}
	}

	@Test
	public void buildsAndValidatesTheChain() throws Exception {
		// A null lookup with mode 0 builds without revocation checks, and the chain must come back
		// as server, inter, root in that order.
		CertificateChain chain = build("server", new String[] { "inter", "root" }, null, 0);
		assertEquals(3, chain.getCertificates().size());
		assertEquals(TestCerts.cert("server"), chain.getAt(0));
		assertEquals(TestCerts.cert("inter"), chain.getAt(1));
		assertEquals(TestCerts.cert("root"), chain.getLast());
	}

	@Test
	public void rejectsUntrustedExpiredAndMisusedCertificates() throws Exception {
		assertFails(SslCertificateNotTrustedException.class, "server", new String[] { "other" }, null, 0);
		assertFails(SslCertificateExpiredException.class, "server", new String[] { "inter-expired", "root" }, null, 0);
		assertFails(SslCertificateUsageException.class, "server-noauth", new String[] { "inter", "root" }, null, 0);
	}

	@Test
	public void skipsAFailedCandidateIssuer() throws Exception {
		// inter-expired is offered first, so the build must move on to inter instead of failing
		// with the expiry error.
		CertificateChain chain = build("server", new String[] { "inter-expired", "inter", "root" }, null, 0);
		assertEquals(3, chain.getCertificates().size());
		assertEquals(TestCerts.cert("inter"), chain.getAt(1));
	}

	@Test
	public void checksRevocation() throws Exception {
		Lookup lookup = lookup();
		assertFails(SslCertificateRevokedException.class, "server-revoked", new String[] { "inter", "root" }, lookup, 3);
		CertificateChain chain = build("server", new String[] { "inter", "root" }, lookup, 3);
		// The CRLs come back in chain order: inter's CRL at index 0, the root's at 1.
		assertSame(lookup.interCrl, chain.getCrls()[0]);
		assertSame(lookup.rootCrl, chain.getCrls()[1]);
	}

	@Test
	public void rejectsMissingOutdatedAndUnloadableCrls() throws Exception {
		String[] intermediates = { "inter", "root" };
		// A lookup that returns null for every CA must give SslNoCRLException.
		assertFails(SslNoCRLException.class, "server", intermediates, new Lookup(null, null), 3);
		assertFails(SslInvalidCRLException.class, "server", intermediates, new Lookup(TestCerts.crl("inter-old"), null), 3);
		Lookup failing = lookup();
		failing.failure = new SslCertificateLoaderException("broken CRL");
		// A loader failure must surface as SslInvalidCRLException, and the broken CRL must be
		// dropped through removeCRL.
		assertFails(SslInvalidCRLException.class, "server", intermediates, failing, 3);
		assertTrue(failing.removed);
	}

	@Test
	public void handsTheLookupTheDistributionPointsInMode2Only() throws Exception {
		Lookup lookup = lookup();
		build("server", new String[] { "inter", "root" }, lookup, 2);
		// In mode 2 the first call, for inter's CRL, receives that certificate's single
		// distribution point; in mode 1 the same call gets null.
		assertArrayEquals(new String[] { "http://localhost/inter.crl" }, (String[]) lookup.locations.firstElement());
		lookup = lookup();
		build("server", new String[] { "inter", "root" }, lookup, 1);
		assertNull(lookup.locations.firstElement());
	}
}
