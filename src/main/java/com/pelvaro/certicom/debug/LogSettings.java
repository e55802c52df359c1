package com.pelvaro.certicom.debug;

/**
 * The switches that decide which exceptions ExceptionLogger prints.
 * Both are off until the caller turns them on.
 */
public class LogSettings {

	/**
	 * Both switches start off, so nothing is printed until a caller sets them. One switch does not
	 * affect the other.
	 */
	private boolean consumedExceptionLogging = false;
	private boolean terminalExceptionLogging = false;

	/**
	 * @return whether exceptions that the SDK consumes are printed
	 */
	public boolean isConsumedExceptionLoggingEnabled() {
		return consumedExceptionLogging;
	}

	/**
	 * @param enabled whether exceptions that the SDK consumes are printed
	 */
	public void setConsumedExceptionLoggingEnabled(boolean enabled) {
		consumedExceptionLogging = enabled;
	}

	/**
	 * @return whether exceptions that end an operation are printed
	 */
	public boolean isTerminalExceptionLoggingEnabled() {
		return terminalExceptionLogging;
	}

	/**
	 * @param enabled whether exceptions that end an operation are printed
	 */
	public void setTerminalExceptionLoggingEnabled(boolean enabled) {
		terminalExceptionLogging = enabled;
	}
}
