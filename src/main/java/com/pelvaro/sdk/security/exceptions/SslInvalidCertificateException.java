package com.pelvaro.sdk.security.exceptions;

/**
 * A certificate or CRL that can't be used.
 */
public class SslInvalidCertificateException extends SslCertificateVerifyException {

	/**
	 * @param message what is wrong
	 */
	protected SslInvalidCertificateException(String message) {
		// Protected, so only subclasses such as SslInvalidCRLException are thrown.
		super(message);
	}
}
