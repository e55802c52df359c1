package com.pelvaro.certicom.certificate;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;

/**
 * Base for certificates whose identity is their encoded form: equals and hashCode both work only
 * from getEncoded, so two instances with the same bytes count as equal.
 */
public abstract class AbstractCertificate {

	/**
	 * Compares the the internal encoding to
	 * the passed certificate to determine if they are equal.
	 * @see #getEncoded
	 * @see #hashCode
	 * @param obj the object to compare to.
	 * @return true if and only if the encodings are the same
	 * and both objects are instance of AbstractCertificate, false otherwise
	 */
	public boolean equals(Object obj) {

		if (this == obj)
			return true;

		if (obj instanceof AbstractCertificate) {

			try {
				// If either encoding cannot be produced, the comparison reports not equal rather
				// than passing the exception on.
				byte[] encoding = getEncoded();
				byte[] encoding2 = ((AbstractCertificate) obj).getEncoded();

				if (encoding.length != encoding2.length)
					return false;

				for (int i = 0; i < encoding.length; ++i)
					if (encoding[i] != encoding2[i])
						return false;

				return true;
			} catch (CertificateException ce) {
				return false;
			}
		} else
			return false;

	}

	/**
	 * Returns a hashcode for this object.
	 * This function sums up all the bytes in the encoding
	 * multiplied by their index (starting from 1),
	 * or returns 0 if there was an exception
	 * while obtaining the encoding.
	 * @return the hashcode
	 */
	public int hashCode() {
		// Equal encodings always give equal hashes, which keeps this consistent with equals.
		// Example: bytes {7, 3, 5} give 3*1 + 5*2 = 13, because the loop starts at index 1 and
		// byte 0 adds nothing.
		int hashCode = 0;
		byte[] encoding = null;

		try {
			encoding = getEncoded();
			for (int i = 1; i < encoding.length; ++i)
				hashCode += encoding[i] * i;
		} catch (CertificateException ce) {
			// will return a 0 hash
		}

		// 0 also results for an encoding of length 0 or 1.
		return hashCode;
	}

	public abstract String toString();


	/**
	 * Returns the public key for this certificate.
	 * @return the public key.
	 */
	public abstract PublicKey getPublicKey();

	/**
	 * Returns the internal DER encoding of this certificate.
	 * @return the DER encoding
	 * @exception CertificateParseException if an error occurs during parsing
	 */
	public abstract byte[] getEncoded()
		throws CertificateParseException;

	/**
	 * Verifies that this Certificate was signed using
	 * the private key that corresponds to the passed
	 * public key.
	 * @param key the PublicKey used to carry out the verification
	 * @exception CertificateException on encoding error
	 * @exception NoSuchAlgorithmException on unsupported signature algorithm
	 * @exception InvalidKeyException on incorrect key
	 * @exception NoSuchProviderException on provider errors
	 * @exception SignatureException on signature errors
	 */
	public abstract void verify(PublicKey key)
		throws CertificateException,
			NoSuchAlgorithmException,
			InvalidKeyException,
			NoSuchProviderException,
			SignatureException;

	/**
	 * Verifies that this Certificate was signed using
	 * the private key that corresponds to the passed
	 * public key.
	 * @param key the PublicKey used to carry out the verification
	 * @param sigProvider the name of the signature provider to use
	 * @exception CertificateException on encoding error
	 * @exception NoSuchAlgorithmException on unsupported signature algorithm
	 * @exception InvalidKeyException on incorrect key
	 * @exception NoSuchProviderException on incorrect provider
	 * @exception SignatureException on signature errors
	 */
	public abstract void verifyWithProvider(PublicKey key, String sigProvider)
		throws CertificateException,
			NoSuchAlgorithmException,
			InvalidKeyException,
			NoSuchProviderException,
			SignatureException;

}
