/*
 * Checked exception that only wraps a cause, so callers can catch this failure kind apart from
 * others.
 */
package com.telvovia.simpleblast.Exceptions;

public class SimpleBlastTimeoutException extends Exception {

	public SimpleBlastTimeoutException(Exception cause) {
		super(cause);
	}
}
