package com.ti.eps.diagnostic.exceptions;

/**
 * Thrown when the system information or logs cannot be gathered.
 */
public class SDASysInfoException extends Exception {

	private static final long serialVersionUID = 1L;

	public SDASysInfoException(String message, Throwable cause) {
		super(message, cause);
	}
}
