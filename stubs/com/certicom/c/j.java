package com.certicom.c;

import com.certicom.b.a.a.a.v;
import com.certicom.c.c.e;
import com.certicom.c.c.f;
import com.pelvaro.certicom.certificate.Certificate;
import com.pelvaro.sdk.security.CertificateChain;
import com.pelvaro.sdk.security.exceptions.SslException;
import com.pelvaro.sdk.security.ssl.SslRevocationLookup;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509ExtendedTrustManager;

/**
 * Stand-in for the outside SSL toolkit's engine factory: one JDK SSLContext,
 * whose client session cache is the session database, and whose trust
 * manager checks the server's chain with CertificateChain. Like the toolkit,
 * it speaks TLS up to 1.2.
 */
public final class j {

	private final Certificate[] roots;
	private final SslRevocationLookup lookup;
	private final int revocationMode;
	private final SSLContext context;

	/**
	 * @param roots the trusted certificates
	 * @param lookup where CRLs are found, or null
	 * @param revocationMode as CertificateChain.setRevocationChecking takes it
	 * @exception GeneralSecurityException if the JDK has no TLS 1.2
	 */
	public j(Certificate[] roots, SslRevocationLookup lookup, int revocationMode)
		throws GeneralSecurityException {
		this.roots = roots;
		this.lookup = lookup;
		this.revocationMode = revocationMode;
		context = SSLContext.getInstance("TLSv1.2");
		context.init(null, new TrustManager[] { new ChainTrustManager() }, null);
	}

	/**
	 * Makes an engine for a connection.
	 * @param in the stream from the server
	 * @param out the stream to the server
	 * @param name "address:port" of the server, the key for resuming sessions
	 * @return the engine
	 */
	public e a(InputStream in, OutputStream out, String name) {
		int colon = name.lastIndexOf(':');
		SSLEngine engine = context.createSSLEngine(name.substring(0, colon),
			Integer.parseInt(name.substring(colon + 1)));
		engine.setUseClientMode(true);
		return new e(engine, in, out);
	}

	private final class ChainTrustManager extends X509ExtendedTrustManager {

		public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine)
			throws CertificateException {
			try {
				v[] certs = new v[chain.length];
				for (int k = 0; k < chain.length; k++)
					certs[k] = new v(chain[k].getEncoded());
				CertificateChain validated = new CertificateChain(certs[0]);
				validated.setRevocationChecking(lookup, revocationMode);
				validated.build(certs, roots);

				certs = new v[validated.getCertificates().size()];
				validated.getCertificates().copyInto(certs);
				SSLSession session = engine.getHandshakeSession();
				session.putValue(f.CHAIN, certs);
				session.putValue(f.CRLS, validated.getCrls());
			} catch (SslException ex) {
				throw new CertificateException(ex);
			} catch (com.pelvaro.certicom.certificate.CertificateException ex) {
				throw new CertificateException(ex);
			}
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket)
			throws CertificateException {
			throw new CertificateException("engines only");
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
			throw new CertificateException("engines only");
		}

		public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine)
			throws CertificateException {
			throw new CertificateException("client mode only");
		}

		public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket)
			throws CertificateException {
			throw new CertificateException("client mode only");
		}

		public void checkClientTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
			throw new CertificateException("client mode only");
		}

		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}
	}
}
