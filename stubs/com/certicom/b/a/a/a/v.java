package com.certicom.b.a.a.a;

import com.certicom.b.a.b;
import com.pelvaro.certicom.certificate.CertificateException;
import com.pelvaro.certicom.certificate.CertificateParseException;
import com.pelvaro.sdk.security.certificate.X509Certificate;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

/**
 * Stand-in for the outside SSL toolkit's X.509 certificate: hands the work
 * to the JDK's certificate.
 */
public class v extends X509Certificate implements b {

	private static final String CRL_DISTRIBUTION_POINTS_OID = "2.5.29.31";
	private static final int URI_TAG = 0x86;

	private final java.security.cert.X509Certificate cert;

	/**
	 * @param encoded the certificate in DER or PEM form
	 * @exception CertificateParseException if it can't be read
	 */
	public v(byte[] encoded) throws CertificateParseException {
		try {
			cert = (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(encoded));
		} catch (java.security.cert.CertificateException ex) {
			throw new CertificateParseException(ex.getMessage());
		}
	}

	public byte[] a(String oid) {
		byte[] value = cert.getExtensionValue(oid);
		if (value == null)
			return null;
		try {
			g content = i.a(value, 0);
			return Arrays.copyOfRange(value, content.b(), content.b() + content.c());
		} catch (CertificateParseException ex) {
			return null;
		}
	}

	/**
	 * @return the URIs of the CRL distribution points, or null if there are none
	 */
	public String[] r() {
		Vector uris = new Vector();
		byte[] points = a(CRL_DISTRIBUTION_POINTS_OID);
		try {
			if (points != null)
				collectUris(points, 0, points.length, uris);
		} catch (CertificateParseException ex) {
			// a broken extension names no location
		}
		if (uris.isEmpty())
			return null;
		String[] result = new String[uris.size()];
		uris.copyInto(result);
		return result;
	}

	private static void collectUris(byte[] data, int offset, int end, Vector uris)
		throws CertificateParseException {
		while (offset < end) {
			g element = i.a(data, offset);
			if (element.a() == URI_TAG)
				uris.addElement(new String(data, element.b(), element.c(), StandardCharsets.US_ASCII));
			else if ((element.a() & 0x20) != 0)
				collectUris(data, element.b(), element.b() + element.c(), uris);
			offset = element.b() + element.c();
		}
	}

	/**
	 * @return the subject
	 */
	public r s() {
		return new r(cert.getSubjectX500Principal().getName());
	}

	public Principal getSubjectDN() {
		return s();
	}

	public Principal getIssuerDN() {
		return new r(cert.getIssuerX500Principal().getName());
	}

	public BigInteger getSerialNumber() {
		return cert.getSerialNumber();
	}

	public Date getNotBefore() {
		return cert.getNotBefore();
	}

	public Date getNotAfter() {
		return cert.getNotAfter();
	}

	public boolean[] getKeyUsage() {
		boolean[] keyUsage = cert.getKeyUsage();
		if (keyUsage == null) {
			keyUsage = new boolean[9];
			Arrays.fill(keyUsage, true);
		}
		return keyUsage;
	}

	public Vector getCriticalExtensionOIDs() {
		Vector oids = new Vector();
		if (cert.getCriticalExtensionOIDs() != null)
			oids.addAll(cert.getCriticalExtensionOIDs());
		return oids;
	}

	public int getPathLengthConstraint() {
		return cert.getBasicConstraints();
	}

	public PublicKey getPublicKey() {
		return new com.certicom.c.d.b.b(cert.getPublicKey());
	}

	public byte[] getEncoded() throws CertificateParseException {
		try {
			return cert.getEncoded();
		} catch (java.security.cert.CertificateEncodingException ex) {
			throw new CertificateParseException(ex.getMessage());
		}
	}

	public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException,
		InvalidKeyException, NoSuchProviderException, SignatureException {
		try {
			cert.verify(((com.certicom.c.d.b.b) key).b());
		} catch (java.security.cert.CertificateException ex) {
			throw new CertificateException(ex.getMessage());
		}
	}

	public void verifyWithProvider(PublicKey key, String sigProvider) throws CertificateException,
		NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException {
		try {
			cert.verify(((com.certicom.c.d.b.b) key).b(), sigProvider);
		} catch (java.security.cert.CertificateException ex) {
			throw new CertificateException(ex.getMessage());
		}
	}

	public String toString() {
		return cert.toString();
	}
}
