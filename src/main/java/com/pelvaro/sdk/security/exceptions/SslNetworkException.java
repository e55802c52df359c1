package com.pelvaro.sdk.security.exceptions;

/**
 * A network error of an SSL connection.
 */
public class SslNetworkException extends SslException {

	/**
	 * @param code the error code
	 */
	public SslNetworkException(int code) {
		// The code only goes into the message, for example "SSL network error 2".
		super("SSL network error " + code);
	}
}
