package com.pelvaro.sdk.security.ssl;

/**
 * The protocol versions that SslParameters names.
 */
public final class SslProtocolVersion {

	/** SSL 3.0 */
	public static final SslProtocolVersion SSLV30 = new SslProtocolVersion("SSLv3");
	/** TLS 1.0 */
	public static final SslProtocolVersion TLSV10 = new SslProtocolVersion("TLSv1");

	private final String name;

	/**
	 * Private and the class is final, so the two constants are the only instances and identity
	 * comparison is enough.
	 */
	private SslProtocolVersion(String name) {
		this.name = name;
	}

	/**
	 * @return the name of the version
	 */
	public String toString() {
		return name;
	}
}
