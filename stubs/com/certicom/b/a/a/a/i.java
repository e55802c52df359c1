package com.certicom.b.a.a.a;

import com.pelvaro.certicom.certificate.CertificateParseException;

/**
 * Stand-in for the outside SSL toolkit's DER reader. The static method reads
 * one element; an instance walks the elements inside a SEQUENCE.
 */
public final class i {

	private byte[] data;
	private int offset;

	/**
	 * Reads the element at an offset.
	 * @param data the DER encoding
	 * @param offset where the element starts
	 * @return the element's tag and where its content lies
	 * @exception CertificateParseException if no whole element lies there
	 */
	public static g a(byte[] data, int offset) throws CertificateParseException {
		if (offset < 0 || offset + 2 > data.length)
			throw new CertificateParseException("no DER element at " + offset);
		int tag = data[offset] & 0xff;
		int length = data[offset + 1] & 0xff;
		int content = offset + 2;
		if (length >= 0x80) {
			int bytes = length & 0x7f;
			if (bytes == 0 || bytes > 3 || content + bytes > data.length)
				throw new CertificateParseException("bad DER length at " + offset);
			length = 0;
			while (bytes-- > 0)
				length = (length << 8) | (data[content++] & 0xff);
		}
		if (content + length > data.length)
			throw new CertificateParseException("DER element at " + offset + " runs past the end");
		return new g(tag, content, length);
	}

	/**
	 * Enters the element at an offset: the current offset becomes that of
	 * its first inner element.
	 * @param data the DER encoding
	 * @param length the number of bytes of data that may be read
	 * @param offset where the element starts
	 * @exception CertificateParseException if no whole element lies there
	 */
	public void a(byte[] data, int length, int offset) throws CertificateParseException {
		g element = a(data, offset);
		if (element.b() + element.c() > length)
			throw new CertificateParseException("DER element at " + offset + " runs past " + length);
		this.data = data;
		this.offset = element.b();
	}

	/**
	 * @return the offset of the current element
	 */
	public int b() {
		return offset;
	}

	/**
	 * Steps past the current element.
	 * @exception CertificateParseException if no whole element lies there
	 */
	public void a() throws CertificateParseException {
		g element = a(data, offset);
		offset = element.b() + element.c();
	}
}
