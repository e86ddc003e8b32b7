/*
 * Stand-in for the licensing library's enforcement exception (com.sfnt.rms), which no registry
 * serves.
 */
package com.sfnt.rms.exception;

public class LicenseEnforcementException extends Exception {

	private static final long serialVersionUID = 1L;

	public LicenseEnforcementException(String message) {
		super(message);
	}
}
