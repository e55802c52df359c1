package com.pelvaro.sdk.security.exceptions;

/**
 * A host name that the certificate's common name does not match.
 */
public class SslCommonNameException extends SslCertificateVerifyException {

	/**
	 * @param commonName the common name of the certificate
	 * @param host the host name
	 */
	public SslCommonNameException(String commonName, String host) {
		// Both values appear unchanged in the message, so a null shows as "null".
		super("common name " + commonName + " does not match host " + host);
	}
}
