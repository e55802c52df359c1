package com.pelvaro.certicom.certificate;

import java.math.BigInteger;
import java.security.Principal;
import java.util.Date;
import java.util.Vector;

/**
 * A certificate with the fields that chain building and validation read.
 */
public abstract class Certificate extends AbstractCertificate {

	/**
	 * Returns the name of the issuer.
	 * @return the issuer's distinguished name
	 */
	public abstract Principal getIssuerDN();

	/**
	 * Returns the name of the subject.
	 * @return the subject's distinguished name
	 */
	public abstract Principal getSubjectDN();

	/**
	 * Returns the serial number given by the issuer.
	 * @return the serial number
	 */
	public abstract BigInteger getSerialNumber();

	/**
	 * Returns the start of the validity period.
	 * @return the first date on which the certificate is valid
	 */
	public abstract Date getNotBefore();

	/**
	 * Returns the end of the validity period.
	 * @return the last date on which the certificate is valid
	 */
	public abstract Date getNotAfter();

	/**
	 * Returns the key usage bits, digitalSignature first.
	 * @return the key usage bits
	 */
	public abstract boolean[] getKeyUsage();

	/**
	 * Returns the OIDs of the extensions marked critical.
	 * @return a vector of OID strings
	 */
	public abstract Vector getCriticalExtensionOIDs();

	/**
	 * Returns the path length constraint of the basic constraints.
	 * @return the path length, or -1 if the certificate is not a CA
	 */
	public abstract int getPathLengthConstraint();

	/**
	 * Checks that the current date lies within the validity period.
	 * @exception CertificateExpiredException if the period is over
	 * @exception CertificateNotYetValidException if the period has not begun
	 */
	public void checkValidity()
		throws CertificateExpiredException, CertificateNotYetValidException {
		// Read once, so both comparisons use the same instant. Because before and after are
		// strict, a time equal to either bound still counts as valid.
		Date now = new Date();
		// The not-yet-valid check runs first, so a period that has not begun is reported that way
		// even if the dates are inverted.
		if (now.before(getNotBefore()))
			throw new CertificateNotYetValidException("not valid before " + getNotBefore());
		if (now.after(getNotAfter()))
			throw new CertificateExpiredException("not valid after " + getNotAfter());
	}
}
