package com.pelvaro.sdk.security.exceptions;

import java.util.Date;

/**
 * A CRL that can't be used: 1 = out of date, 3 = not issued by the CA,
 * 4 = could not be loaded.
 */
public class SslInvalidCRLException extends SslInvalidCertificateException {

	/**
	 * @param code why the CRL can't be used
	 */
	public SslInvalidCRLException(int code) {
		// The codes 1, 3 and 4 described in the class comment appear only in the message text.
		super("invalid CRL, reason " + code);
	}

	/**
	 * @param code why the CRL can't be used
	 * @param thisUpdate the date on which the CRL was issued
	 * @param nextUpdate the date by which the next CRL is issued
	 */
	public SslInvalidCRLException(int code, Date thisUpdate, Date nextUpdate) {
		// Used with code 1, so the message shows the period the CRL was meant to cover.
		super("invalid CRL, reason " + code + ", valid from " + thisUpdate + " to " + nextUpdate);
	}
}
