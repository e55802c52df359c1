package com.pelvaro.sdk.security;

import com.certicom.b.a.a.a.e;
import com.certicom.b.a.a.a.v;

import java.io.File;
import java.nio.file.Files;

/**
 * The test certificates and CRLs, made by src/test/certs.sh on first use.
 */
public final class TestCerts {

	/** where the certificates lie */
	public static final File DIR = new File("target/test-certs");

	/**
	 * @param name the file's name
	 * @return the file, made if needed
	 * @exception Exception if the script fails
	 */
	public static synchronized File file(String name) throws Exception {
		// The script runs only while prefix.pem is missing, and the class lock keeps two threads
		// from running it at once.
		if (!new File(DIR, "prefix.pem").exists()) {
			// Both paths are relative, so the tests must run from the project root; the script's
			// output goes to the test log.
			Process script = new ProcessBuilder("bash", "src/test/certs.sh", DIR.getPath()).inheritIO().start();
			if (script.waitFor() != 0)
				throw new IllegalStateException("src/test/certs.sh failed");
		}
		// A name the script does not make still gives a File, and reading it then fails.
		return new File(DIR, name);
	}

	/**
	 * @param name the certificate's name, without ".pem"
	 * @return the certificate
	 * @exception Exception if it can't be read
	 */
	public static v cert(String name) throws Exception {
		return new v(Files.readAllBytes(file(name + ".pem").toPath()));
	}

	/**
	 * @param name the CRL's name, without ".crl"
	 * @return the CRL
	 * @exception Exception if it can't be read
	 */
	public static e crl(String name) throws Exception {
		return new e(Files.readAllBytes(file(name + ".crl").toPath()));
	}
}
