package com.pelvaro.sdk.security.certificate;

import java.util.Date;

/**
 * A revoked certificate's entry in an X509CRL.
 */
public class X509CRLEntry {

	/**
	 * Only the presence of an entry marks revocation. The date and reason code just describe it.
	 */
	private final Date revocationDate;
	private final int reasonCode;

	/**
	 * @param revocationDate the date of the revocation
	 * @param reasonCode the CRL reason code (0 = unspecified)
	 */
	public X509CRLEntry(Date revocationDate, int reasonCode) {
		this.revocationDate = revocationDate;
		this.reasonCode = reasonCode;
	}

	/**
	 * @return the date of the revocation
	 */
	public Date getRevocationDate() {
		return revocationDate;
	}

	/**
	 * @return the CRL reason code
	 */
	public int getReasonCode() {
		return reasonCode;
	}
}
