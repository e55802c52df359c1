package com.pelvaro.sdk.security.exceptions;

import com.pelvaro.certicom.certificate.Certificate;

/**
 * A certificate that failed verification.
 */
public class SslCertificateVerifyException extends SslException {

	/**
	 * Stays null until a setter runs. In that case getMessage returns the plain message.
	 */
	private String certificateName = null;

	/**
	 * @param message what failed
	 */
	protected SslCertificateVerifyException(String message) {
		super(message);
	}

	/**
	 * @param certificateName the subject of the certificate that failed
	 */
	public void setCertificateName(String certificateName) {
		this.certificateName = certificateName;
	}

	/**
	 * @param certificate the certificate that failed
	 */
	public void setCertificate(Certificate certificate) {
		// The certificate must not be null. Only its subject name is kept, not the certificate
		// itself.
		setCertificateName(certificate.getSubjectDN().getName());
	}

	/**
	 * @return what failed, and on which certificate
	 */
	public String getMessage() {
		// For example, "key usage check failed" becomes "key usage check failed [CN=x]".
		return certificateName == null
			? super.getMessage()
			: super.getMessage() + " [" + certificateName + "]";
	}
}
