package com.certicom.c.c;

import com.certicom.b.a.a.a.v;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;

/**
 * Stand-in for the outside SSL toolkit's engine: runs a client-mode JDK
 * SSLEngine over the streams of a connection.
 */
public final class e {

	private static final ByteBuffer NOTHING = ByteBuffer.allocate(0);

	private final SSLEngine engine;
	private final InputStream in;
	private final OutputStream out;
	// records as read, and plain text not yet read; both ready for reading
	private final ByteBuffer received;
	private final ByteBuffer plain;
	// the record being sent
	private final ByteBuffer record;

	/**
	 * @param engine the JDK's engine, in client mode
	 * @param in the stream of records from the server
	 * @param out the stream of records to the server
	 */
	public e(SSLEngine engine, InputStream in, OutputStream out) {
		this.engine = engine;
		this.in = in;
		this.out = out;
		received = ByteBuffer.allocate(engine.getSession().getPacketBufferSize());
		received.flip();
		plain = ByteBuffer.allocate(engine.getSession().getApplicationBufferSize());
		plain.flip();
		record = ByteBuffer.allocate(engine.getSession().getPacketBufferSize());
	}

	/**
	 * Sets the cipher suites that may be negotiated.
	 * @param suites the suites' names
	 * @exception NoSuchAlgorithmException if a name is not known
	 */
	public void a(String[] suites) throws NoSuchAlgorithmException {
		try {
			engine.setEnabledCipherSuites(suites);
		} catch (IllegalArgumentException ex) {
			throw new NoSuchAlgorithmException(ex.getMessage());
		}
	}

	/**
	 * @return the cipher suites that may be negotiated
	 */
	public String[] q() {
		return engine.getEnabledCipherSuites();
	}

	/**
	 * Makes the handshake.
	 * @exception IOException if it fails
	 */
	public void e() throws IOException {
		engine.beginHandshake();
		handshake();
	}

	private void handshake() throws IOException {
		while (true) {
			switch (engine.getHandshakeStatus()) {
			case NEED_WRAP:
				wrap(NOTHING);
				break;
			case NEED_UNWRAP:
				if (!unwrap())
					throw new IOException("connection closed during the handshake");
				break;
			case NEED_TASK:
				Runnable task;
				while ((task = engine.getDelegatedTask()) != null)
					task.run();
				break;
			default:
				return;
			}
		}
	}

	private synchronized void wrap(ByteBuffer data) throws IOException {
		SSLEngineResult result;
		do {
			record.clear();
			result = engine.wrap(data, record);
			out.write(record.array(), 0, record.position());
		} while (data.hasRemaining() && result.getStatus() == SSLEngineResult.Status.OK);
		out.flush();
	}

	/**
	 * Unwraps the next record, reading from the server as needed.
	 * @return false if the server has closed the connection
	 */
	private boolean unwrap() throws IOException {
		plain.compact();
		try {
			while (true) {
				SSLEngineResult result = engine.unwrap(received, plain);
				if (result.getStatus() != SSLEngineResult.Status.BUFFER_UNDERFLOW)
					return result.getStatus() != SSLEngineResult.Status.CLOSED;
				received.compact();
				int count = in.read(received.array(), received.position(), received.remaining());
				if (count < 0)
					return false;
				received.position(received.position() + count);
				received.flip();
			}
		} finally {
			plain.flip();
		}
	}

	/**
	 * @return the stream of plain text from the server
	 */
	public InputStream c() {
		return new InputStream() {
			public int read() throws IOException {
				byte[] one = new byte[1];
				return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
			}

			public int read(byte[] b, int off, int len) throws IOException {
				synchronized (plain) {
					while (!plain.hasRemaining()) {
						if (!unwrap())
							return -1;
						handshake();
					}
					int count = Math.min(len, plain.remaining());
					plain.get(b, off, count);
					return count;
				}
			}
		};
	}

	/**
	 * @return the stream of plain text to the server
	 */
	public OutputStream b() {
		return new OutputStream() {
			public void write(int b) throws IOException {
				write(new byte[] { (byte) b }, 0, 1);
			}

			public void write(byte[] b, int off, int len) throws IOException {
				wrap(ByteBuffer.wrap(b, off, len));
			}
		};
	}

	/**
	 * Sends close_notify and closes the stream to the server.
	 * @exception IOException on a network error
	 */
	public void h() throws IOException {
		engine.closeOutbound();
		try {
			wrap(NOTHING);
		} finally {
			out.close();
		}
	}

	/**
	 * @return whether the handshake is done and the connection not closed
	 */
	public boolean t() {
		return !engine.isOutboundDone() && !"NONE".equals(engine.getSession().getProtocol());
	}

	/**
	 * @return the negotiated protocol version
	 */
	public a m() {
		return new a(engine.getSession().getProtocol());
	}

	/**
	 * @return the server's certificate
	 */
	public v i() {
		return d().m()[0];
	}

	/**
	 * @return the session
	 */
	public f d() {
		return new f(engine.getSession());
	}
}
