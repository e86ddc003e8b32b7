package com.ti.eps.diagnostic.utils;

import java.util.ResourceBundle;

/**
 * The tool's messages, for the default locale.
 */
public final class SDADiagnosticResourceBundle {

	public static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.ti.eps.diagnostic.utils.messages");

	private SDADiagnosticResourceBundle() {
	}
}
