package com.pelvaro.sdk.security.exceptions;

import java.io.IOException;

/**
 * A SOCKS5 proxy that refused the connection.
 */
public class Socks5Exception extends IOException {

	/**
	 * @param message what the proxy refused
	 */
	public Socks5Exception(String message) {
		// Being an IOException, it reaches callers through ordinary socket error paths.
		super(message);
	}
}
