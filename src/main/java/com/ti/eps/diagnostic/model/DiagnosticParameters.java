package com.ti.eps.diagnostic.model;

/**
 * Launcher parameters (--p=ID --v=VERSION) that name the one product to diagnose.
 */
public class DiagnosticParameters {

	private int laucherProductId;
	private String launcherVersion;

	public int getLaucherProductId() {
		return laucherProductId;
	}

	public void setLaucherProductId(int laucherProductId) {
		this.laucherProductId = laucherProductId;
	}

	public String getLauncherVersion() {
		return launcherVersion;
	}

	public void setLauncherVersion(String launcherVersion) {
		this.launcherVersion = launcherVersion;
	}
}
