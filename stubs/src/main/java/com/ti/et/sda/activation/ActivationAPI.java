/*
 * Stand-in for the maker's ActivationAPI in sda_core.jar, which no registry serves. Its web-service
 * check asks the URL that the setting sda.activation.url names.
 */
package com.ti.et.sda.activation;

import com.ti.et.sda.activation.ActivationResultEvent.StatusCode;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ActivationAPI {

	/** System property naming the activation web service's URL. */
	public static final String URL_SETTING = "sda.activation.url";

	private static SDAActivation activation;

	private ActivationAPI() {
	}

	public static void init(SDAActivation sdaActivation) {
		activation = sdaActivation;
	}

	/**
	 * Asks the web service and tells the listener its status.
	 * @return true when the service answered with HTTP 200
	 */
	public static boolean isWebServiceEnabled() {
		boolean enabled = false;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(
					System.getProperty(URL_SETTING, "https://activation.invalid/")).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			enabled = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
			connection.disconnect();
		} catch (IOException e) {
			enabled = false;
		}
		if (activation != null) {
			activation.getListener().validateLicenseResult(
					new ActivationResultEvent(enabled ? StatusCode.SUCCESS : StatusCode.SERVER_ERROR));
		}
		return enabled;
	}
}
