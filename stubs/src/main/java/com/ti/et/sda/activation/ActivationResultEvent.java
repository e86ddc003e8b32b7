/*
 * Stand-in for the maker's ActivationResultEvent in sda_core.jar, which no registry serves: the
 * status of one call to the activation web service.
 */
package com.ti.et.sda.activation;

public class ActivationResultEvent {

	public enum StatusCode {
		SUCCESS, SERVER_ERROR
	}

	private final StatusCode statusCode;

	public ActivationResultEvent(StatusCode statusCode) {
		this.statusCode = statusCode;
	}

	public StatusCode getStatusCode() {
		return statusCode;
	}
}
