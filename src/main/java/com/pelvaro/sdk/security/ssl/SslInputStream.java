package com.pelvaro.sdk.security.ssl;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * The input stream of an SslSocket: reads from the stream it wraps.
 */
public class SslInputStream extends FilterInputStream {

	/**
	 * @param in the stream to read from
	 */
	public SslInputStream(InputStream in) {
		// Every call passes straight to the wrapped stream.
		super(in);
	}
}
