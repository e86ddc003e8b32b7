/*
 * Stand-in for the licensing library's decode exception (com.sfnt.rms), which no registry serves.
 */
package com.sfnt.rms.exception;

public class LicenseDecodeException extends Exception {

	private static final long serialVersionUID = 1L;

	public LicenseDecodeException(String message) {
		super(message);
	}
}
