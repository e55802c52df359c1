package com.certicom.c.c;

/**
 * Stand-in for the outside SSL toolkit's protocol version, named as the
 * JDK names it.
 */
public final class a {

	/** TLS 1.0 */
	public static final a g = new a("TLSv1");
	/** SSL 3.0 */
	public static final a i = new a("SSLv3");

	private final String name;

	/**
	 * @param name the protocol's name
	 */
	public a(String name) {
		this.name = name;
	}

	public boolean equals(Object obj) {
		return obj instanceof a && ((a) obj).name.equals(name);
	}

	public int hashCode() {
		return name.hashCode();
	}

	public String toString() {
		return name;
	}
}
