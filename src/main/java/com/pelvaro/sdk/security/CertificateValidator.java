package com.pelvaro.sdk.security;

import com.certicom.b.a.a.a.i;
import com.certicom.b.a.a.a.r;
import com.certicom.b.a.b;
import com.pelvaro.certicom.certificate.Certificate;
import com.pelvaro.certicom.certificate.CertificateException;
import com.pelvaro.certicom.certificate.CertificateExpiredException;
import com.pelvaro.certicom.certificate.CertificateNotYetValidException;
import com.pelvaro.certicom.certificate.CertificateParseException;
import com.pelvaro.sdk.security.exceptions.SslCertificateExpiredException;
import com.pelvaro.sdk.security.exceptions.SslCertificateNotTrustedException;
import com.pelvaro.sdk.security.exceptions.SslCertificateUsageException;
import com.pelvaro.sdk.security.exceptions.SslCertificateVerifyException;
import com.pelvaro.sdk.security.exceptions.SslCommonNameException;
import com.pelvaro.sdk.security.exceptions.SslInvalidCertificateException;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Class responsible for dealing with verification checks on
 * an individual chain member as well as some basic verification
 * of its link to the next certificate in the chain.
 */
public final class CertificateValidator {
	/** set the debugging */
	private static final boolean DEBUG = false;
	/** key usage OID (Key usage extension) */
	private static final String KEY_USAGE_OID = "2.5.29.15";

	/** bit positions in the key usage extension */
	private static final int KEY_USAGE_DIGITAL_SIGNATURE = 0;
	/**
	 * Indices into the array returned by getKeyUsage; only KEY_ENCIPHERMENT and KEY_CERT_SIGN are
	 * tested.
	 */
	private static final int KEY_USAGE_NON_REPUDIATION = 1;
	private static final int KEY_USAGE_KEY_ENCIPHERMENT = 2;
	private static final int KEY_USAGE_DATA_ENCIPHERMENT = 3;
	private static final int KEY_USAGE_KEY_AGREEMENT = 4;
	private static final int KEY_USAGE_KEY_CERT_SIGN = 5;
	private static final int KEY_USAGE_CRL_SIGN = 6;
	private static final int KEY_USAGE_ENCIPHER_ONLY = 7;
	private static final int KEY_USAGE_DECIPHER_ONLY = 8;

	/** extended key usage */
	private static final String EXTENDED_KEY_USAGE_OID = "2.5.29.37";
	/**
	 * Compared with the raw content bytes of each OID in the extension, without tag and length.
	 */
	private static final byte[] SERVER_AUTH_OID =
		new byte[] { 0x2b, 0x06, 0x01, 0x05, 0x05, 0x07, 0x03, 0x01 };
	private static final byte[] CLIENT_AUTH_OID =
		new byte[] { 0x2b, 0x06, 0x01, 0x05, 0x05, 0x07, 0x03, 0x02 };

	/** basic constraints */
	private static final String BASIC_CONSTRAINTS_OID = "2.5.29.19";
	/** netscape cert type OID */
	private static final String NETSCAPE_CERT_TYPE_OID="2.16.840.1.113730.1.1";
	/**
	 * Masks for the flag byte of the Netscape cert type bit string; only SSL_SERVER, SSL_CA and
	 * ANY_CA are tested.
	 */
	private static final int NS_SSL_CLIENT              =128;
	private static final int NS_SSL_SERVER				=64;
	private static final int NS_OBJECT_SIGNING			 =16;
	private static final int NS_SSL_CA					 =4;
	private static final int NS_ANY_CA					 =1;

	/**
	 * A 511-bit key is rejected; 512 bits is accepted.
	 */
	private static final int MIN_KEY_BITS = 512;


	/** role types in the certificate chain */

	private static final int ROLE_END_ENTITY = 0;
	private static final int ROLE_INTERMEDIATE_CA = 2;
	private static final int ROLE_ROOT_CA = 3;

	/** the role in chain */
	private final int role;

	/** the certificate */
	private Certificate certificate;

	/** any extensions */
	private b
		extensions;

	/** the chain index relative to the main certificate */
	private final int chainIndex;

	/**
	 * Compares two byte arrays for equality.
	 *
	 * @param val1 the first array
	 * @param val2 the second array
	 * @return whether the two arrays contain the same data
	 */
	private static boolean bytesEqual(byte[] val1, byte[] val2) {
		// Both arrays must be non-null.
		if (val1.length == val2.length) {
			for (int i = 0; i < val1.length; i++) {
				if (val1[i] != val2[i])
					return false;
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Get the common name from X500 string of items
	 *
	 * @param subject The subject passed as X500 string    
	 * @return The common name from the subject
	 */
	public static String getCommonName(String subject) {
		// Splits on every comma, so a comma inside a value also splits it. The first "cn=" (any
		// case) wins and is returned with its original case. Example: "O=x, CN=Host" gives "Host";
		// no CN gives null.
		StringTokenizer name = new StringTokenizer(subject, ",");
		String token;

		while (name.hasMoreTokens()) {
			token = name.nextToken().trim();
			if (token.toLowerCase().startsWith("cn="))
				return token.substring(3);
		}
		return null;
	}

	/**
	 * Creates an instance of the CertificateValidator.
	 * The constructor extracts the information needed for verification
	 * later on.
	 *
	 * @param cert certificate instance corresponding the certificate
	 * @param chainIndex the chain index (the lowest logical index is the
	 *        entity certificate)
	 */
	public CertificateValidator(Certificate cert, int chainIndex) {
		this.certificate = cert;
		this.extensions = (b) cert;
		this.chainIndex = chainIndex;
		// A self-issued certificate is ROLE_ROOT_CA at any index, including an entity certificate
		// at index 0.
		this.role =
			cert.getSubjectDN().equals(cert.getIssuerDN())
				? ROLE_ROOT_CA
				: (chainIndex == 0
					? ROLE_END_ENTITY
					: ROLE_INTERMEDIATE_CA);
	}

	/**
	 * Normalizes the whitespace in a String.
	 * This will remove all leading, trailing, and
	 * double-spaces, so that a "normal" String is
	 * returned.
	 *
	 * @param str the String to normalize
	 * @return a String which contains at maximum
	 *         one space between tokens
	 */
	private static String normalizeWhitespace(String str) {
		// The result keeps one trailing space. Example: "  a   b " becomes "a b ".
		StringBuffer result = new StringBuffer();
		StringTokenizer t = new StringTokenizer(str.trim());

		while (t.hasMoreTokens()) {
			result.append(t.nextToken());
			result.append(' ');
		}

		return result.toString();
	}

	
	/**
	 * Verifies that the specified hostname matches what has been specified in
	 * the common name of the certificate. A first label of "*" in the common
	 * name matches any first label of the hostname, and one ending in "*" a
	 * first label that starts with what stands before the "*"; all other
	 * labels must be equal.
	 *
	 * @param hostname the hostname in question
	 * @exception SslCommonNameException if no common name matched
	 * @exception SslInvalidCertificateException on bad certificate
	 */
	public void checkCommonName(String hostname)
		throws SslCommonNameException, SslInvalidCertificateException {
		// normalize whitespace
		hostname = normalizeWhitespace(hostname.toLowerCase());

		// A null result rejects the certificate before any matching.
		String cn = ((r) certificate.getSubjectDN()).b();
		if (cn == null) {
			throw new SslCommonNameException(
				certificate.getSubjectDN().getName(),
				hostname);
		}

		// Normalized the same way as hostname, so the trailing space sits on both sides and still
		// compares equal.
		cn = normalizeWhitespace(cn.toLowerCase());

		// An exact match is accepted without label-by-label checks.
		if (!cn.equalsIgnoreCase(hostname)) {
			StringTokenizer commonNameToken = new StringTokenizer(cn, ".");
			StringTokenizer hostToken = new StringTokenizer(hostname, ".");

			if (commonNameToken.hasMoreTokens()
				&& commonNameToken.countTokens() == hostToken.countTokens()) {
				String nextCommonName = commonNameToken.nextToken();
				String nextHostToken = hostToken.nextToken();

				// unless the first label is "*", it must match the host's
				// first label: one ending in "*" as a prefix, any other whole
				if (!nextCommonName.equals("*")
					&& (nextCommonName.endsWith("*")
						? !nextHostToken.startsWith(
							nextCommonName.substring(0, nextCommonName.length() - 1))
						: !nextHostToken.equalsIgnoreCase(nextCommonName)))
					throw new SslCommonNameException(cn, hostname);

				// Equal counts guarantee the common name never runs out of labels here.
				while (hostToken.hasMoreTokens())
					// make sure the rest of the tokens match
					if (!commonNameToken
						.nextToken()
						.equalsIgnoreCase(hostToken.nextToken()))
						throw new SslCommonNameException(cn, hostname);
			} else
				throw new SslCommonNameException(cn, hostname);
		}
	}

	/**
	 * Validates a chain link. This will verify this certificate against the
	 * given issuer certificate. The certificates will be checked for the
	 * following:
	 * <ul>
	 * <li>Checks whether the issuer and subject DN's are both in the correct
	 * positions
	 * <li>Checks for a valid signature compared with the signer's certificate
	 * <li>Checks the validity period of both certificates
	 * <li>Checks for critical extensions, including:
	 * <ul>
	 * <li>key usage
	 * <li>netscape cert type ({@link #checkNetscapeCertType})
	 * <li>basic constraints ({@link #checkBasicConstraints})
	 * <li>path length ({@link #checkPathLength})
	 * </ul>
	 * </ul>
	 *
	 * @param cert the next certificate in the chain
	 * @exception SslCertificateVerifyException on verification error
	 */
	void validateChainLink(Certificate cert)
		throws SslCertificateVerifyException {
		// The signature is checked first, so a wrong issuer is reported as not trusted even when
		// the dates are also bad.
		verifySignature(cert);

		// Across consecutive links a middle certificate is checked twice: once as issuer, and once
		// as subject of the next link.
		CertificateValidator nextCertValidator =
			new CertificateValidator(cert, chainIndex + 1);

		checkValidity();
		nextCertValidator.checkValidity();
		checkExtensions();
		nextCertValidator.checkExtensions();
	}

	/**
	 * Verifies the certificate based on the issuer's public key, after
	 * checking that the issuer name of this certificate is the subject name
	 * of the issuer certificate. This method does not check whether the
	 * certificate has been revoked by the issuer.
	 *
	 * @param previousCert the certificate of the issuer
	 * @exception SslCertificateVerifyException on verification error
	 */
	void verifySignature(Certificate previousCert)
		throws SslCertificateVerifyException {

		// construct an exception in case verification fails
		SslCertificateVerifyException exception=new SslCertificateNotTrustedException(previousCert.getSubjectDN());
		// test chaining and signature
		if (certificate.getIssuerDN().equals(previousCert.getSubjectDN())) {
			// Any verification failure is wrapped in the not-trusted exception. A name mismatch
			// throws it with no wrapped cause.
			try {
				certificate.verify(previousCert.getPublicKey());
				// everything is OK for now
				return;
			} catch (CertificateException ce) {
				exception.setWrappedException(ce);
			} catch (NoSuchAlgorithmException e) {
				exception.setWrappedException(e);
			} catch (InvalidKeyException e) {
				exception.setWrappedException(e);
			} catch (NoSuchProviderException e) {
				exception.setWrappedException(e);
			} catch (SignatureException e) {
				exception.setWrappedException(e);
			}
		}
		// throw the exception
		throw exception;
	}

	/**
	 * All certificate extensions are checked to see if they are
	 * critical. If they are, we make sure we know what to do with them, and of
	 * course, throw an exception if we don't.
	 *
	 * @exception SslCertificateUsageException on critical extension
	 */
	private void checkExtensions() throws SslCertificateUsageException {
		// The four OIDs below are only allowed here; their content is judged by the check methods
		// called afterwards. Any other critical extension rejects the certificate.
		String oid;
		/** the OIDs of all critical extensions */
		Vector criticalExtensionOids = certificate.getCriticalExtensionOIDs();
		// null means no critical extensions.
		if (criticalExtensionOids != null) {
			for (Enumeration e = criticalExtensionOids.elements();
				e.hasMoreElements();
				) {
				oid = (String) e.nextElement();

				// we have basic constraints extension
				if (oid.equals(BASIC_CONSTRAINTS_OID)) {
					continue;
				}

				// we have key usage
				if (oid.equals(KEY_USAGE_OID)) {
					continue;
				}

				// extended key usage
				if (oid.equals(EXTENDED_KEY_USAGE_OID)) {
					continue;
				}

				// netscape
				if (oid.equals(NETSCAPE_CERT_TYPE_OID)) {
					continue;
				}

				//exception
				throw SslCertificateUsageException.createCriticalExtension(certificate, oid);
			}
		}

		// Order decides which failure is reported: path length, then the usage checks, and the key
		// size last.
		checkPathLength();
		checkKeyUsage();
		checkExtendedKeyUsage();
		checkBasicConstraints();
		checkNetscapeCertType();
		// Assumes the public key has this type; any other type throws ClassCastException.
		com.certicom.c.d.b.b k = (com.certicom.c.d.b.b) certificate.getPublicKey();
		//make sure we accept only a minimum of 512 bits key
		if (k.a().bitLength() < MIN_KEY_BITS)
			throw SslCertificateUsageException.createKeyLengthTooShort(certificate);

	}

	/**
	 * Checks the path length.
	 *
	 * @exception SslCertificateUsageException on exceeded path length
	 */
	private void checkPathLength() throws SslCertificateUsageException {
		int path = certificate.getPathLengthConstraint();
		// A negative value means no constraint. Example: a constraint of 0 passes at index 1 (0 <
		// 0 is false) and fails at index 2.
		if (path >= 0 && path < chainIndex - 1)
			throw SslCertificateUsageException.createPathLength(certificate, path + 1);
	}

	/**
	 * Checks the key usages. The key must conform to the following definitions:
	 *
	 * <table border="1">
	 * <tr>
	 * <td valign="top">role</td>
	 * <td valign="top">digitalSignature</td>
	 * <td valign="top">nonRepudiation</td>
	 * <td valign="top">keyEncipherment</td>
	 * <td valign="top">dataEncipherment</td>
	 * <td valign="top">keyAgreement</td>
	 * <td valign="top">keyCertSign</td>
	 * <td valign="top">cRLSign</td>
	 * <td valign="top">encipherOnly</td>
	 * <td valign="top">decipherOnly</td>
	 * </tr>
	 * <tr>
	 * <td align="right" valign="top">ROLE_END_ENTITY</td>
	 * <td align="center" valign="top">&nbsp;</td>
	 * <td align="center" valign="top">&nbsp;</td>
	 * <td align="center" valign="top">*</td>
	 * <td align="center" valign="top">&nbsp;</td>
	 * <td align="center" valign="top">&nbsp;</td>
	 * <td align="center" valign="top">&nbsp;</td>
	 * <td align="center" valign="top">&nbsp;</td>
	 * <td align="center" valign="top">&nbsp;</td>
	 * <td align="center" valign="top">&nbsp;</td>
	 * </tr>
	 * <tr>
	 * <td align="right" valign="top">ROLE_INTERMEDIATE_CA, ROLE_ROOT_CA</td>
	 * <td align="center" valign="top">&nbsp;</td>
	 * <td align="center" valign="top">&nbsp;</td>
	 * <td align="center" valign="top">&nbsp;</td>
	 * <td align="center" valign="top">&nbsp;</td>
	 * <td align="center" valign="top">&nbsp;</td>
	 * <td align="center" valign="top">*</td>
	 * <td align="center" valign="top">&nbsp;</td>
	 * <td align="center" valign="top">&nbsp;</td>
	 * <td align="center" valign="top">&nbsp;</td>
	 * </tr>
	 * </table>
	 *
	 * @exception SslCertificateUsageException on a key usage failure
	 */
	private void checkKeyUsage() throws SslCertificateUsageException {
		// if the intermediate CA does not have the extension, this should be
		// enough
		if (extensions.a(KEY_USAGE_OID) == null
			&& role == ROLE_INTERMEDIATE_CA)
			throw SslCertificateUsageException.createKeyUsage(certificate);

		// The end entity needs keyEncipherment; intermediate and root need keyCertSign. An
		// intermediate without the extension has already failed above.
		final boolean keyUsage[] = certificate.getKeyUsage();

		if (role == ROLE_END_ENTITY) {
			// check for key encipherment
			if (!keyUsage[KEY_USAGE_KEY_ENCIPHERMENT])
				throw SslCertificateUsageException.createKeyUsage(certificate);
		} else // check for cert siging
			if (!keyUsage[KEY_USAGE_KEY_CERT_SIGN])
				throw SslCertificateUsageException.createKeyUsage(certificate);

	}

	/**
	 * Checks the extended key usage.
	 *
	 * @exception SslCertificateUsageException on enhanced key usage failure
	 */

	private void checkExtendedKeyUsage() throws SslCertificateUsageException {
		// a critical extended key usage is only accepted on the end entity
		//
		if (certificate.getCriticalExtensionOIDs().contains(EXTENDED_KEY_USAGE_OID))
			if (role != ROLE_END_ENTITY)
				throw SslCertificateUsageException.createEnhancedKey(certificate);

		// Only the end entity's list is examined. For CA roles the extension only matters through
		// the criticality check above.
		byte[] extKeyUsage =
			extensions.a(EXTENDED_KEY_USAGE_OID);

		// the end entity must allow server authentication
		if (extKeyUsage != null && role == ROLE_END_ENTITY) {
			try {
				// Walks the elements in the sequence. Each must carry tag 6, the DER object
				// identifier tag, or the certificate is rejected.
				i asn1 = new i();
				asn1.a(extKeyUsage, extKeyUsage.length, 0);

				while (asn1.b() < extKeyUsage.length) {
					com.certicom.b.a.a.a.g nextSeq =
						i.a(
							extKeyUsage,
							asn1.b());
					if (nextSeq.a() != 6)
						throw SslCertificateUsageException.createEnhancedKey(certificate);
					byte[] nextOid = new byte[nextSeq.c()];
					System.arraycopy(
						extKeyUsage,
						nextSeq.b(),
						nextOid,
						0,
						nextOid.length);
					// The first server-auth entry accepts. A list without one, or one that fails
					// to parse, falls through to the throw.
					if (bytesEqual(nextOid, SERVER_AUTH_OID)) {
						return;
					}
					// advance to the next element
					asn1.a();
				}
			} catch (CertificateParseException e) {
			}
			// throw if the OID check failed
			throw SslCertificateUsageException.createEnhancedKey(certificate);

		}

	}

	/**
	 * Checks the basic constraints. An intermediate CA must carry the
	 * extension, and when the extension is present every certificate
	 * other than the end entity must be marked as a CA.
	 *
	 * @exception SslCertificateUsageException on basic constraints failure
	 */
	private void checkBasicConstraints() throws SslCertificateUsageException {
		// A negative value is taken to mean the certificate is not marked as a CA.
		int pathLen = certificate.getPathLengthConstraint();

		byte[] basicConstraints =
			extensions.a(BASIC_CONSTRAINTS_OID);

		// A missing extension fails only for an intermediate; root and end entity pass.
		if (basicConstraints == null) {
			if (role == ROLE_INTERMEDIATE_CA)
				throw SslCertificateUsageException.createBasicConstraints(
					certificate);
			return;
		}

		// not a CA although it is used as one
		//
		if ((pathLen < 0 && role != ROLE_END_ENTITY)) {
			throw SslCertificateUsageException.createBasicConstraints(certificate);
		}
	}
	/**
	 * Checks the Netscape cert type.
	 *
	 * @exception SslCertificateUsageException on Netscape cert type failure
	 */
	private void checkNetscapeCertType() throws SslCertificateUsageException {
		byte[] certType = extensions.a(NETSCAPE_CERT_TYPE_OID);

		// Just bail out if it's not there (we should definitely accept if it
		// isn't).
		//
		if (certType != null) {
			try {
				// Must be BIT_STRING with 2 data bytes
				// to examine the right values.
				//
				com.certicom.b.a.a.a.g nextSeq =
				i.a(
					certType,
					0);
				// A DER bit string of two content bytes: an unused-bits count followed by one byte
				// of flags.
				if (nextSeq.a() != 3 || nextSeq.c() != 2)
					throw SslCertificateUsageException.createNestscapeExtension(certificate);
					
				// The byte is sign-extended in the & tests; masks below 128 are unaffected.
				byte type = certType[nextSeq.b() + 1];

				// end entity
				//
				if (role == ROLE_END_ENTITY) {
					// The end entity must carry the SSL server flag.
					if ((type & NS_SSL_SERVER) == 0) 
						throw SslCertificateUsageException.createNestscapeExtension(certificate);						
				}
				else {
					// CA certs
					//
					// should have nsCA 
					//
					if(role == ROLE_INTERMEDIATE_CA || role == ROLE_ROOT_CA) {
						if((type & NS_SSL_CA) == 0) 
							throw SslCertificateUsageException.createNestscapeExtension(certificate);
					}

					// certificates from chain index 2 on
					//
					if(chainIndex >= 2) {
						// Certificates at index 2 or higher must also carry the any-CA flag.
						if((type & NS_ANY_CA) == 0) 
							throw SslCertificateUsageException.createNestscapeExtension(certificate);
					}
				}
			}
			catch (CertificateParseException cpe) {
				throw SslCertificateUsageException.createNestscapeExtension(certificate);			
			}
		}
	}

	/**
	 * Checks the validity period. This is a wrapper for
	 * Certificate.checkValidity().
	 * @exception SslCertificateExpiredException on verification error
	 */
	private void checkValidity() throws SslCertificateExpiredException {
		// Not-yet-valid and expired both map to the same exception; callers can tell them apart
		// only by the dates it carries.
		try {
			certificate.checkValidity();
		} catch (CertificateNotYetValidException ce) {
			SslCertificateExpiredException exception=new SslCertificateExpiredException(
				certificate.getNotBefore(),
				certificate.getNotAfter());
			exception.setCertificate(certificate);
			throw exception ;
		} catch (CertificateExpiredException ce) {
			SslCertificateExpiredException exception= new SslCertificateExpiredException(
				certificate.getNotBefore(),
				certificate.getNotAfter());
			exception.setCertificate(certificate);
			throw exception;
		}

	}
}
