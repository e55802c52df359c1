package com.pelvaro.sdk.security.exceptions;

import java.util.Arrays;

/**
 * No CRL could be found for a CA certificate.
 */
public class SslNoCRLException extends SslException {

	/**
	 * @param certificateName the subject of the CA certificate
	 * @param locations the locations searched, or null
	 */
	public SslNoCRLException(String certificateName, String[] locations) {
		// Arrays.toString(null) gives "null", so null locations still produce a message.
		super("no CRL for " + certificateName + " at " + Arrays.toString(locations));
	}
}
