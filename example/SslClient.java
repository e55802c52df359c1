/*
 * Reads a root certificate from a file, opens an SSL connection to a host either directly or
 * through a SOCKS5 proxy, and checks the server certificate's common name against the host. It
 * then prints the negotiated protocol, suite, common name, chain and framing overhead. After that,
 * bytes are relayed both ways: a daemon thread sends standard input while the main thread prints
 * the server's replies until that stream ends. Any failure is logged and exits with status 1.
 */
import com.certicom.b.a.a.a.v;
import com.certicom.c.j;
import com.pelvaro.certicom.certificate.Certificate;
import com.pelvaro.certicom.debug.ExceptionLogger;
import com.pelvaro.sdk.security.CertificateValidator;
import com.pelvaro.sdk.security.certificate.X509Certificate;
import com.pelvaro.sdk.security.socks.client.Socks5Socket;
import com.pelvaro.sdk.security.ssl.SslParameters;
import com.pelvaro.sdk.security.ssl.SslSocket;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Connects to HOST:PORT over SSL, directly or through a SOCKS5 proxy, trusting
 * the root certificate in ROOT.pem; prints the connection's parameters, then
 * copies standard input to the connection and the answer to standard output.
 * Usage: java -cp target/classes example/SslClient.java HOST PORT ROOT.pem [PROXY_HOST PROXY_PORT]
 */
public class SslClient {

	private static final String[] SUITES = {
		"TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384", "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256" };

	public static void main(String[] args) {
		// LogSettings starts with terminal logging off, so without this the catch blocks below
		// would print nothing.
		ExceptionLogger.getInstance().setTerminalExceptionLoggingEnabled(true);
		try {
			String host = args[0];
			int port = Integer.parseInt(args[1]);
			Certificate[] roots = { new v(Files.readAllBytes(Paths.get(args[2]))) };
			// The proxy path needs at least five arguments; with exactly four, args[3] is silently
			// ignored.
			java.net.Socket plain = args.length > 4
				? new Socks5Socket(args[3], Integer.parseInt(args[4]), host, port)
				: new SslSocket(host, port);
			final SslSocket socket = new SslSocket(plain, new j(roots, null, 0), SUITES);

			SslParameters parameters = socket.getSslParameters();
			X509Certificate[] chain = parameters.getCertificateChain();
			// A mismatch throws, which skips every print and ends in the catch below; an empty
			// chain also fails here, with an index error.
			new CertificateValidator(chain[0], 0).checkCommonName(host);
			System.out.println("protocol: " + parameters.getProtocolVersion());
			System.out.println("suite: " + parameters.getCiphersuite());
			System.out.println("common name: " + parameters.getCommonname());
			for (int k = 0; k < chain.length; k++)
				System.out.println("chain " + k + ": " + chain[k].getSubjectDN().getName());
			System.out.println("framing overhead: " + socket.getFramingOverhead());

			Thread sender = new Thread() {
				public void run() {
					try {
						copy(System.in, socket.getOutputStream());
					} catch (Exception ex) {
						ExceptionLogger.logTerminalException(ex);
					}
				}
			};
			// Daemon, so a sender still blocked reading standard input does not keep the JVM alive
			// once the reply stream has ended.
			sender.setDaemon(true);
			sender.start();
			copy(socket.getInputStream(), System.out);
			socket.close();
		} catch (Exception ex) {
			ExceptionLogger.logTerminalException(ex);
			System.exit(1);
		}
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buffer = new byte[4096];
		// Stops when read returns -1 at end of stream; flushing each chunk shows replies at once
		// instead of waiting for more data.
		for (int count; (count = in.read(buffer)) > 0;) {
			out.write(buffer, 0, count);
			out.flush();
		}
	}
}
