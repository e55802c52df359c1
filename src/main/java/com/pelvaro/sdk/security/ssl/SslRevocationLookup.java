package com.pelvaro.sdk.security.ssl;

import com.pelvaro.sdk.security.certificate.X509CRL;
import com.pelvaro.sdk.security.certificate.X509Certificate;
import com.pelvaro.sdk.security.exceptions.SslCertificateLoaderException;

import java.io.IOException;

/**
 * Finds the CRLs that CertificateChain checks certificates against.
 * The library's caller implements it, caching CRLs as it sees fit.
 */
public interface SslRevocationLookup {

	/**
	 * Returns the CRL issued by a CA.
	 * @param ca the CA certificate
	 * @param locations the CRL distribution points to load it from, or null
	 * @return the CRL, or null if none was found
	 * @exception SslCertificateLoaderException if a CRL could not be loaded
	 * @exception IOException on a network error
	 */
	X509CRL getCRL(X509Certificate ca, String[] locations)
		throws SslCertificateLoaderException, IOException;

	/**
	 * Drops a CA's CRL from the cache, as it is unusable.
	 * @param ca the CA certificate
	 */
	void removeCRL(X509Certificate ca);
}
