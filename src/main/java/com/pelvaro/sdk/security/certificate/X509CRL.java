package com.pelvaro.sdk.security.certificate;

import java.math.BigInteger;
import java.security.Principal;
import java.util.Date;

/**
 * An X.509 certificate revocation list.
 */
public abstract class X509CRL {

	/**
	 * @return the name of the CA that issued the list
	 */
	public abstract Principal getIssuerDN();

	/**
	 * @return the date on which the list was issued
	 */
	public abstract Date getThisUpdate();

	/**
	 * @return the date by which the next list will be issued
	 */
	public abstract Date getNextUpdate();

	/**
	 * Looks up a revoked certificate.
	 * @param serialNumber the serial number of the certificate
	 * @return its entry, or null if the certificate is not listed
	 */
	public abstract X509CRLEntry getRevokedCertificate(BigInteger serialNumber);

	/**
	 * Checks whether the list revokes a certificate.
	 * @param cert the certificate
	 * @return true if the certificate's serial number is listed
	 */
	public boolean isRevoked(X509Certificate cert) {
		// A certificate counts as revoked only when the lookup by serial number returns an entry.
		// A null result means it is not listed.
		return getRevokedCertificate(cert.getSerialNumber()) != null;
	}
}
