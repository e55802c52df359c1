/*
 * Checks that ExceptionLogger prints consumed and terminal exceptions only while the matching
 * switch is on, by capturing everything written to standard output and error during logging.
 */
package com.pelvaro.certicom.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ExceptionLoggerTest {

	/** Logs through both methods and returns what went to standard output and error. */
	private static String logBoth() {
		PrintStream out = System.out;
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Both streams go into one autoflushing buffer, so the test holds whichever stream the
		// logger writes to.
		System.setOut(new PrintStream(printed, true));
		System.setErr(new PrintStream(printed, true));
		try {
			ExceptionLogger.logConsumedException(new Exception("consumed one"));
			ExceptionLogger.logTerminalException(new Exception("terminal one"));
		} finally {
			// Restored in finally so a throwing logger cannot leave the test runner's streams
			// redirected.
			System.setOut(out);
			System.setErr(err);
		}
		return printed.toString();
	}

	@Test
	public void printsOnlyWhatItsSwitchesAllow() {
		// Relies on both switches being off in the shared singleton; the switches persist between
		// calls, so each step turns one off before enabling the other.
		assertEquals("", logBoth());
		ExceptionLogger.getInstance().setConsumedExceptionLoggingEnabled(true);
		String printed = logBoth();
		assertTrue(printed, printed.contains("consumed one") && !printed.contains("terminal one"));
		ExceptionLogger.getInstance().setConsumedExceptionLoggingEnabled(false);
		ExceptionLogger.getInstance().setTerminalExceptionLoggingEnabled(true);
		printed = logBoth();
		assertTrue(printed, printed.contains("terminal one") && !printed.contains("consumed one"));
	}
}
