package com.pelvaro.sdk.security.exceptions;

/**
 * A CRL that a revocation lookup could not load.
 */
public class SslCertificateLoaderException extends SslException {

	/**
	 * @param message why the CRL could not be loaded
	 */
	public SslCertificateLoaderException(String message) {
		// Subclasses SslException directly, not SslCertificateVerifyException, so it carries no
		// certificate name.
		super(message);
	}
}
