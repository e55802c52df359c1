package com.certicom.c.c;

import com.certicom.b.a.a.a.v;

import java.util.Enumeration;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSessionContext;

/**
 * Stand-in for the outside SSL toolkit's session: reads the JDK's session,
 * where the trust manager of com.certicom.c.j left the validated chain and
 * its CRLs.
 */
public final class f {

	/** the session value holding the validated chain, a v[] */
	public static final String CHAIN = "validated chain";
	/** the session value holding the CRLs checked, an e[] */
	public static final String CRLS = "checked CRLs";

	private final SSLSession session;

	f(SSLSession session) {
		this.session = session;
	}

	/**
	 * @return the negotiated cipher suite
	 */
	public String c() {
		return session.getCipherSuite();
	}

	/**
	 * @return the server's chain as validated, server certificate first
	 */
	public v[] m() {
		return (v[]) session.getValue(CHAIN);
	}

	/**
	 * @return the CRLs checked, entry k for the certificate at index k of the chain
	 */
	public com.certicom.b.a.a.a.e[] n() {
		return (com.certicom.b.a.a.a.e[]) session.getValue(CRLS);
	}

	/**
	 * Empties the session database, so that the next connection makes a full
	 * handshake.
	 */
	public void f() {
		SSLSessionContext sessions = session.getSessionContext();
		for (Enumeration ids = sessions.getIds(); ids.hasMoreElements();) {
			SSLSession cached = sessions.getSession((byte[]) ids.nextElement());
			if (cached != null)
				cached.invalidate();
		}
	}
}
