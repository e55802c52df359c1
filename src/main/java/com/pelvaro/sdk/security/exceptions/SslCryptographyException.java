package com.pelvaro.sdk.security.exceptions;

/**
 * An unknown or failing cryptographic algorithm.
 */
public class SslCryptographyException extends SslException {

	/**
	 * @param code the error code
	 */
	public SslCryptographyException(int code) {
		// The code only goes into the message, for example "SSL cryptography error 3".
		super("SSL cryptography error " + code);
	}
}
