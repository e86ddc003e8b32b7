/*
 * Stand-in for the maker's SDAActivation in sda_core.jar, which no registry serves: it carries the
 * listener that hears the activation web service's answers.
 */
package com.ti.et.sda.activation;

public class SDAActivation {

	private final ActivationListener listener;

	public SDAActivation(ActivationListener listener) {
		this.listener = listener;
	}

	public ActivationListener getListener() {
		return listener;
	}
}
