package com.pelvaro.sdk.security.exceptions;

import java.util.Date;

/**
 * A certificate used outside its validity period.
 */
public class SslCertificateExpiredException extends SslCertificateVerifyException {

	/**
	 * @param notBefore the start of the validity period
	 * @param notAfter the end of the validity period
	 */
	public SslCertificateExpiredException(Date notBefore, Date notAfter) {
		// Used for both expired and not-yet-valid certificates, so the message gives both bounds.
		super("certificate valid only from " + notBefore + " to " + notAfter);
	}
}
