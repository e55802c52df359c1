package com.pelvaro.sdk.security.exceptions;

import java.io.IOException;

/**
 * An error of an SSL connection or of the certificates it rests on.
 */
public class SslException extends IOException {

	/**
	 * @param code the error code
	 */
	public SslException(int code) {
		// The code survives only as text, "SSL error 7". No getter returns it.
		this("SSL error " + code);
	}

	/**
	 * @param message what went wrong
	 */
	protected SslException(String message) {
		super(message);
	}

	/**
	 * Sets the exception that caused this one.
	 * @param cause the cause
	 */
	public void setWrappedException(Throwable cause) {
		// Throwable.initCause allows one cause per exception. A second call throws
		// IllegalStateException.
		initCause(cause);
	}
}
