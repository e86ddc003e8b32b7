/*
 * Stand-in for the maker's SDAUtil in sda_core.jar, which no registry serves: only the proxy
 * set-up the tool calls, taken from the environment's proxy variables.
 */
package com.ti.et.utils;

import java.net.URI;

public final class SDAUtil {

	private SDAUtil() {
	}

	/**
	 * Sets the http and https proxy system properties from http_proxy and https_proxy (either
	 * case), so that URL connections go through the proxy this machine names.
	 */
	public static void setHttpProxy() {
		for (String scheme : new String[] { "http", "https" }) {
			String proxy = System.getenv(scheme + "_proxy");
			if (proxy == null) {
				proxy = System.getenv(scheme.toUpperCase() + "_PROXY");
			}
			if (proxy != null && !proxy.isEmpty()) {
				URI uri = URI.create(proxy.contains("://") ? proxy : "http://" + proxy);
				System.setProperty(scheme + ".proxyHost", uri.getHost());
				System.setProperty(scheme + ".proxyPort", String.valueOf(uri.getPort() < 0 ? 80 : uri.getPort()));
			}
		}
	}
}
