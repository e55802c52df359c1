package com.certicom.b.a;

/**
 * Stand-in for the outside SSL toolkit's extension access of a certificate.
 */
public interface b {

	/**
	 * Returns the value of an extension.
	 * @param oid the extension's OID
	 * @return the content of its extnValue OCTET STRING, or null if absent
	 */
	byte[] a(String oid);
}
