package com.certicom.c.d.b;

import java.math.BigInteger;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;

/**
 * Stand-in for the outside SSL toolkit's RSA public key: wraps the JDK's key.
 */
public final class b implements PublicKey {

	private final PublicKey key;

	/**
	 * @param key the JDK's RSA public key
	 */
	public b(PublicKey key) {
		this.key = key;
	}

	/**
	 * @return the modulus
	 */
	public BigInteger a() {
		return ((RSAPublicKey) key).getModulus();
	}

	/**
	 * @return the JDK's key
	 */
	public PublicKey b() {
		return key;
	}

	public String getAlgorithm() {
		return key.getAlgorithm();
	}

	public String getFormat() {
		return key.getFormat();
	}

	public byte[] getEncoded() {
		return key.getEncoded();
	}
}
