package com.pelvaro.sdk.security.exceptions;

import java.security.Principal;

/**
 * A chain that leads to no trusted certificate.
 */
public class SslCertificateNotTrustedException extends SslCertificateVerifyException {

	/**
	 * @param issuer the issuer that is not trusted
	 */
	public SslCertificateNotTrustedException(Principal issuer) {
		// The issuer must not be null, since its name is read here.
		super("issuer not trusted: " + issuer.getName());
	}
}
