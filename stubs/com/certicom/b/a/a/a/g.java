package com.certicom.b.a.a.a;

/**
 * Stand-in for the outside SSL toolkit's DER element: where an element's
 * content lies, as read by i.
 */
public final class g {

	private final int tag;
	private final int offset;
	private final int length;

	g(int tag, int offset, int length) {
		this.tag = tag;
		this.offset = offset;
		this.length = length;
	}

	/**
	 * @return the element's tag
	 */
	public int a() {
		return tag;
	}

	/**
	 * @return the offset of the element's content
	 */
	public int b() {
		return offset;
	}

	/**
	 * @return the length of the element's content
	 */
	public int c() {
		return length;
	}
}
