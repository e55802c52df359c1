package com.pelvaro.sdk.security.ssl;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The output stream of an SslSocket: writes to the stream it wraps.
 */
public class SslOutputStream extends FilterOutputStream {

	/**
	 * @param out the stream to write to
	 */
	public SslOutputStream(OutputStream out) {
		super(out);
	}

	/**
	 * Writes the bytes to the wrapped stream as a whole.
	 */
	public void write(byte[] b, int off, int len) throws IOException {
		// FilterOutputStream would write byte by byte. This passes the whole range to the wrapped
		// stream in a single call.
		out.write(b, off, len);
	}
}
