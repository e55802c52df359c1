package com.pelvaro.sdk.security;

import com.certicom.b.a.a.a.e;
import com.certicom.b.a.a.a.v;
import com.pelvaro.certicom.certificate.Certificate;
import com.pelvaro.sdk.security.certificate.X509CRL;
import com.pelvaro.sdk.security.certificate.X509CRLEntry;
import com.pelvaro.sdk.security.certificate.X509Certificate;
import com.pelvaro.sdk.security.exceptions.SslCertificateLoaderException;
import com.pelvaro.sdk.security.exceptions.SslCertificateNotTrustedException;
import com.pelvaro.sdk.security.exceptions.SslCertificateRevokedException;
import com.pelvaro.sdk.security.exceptions.SslCertificateUsageException;
import com.pelvaro.sdk.security.exceptions.SslCertificateVerifyException;
import com.pelvaro.sdk.security.exceptions.SslInvalidCRLException;
import com.pelvaro.sdk.security.exceptions.SslInvalidCertificateException;
import com.pelvaro.sdk.security.exceptions.SslNoCRLException;
import com.pelvaro.sdk.security.ssl.SslRevocationLookup;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

/**
 * The CertificateChain class is responsible for maintaining a chain
 * of ordered certificates.
 */

public final class CertificateChain {
	/** The maximum path length from EE certificate to root */
	public static final int MAX_LENGTH = 10;

	// The vector of certificates.
	private Vector certificates = new Vector(MAX_LENGTH);

	// The CRLs for each certificate along the chain.
	private e[] crls = null;
	/**
	 * Must be set through setRevocationChecking before validate runs with a nonzero mode, because
	 * validate then calls it without a null check.
	 */
	private SslRevocationLookup revocationLookup;
	/**
	 * Defaults to 0, which skips revocation checks. Mode 1 looks CRLs up without locations. Mode 3
	 * makes a valid CRL mandatory. Any other nonzero mode passes locations, but a missing or
	 * unusable CRL is tolerated.
	 */
	private int revocationMode;

	/**
	 * Allows to set up CRL cache and revocation mode
	 * @param revocationLookup CRL provider
	 * @param revocationMode revocation options
	 */
	public void setRevocationChecking(SslRevocationLookup revocationLookup,
			int revocationMode) {

		this.revocationLookup = revocationLookup;
		this.revocationMode = revocationMode;

	}

	/**
	 * Creates an instance of the CertificateChain.
	 * This will construct an object from the
	 * list of certificates, by first attempting
	 * to add the certificates to the vector.
	 * @param certs an array containing the external certificates of the chain.
	 *  When the array is created it should be saved ordered from
	 * lowest to highest level in the chain
	 * @exception SslCertificateVerifyException on verification error
	 */
	public CertificateChain(Certificate[] certs)
		throws SslCertificateVerifyException {
		// Index 0 must be the entity certificate. An 11th certificate throws, because
		// addCertificate caps the chain at MAX_LENGTH.
		for (int i = 0; i < certs.length; i++)
			addCertificate(certs[i]);
	}

	/**
	 * Creates an instance of the CertificateChain.
	 * This will construct an object from the
	 * main EE certificate in the chain
	 * @param cert the main certificate (aka entity certificate, aka EE certificate)
	 */
	public CertificateChain(Certificate cert) {
		// No length check is needed because the chain starts with one element; this also
		// guarantees getLast works when build starts.
		certificates.addElement(cert);
	}

	/**
	 * Adds a certificate to the chain at the end,
	 * making sure that the chain stays within max length
	 * @param cert the certificate to add
	 * @exception SslCertificateVerifyException on verification error.
	 */
	private void addCertificate(Certificate cert)
		throws SslCertificateVerifyException {
		// make sure that we're not exceeding max chain length.
		if (certificates.size() >= MAX_LENGTH)
			throw SslCertificateUsageException.createMaxPathLengthExceeded(
				cert,
				MAX_LENGTH);
		// Appending keeps index 0 as the entity certificate and each issuer directly after its
		// subject.
		certificates.addElement(cert);
	}

	/**** Below are routines providing chain querying and access *****/

	/**
	 * Returns a vector containing all of the certificates
	 * in the chain.
	 * @return a vector containing the certificates
	 */
	public Vector getCertificates() {
		// This is the live vector, so changes made by the caller change the chain itself.
		return certificates;
	}


	/**
	 * Returns the CRLs found during validation. Entry i holds the CRL
	 * that was used to check the certificate at index i of the chain;
	 * entries stay null where no CRL was checked.
	 * @return an array containing the CRLs
	 */
	public e[] getCrls() {
		// null until validate allocates it; build resets it to null first.
		return crls;
	}

	/**
	 * Returns the first (entity) certificate in the chain in the chain.
	 * @return the certificate which is at the beginning of the chain.
	 */
	public Certificate getFirst() {
		// An empty chain (built from an empty array) throws NoSuchElementException here.
		return (Certificate) certificates.firstElement();
	}

	/**
	 * Returns the last (root or ca) certificate in the chain.
	 * @return the certificate which is at the end of the chain.
	 */
	public Certificate getLast() {
		return (Certificate) certificates.lastElement();
	}

	/**
	 * Returns the certificate at the specified index.
	 * @param i the index of the certificate to return
	 * @return the certificate
	 */
	public Certificate getAt(int i) {
		return (Certificate) certificates.elementAt(i);
	}

	/**
	 * Verifies whether the specified certificate is contained
	 * in our chain.
	 * @param cert the certificate to check
	 * @return true if cert is contained, false otherwise
	 */
	public boolean hasCertificate(Certificate cert) {
		// Membership relies on the certificates' equals.
		return certificates.contains(cert);
	}

	/**
	 * Does a deep chain build given a list of all our certs, using a depth
	 * first approach. Every certificate whose subject is the issuer of the
	 * current end of the chain and which is not yet in the chain is appended,
	 * and the build continues recursively from there. If a branch fails, its
	 * candidate is removed from the chain, its exception is remembered and the
	 * next candidate is tried. When no further
	 * link can be found, the chain is validated against the second list.
	 * @param certRequiringIntermediates the certificates requiring intermediates
	 * in order to complete the chain build
	 * @param intermediateCerts a list of intermediate certificates which can be
	 * used while chain building
	 * @exception SslCertificateVerifyException on verification error.
	 * @exception SslNoCRLException if no CRL could be found for a certificate
	 */
	public void build(
		Certificate[] certRequiringIntermediates,
		Certificate[] intermediateCerts)
		throws SslCertificateVerifyException, SslNoCRLException {

		// remove old crl list so that we don't attempt to validate with old
		// crls
		crls = null;

		// initialize loop state variables
		boolean canBuildNextLink = false;
		// Captured once per level; the recursive call reads the new end of the chain.
		Certificate lastCert = getLast();
		// Reported when candidates were found but every branch failed without a more specific
		// exception.
		SslCertificateVerifyException lastExc =
			new SslCertificateNotTrustedException(lastCert.getIssuerDN());

		// fill up our chain from big list of all certs which could be involved
		// in
		// verification of the chain
		for (int i = 0;
			i < certRequiringIntermediates.length + intermediateCerts.length;
			i++) {
			// get the certificate from either the entity list or CA list
			Certificate curCert;
			// i walks both lists as if concatenated. Example: with 2 entity certificates and 3
			// intermediates, i runs 0..4, and i = 3 picks intermediateCerts[1].
			if (i < certRequiringIntermediates.length)
				curCert = certRequiringIntermediates[i];
			else
				curCert = intermediateCerts[i - certRequiringIntermediates.length];

			// skip certificates whose subject is not the issuer of the
			// current end of the chain
			if (!lastCert.getIssuerDN().equals(curCert.getSubjectDN()))
				continue;

			// verify that we are not over the chain limit
			if (certificates.size() >= MAX_LENGTH)
				throw SslCertificateUsageException.createMaxPathLengthExceeded(
					curCert,
					certificates.size());

			// check whether our chain already
			// includes the same certificate (which occurs when
			// user includes root certificate in list of certificates for
			// chain).
			// if not then we can add it to chain.
			if (!hasCertificate(curCert)) {
				// Set before trying, so that a failed branch makes this level throw instead of
				// validating a chain that has a known missing issuer.
				canBuildNextLink = true;
				try {
					// add certificate to chain and try to get
					// the remaining chain
					addCertificate(curCert);
					// Recursion depth is bounded because addCertificate refuses to grow the chain
					// past MAX_LENGTH.
					build(certRequiringIntermediates, intermediateCerts);
					// we must have found a valid chain as a subset at some
					// level,
					// so we're done
					return;
				} catch (SslCertificateVerifyException ex) {
					// we aren't finished yet: take the failed candidate out
					// again, keep trying other certs and remember the exception
					certificates.removeElement(curCert);
					// Only the most recent failure survives; earlier branch errors are lost.
					lastExc = ex;
				}
			}
		}

		// if we failed to even find next link in the chain then the chain
		// is complete and gets validated
		if (!canBuildNextLink) {
			// Trust is judged against intermediateCerts only; certificates in the first list never
			// act as anchors.
			validate(intermediateCerts);
		} else if (lastExc != null)
			throw lastExc;
	}

	/**
	 * Validates the certificate chain. If none of the passed certificates is
	 * contained in the chain, a SslCertificateNotTrustedException will be
	 * thrown. Otherwise, the entire chain will be validated, revocation checks
	 * will be performed if enabled and an exception will be thrown if any cert
	 * is invalid.
	 * @param caCerts the array of CA (intermediate) certificates that can be
	 * used as trust anchors for chain building.
	 * @exception SslInvalidCertificateException on CRL structure error
	 * @exception SslCertificateVerifyException on verification error
	 * @exception SslNoCRLException if no CRL could be found for a certificate
	 */
	public void validate(Certificate[] caCerts)
		throws
			SslInvalidCertificateException,
			SslCertificateVerifyException,
			SslNoCRLException {

		// throw an exception if the root cert is not trusted
		boolean rootTrusted = false;
		// Any chain member found among caCerts counts as trusted, not only the last one; the loop
		// stops at the first match.
		for (int i = 0; i < caCerts.length && !rootTrusted; i++)
			rootTrusted |= certificates.contains(caCerts[i]);
		// The message names the issuer of the last certificate, i.e. the anchor that was not
		// found.
		if (!rootTrusted)
			throw new SslCertificateNotTrustedException(
				((Certificate) certificates.lastElement()).getIssuerDN());

		// go through all chain links and do general certificate verification
		for (int i = 0; i < certificates.size() - 1; i++)
			new CertificateValidator(getAt(i), i).
				validateChainLink(getAt(i + 1));

		// allocate room in the CRL array. We will use the entry 0 to
		// keep the CRL which issued the end entity cert
		crls =
			new e[certificates.size()];

		// proceed with revocation checks; mode 0 disables them
		if (revocationMode != 0) {
			
			// Holds the latest network failure across iterations; it is thrown only in mode 3 when
			// a CRL ends up missing.
			SslNoCRLException crlEx = null;

			// Starts at 1 because the CRL is fetched for the issuer at i and applied to the
			// certificate at i-1. No CRL is checked for the last certificate, so its crls entry
			// stays null.
			for (int i = 1; i < certificates.size(); i++) {
				Certificate cert = getAt(i);
				X509CRL crl = null;
				// Stays null in mode 1.
				String[] crlLocations = null;

				// in mode 1 the CRL is looked up without locations
				if (revocationMode != 1) {
					// get all CRL locations from this and lower cert
					String[] loc1 =
						((v) getAt(i - 1)).r();
					String[] loc2 =
						((v) getAt(i)).r();

					// Duplicates are dropped. Locations of the lower certificate come first, then
					// those of the issuer.
					Vector mergedLocations = new Vector();
					for (int k = 0; loc1 != null && k < loc1.length; ++k)
						if (!mergedLocations.contains(loc1[k]))
							mergedLocations.addElement(loc1[k]);
					for (int k = 0; loc2 != null && k < loc2.length; ++k)
						if (!mergedLocations.contains(loc2[k]))
							mergedLocations.addElement(loc2[k]);

					// Becomes an empty array, not null, when neither certificate lists a location.
					crlLocations = new String[mergedLocations.size()];
					mergedLocations.copyInto(crlLocations);
				}

				// try to retrieve the CRL
				try {
					// The lookup is keyed by the issuer certificate.
					crl =
						revocationLookup.getCRL(
							(X509Certificate) cert,
							crlLocations);
				} catch (SslCertificateLoaderException cle) {
					// something really bad happened on CRL lookup/parsing, and
					// we have an invalid CRL.
					// remove it from the cache and fail
					revocationLookup.removeCRL((X509Certificate) cert);
					// Thrown in every nonzero mode, even when a CRL is otherwise optional; the
					// cached entry was removed first so the next validation fetches it anew.
					SslInvalidCRLException corruptedEx =
						new SslInvalidCRLException(4);
					corruptedEx
						.setCertificateName(cert.getSubjectDN().getName());
					corruptedEx.setWrappedException(cle);
					throw corruptedEx;
				} catch (IOException err) {
					// there was a network error, remember it in case we 
					// don't have any more CRLs.
					crlEx =
						new SslNoCRLException(
							cert.getSubjectDN().getName(),
							crlLocations);
					// No throw here, so the chain still validates unless mode 3 later requires a
					// CRL.
					crlEx.setWrappedException(err);
					// now crl is possibly still null so we might throw an
					// Exception later
				}

				// we retrieved a CRL but it does not apply
				// to the certificate in question.
				if (crl != null
					&& !((e) crl)
						.isCrlForCertificate((X509Certificate) cert)) {

					// Dropped from the cache so a mismatching CRL is not reused on later
					// validations.
					revocationLookup.removeCRL((X509Certificate) cert);
					// make sure this is an error before throwing an exception
					// (mode 3 makes a valid CRL mandatory)
					if (revocationMode == 3) {
						SslCertificateVerifyException ex =
							new SslInvalidCRLException(3);
						ex.setCertificateName(crl.getIssuerDN().getName());
						throw ex;
					}
					// Outside mode 3 a CRL for another certificate is treated as if none was
					// found.
					crl = null;
				}

				// verify that the CRLs returned are still valid
				if (crl != null) {
					Date now = new Date();
					// The bounds themselves are accepted; only times strictly before thisUpdate or
					// strictly after nextUpdate reject the CRL.
					if (now.before(crl.getThisUpdate())
						|| now.after(crl.getNextUpdate())) {
						// crl is out of date, remove it from the cache and
						// fail if a valid CRL is mandatory.
						revocationLookup.removeCRL((X509Certificate) cert);
						if (revocationMode
							== 3) {
							SslCertificateVerifyException ex =
								new SslInvalidCRLException(
									1,
									crl.getThisUpdate(),
									crl.getNextUpdate());
							ex.setCertificateName(crl.getIssuerDN().getName());
							throw ex;
						}
						// Outside mode 3 an out-of-date CRL is ignored like a missing one.
						crl = null;
					}
				}
				// test if the lower certificate is revoked.
				if (crl != null) {
					X509CRLEntry entry=null;
					// The CRL issued by the certificate at i is stored at i-1, the index of the
					// certificate it checked.
					Certificate lowerCert = getAt(i - 1); // note that i is never 0
					// A revoked certificate fails validation in every nonzero mode.
					if (crl.isRevoked((X509Certificate) lowerCert)) {
						// Relies on getRevokedCertificate finding an entry whenever isRevoked is
						// true.
						entry = crl.getRevokedCertificate(lowerCert.getSerialNumber());
						SslCertificateVerifyException ex =
							new SslCertificateRevokedException(
								lowerCert.getSubjectDN(),
								lowerCert.getSerialNumber(),
								crl.getIssuerDN(),
								entry.getRevocationDate(),
								entry.getReasonCode());
						ex.setCertificateName(
							lowerCert.getSubjectDN().getName());
						throw ex;
					}
					// keep CRL that issued lowerCert in our cache
					crls[i - 1] =
						(e) crl;
				}
				// all is fine up to the cert.
				if (crl == null
					&& revocationMode == 3) {
					// if the mode is mandatory, there must be a valid CRL.
					// we pass crlEx as it contains the last exception (initially it is set
					// inside the "try" block, but potentially this line is not reached due
					// to an exception, but following CRLs may not generate an exception)
					// so as to remember to situation in which the CRL url was given, but it
					// was misconfigured.
					if (crlEx==null) {
						// Built only when no lookup failed. Otherwise the remembered exception is
						// thrown, and it may name an earlier certificate.
						crlEx = new SslNoCRLException(cert.getSubjectDN().getName(),
								crlLocations);
					}
					throw crlEx;
				}
			}
		}
	}

}
