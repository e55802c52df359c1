package com.pelvaro.sdk.security.exceptions;

import com.pelvaro.certicom.certificate.Certificate;

/**
 * A certificate used in a way that its extensions or the chain's limits
 * don't allow. Made by the factories, one for each check.
 */
public class SslCertificateUsageException extends SslCertificateVerifyException {

	/**
	 * Private, so each failed check is built only through its named factory. The certificate's
	 * subject is attached to the message.
	 */
	private SslCertificateUsageException(Certificate cert, String check) {
		// The check name comes first. For example, createMaxPathLengthExceeded(cert, 4) gives
		// "maximum chain length 4 check failed".
		super(check + " check failed");
		setCertificate(cert);
	}

	/**
	 * @param cert the certificate that would exceed the chain's length
	 * @param maxLength the maximum length
	 * @return the exception
	 */
	public static SslCertificateUsageException createMaxPathLengthExceeded(Certificate cert, int maxLength) {
		return new SslCertificateUsageException(cert, "maximum chain length " + maxLength);
	}

	/**
	 * @param cert the certificate whose key usage does not fit its role
	 * @return the exception
	 */
	public static SslCertificateUsageException createKeyUsage(Certificate cert) {
		return new SslCertificateUsageException(cert, "key usage");
	}

	/**
	 * @param cert the certificate whose extended key usage does not fit its role
	 * @return the exception
	 */
	public static SslCertificateUsageException createEnhancedKey(Certificate cert) {
		return new SslCertificateUsageException(cert, "extended key usage");
	}

	/**
	 * @param cert the certificate whose basic constraints do not fit its role
	 * @return the exception
	 */
	public static SslCertificateUsageException createBasicConstraints(Certificate cert) {
		return new SslCertificateUsageException(cert, "basic constraints");
	}

	/**
	 * @param cert the certificate whose Netscape cert type does not fit its role
	 * @return the exception
	 */
	public static SslCertificateUsageException createNestscapeExtension(Certificate cert) {
		return new SslCertificateUsageException(cert, "Netscape cert type");
	}

	/**
	 * @param cert the certificate with an unknown critical extension
	 * @param oid the OID of the extension
	 * @return the exception
	 */
	public static SslCertificateUsageException createCriticalExtension(Certificate cert, String oid) {
		return new SslCertificateUsageException(cert, "critical extension " + oid);
	}

	/**
	 * @param cert the certificate whose key is too short
	 * @return the exception
	 */
	public static SslCertificateUsageException createKeyLengthTooShort(Certificate cert) {
		return new SslCertificateUsageException(cert, "key length");
	}

	/**
	 * @param cert the CA certificate whose path length constraint is exceeded
	 * @param pathLength the number of CA certificates it allows below it
	 * @return the exception
	 */
	public static SslCertificateUsageException createPathLength(Certificate cert, int pathLength) {
		// pathLength is the limit the CA sets, not the depth that was found. Example: "path length
		// 0 check failed [CN=…]".
		return new SslCertificateUsageException(cert, "path length " + pathLength);
	}
}
