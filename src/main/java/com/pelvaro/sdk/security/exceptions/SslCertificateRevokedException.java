package com.pelvaro.sdk.security.exceptions;

import java.math.BigInteger;
import java.security.Principal;
import java.util.Date;

/**
 * A certificate listed in its issuer's CRL.
 */
public class SslCertificateRevokedException extends SslCertificateVerifyException {

	/**
	 * @param subject the subject of the revoked certificate
	 * @param serialNumber its serial number
	 * @param crlIssuer the issuer of the CRL
	 * @param revocationDate the date of the revocation
	 * @param reasonCode the CRL reason code
	 */
	public SslCertificateRevokedException(Principal subject, BigInteger serialNumber,
			Principal crlIssuer, Date revocationDate, int reasonCode) {
		// All of the principals must be non-null. Example message: "certificate CN=a serial 5
		// revoked by CN=b on …, reason 1".
		super("certificate " + subject.getName() + " serial " + serialNumber
			+ " revoked by " + crlIssuer.getName() + " on " + revocationDate
			+ ", reason " + reasonCode);
	}
}
