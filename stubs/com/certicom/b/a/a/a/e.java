package com.certicom.b.a.a.a;

import com.pelvaro.certicom.certificate.CertificateParseException;
import com.pelvaro.sdk.security.certificate.X509CRL;
import com.pelvaro.sdk.security.certificate.X509CRLEntry;
import com.pelvaro.sdk.security.certificate.X509Certificate;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.Principal;
import java.security.cert.CRLReason;
import java.security.cert.CertificateFactory;
import java.util.Date;

/**
 * Stand-in for the outside SSL toolkit's X.509 CRL: hands the work to the
 * JDK's CRL.
 */
public class e extends X509CRL {

	private final java.security.cert.X509CRL crl;

	/**
	 * @param encoded the CRL in DER or PEM form
	 * @exception CertificateParseException if it can't be read
	 */
	public e(byte[] encoded) throws CertificateParseException {
		try {
			crl = (java.security.cert.X509CRL) CertificateFactory.getInstance("X.509")
				.generateCRL(new ByteArrayInputStream(encoded));
		} catch (GeneralSecurityException ex) {
			throw new CertificateParseException(ex.getMessage());
		}
	}

	/**
	 * Checks that a CA issued this CRL: its name is the CRL's issuer and its
	 * key verifies the CRL's signature.
	 * @param ca the CA certificate
	 * @return true if the CA issued the CRL
	 */
	public boolean isCrlForCertificate(X509Certificate ca) {
		if (!getIssuerDN().equals(ca.getSubjectDN()))
			return false;
		try {
			crl.verify(((com.certicom.c.d.b.b) ca.getPublicKey()).b());
			return true;
		} catch (GeneralSecurityException ex) {
			return false;
		}
	}

	public Principal getIssuerDN() {
		return new r(crl.getIssuerX500Principal().getName());
	}

	public Date getThisUpdate() {
		return crl.getThisUpdate();
	}

	public Date getNextUpdate() {
		return crl.getNextUpdate();
	}

	public X509CRLEntry getRevokedCertificate(BigInteger serialNumber) {
		java.security.cert.X509CRLEntry entry = crl.getRevokedCertificate(serialNumber);
		if (entry == null)
			return null;
		CRLReason reason = entry.getRevocationReason();
		return new X509CRLEntry(entry.getRevocationDate(), reason == null ? 0 : reason.ordinal());
	}
}
