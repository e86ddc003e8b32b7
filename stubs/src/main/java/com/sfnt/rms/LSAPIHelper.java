/*
 * Stand-in for the licensing library's client API (com.sfnt.rms), which no registry serves. It
 * always refuses: it cannot be initialized, so no grace licence is ever read.
 */
package com.sfnt.rms;

import com.sfnt.rms.exception.LicenseEnforcementException;
import com.sfnt.rms.structs.FeatureInfo;

import java.util.Properties;

public class LSAPIHelper {

	public void init(Properties properties) {
	}

	public int VLSinitialize() throws LicenseEnforcementException {
		throw new LicenseEnforcementException("No licensing service on this machine");
	}

	public int VLSsetContactServer(String server) throws LicenseEnforcementException {
		throw new LicenseEnforcementException("No licensing service on this machine");
	}

	public int VLSgetFeatureInfo(String feature, String version, int index, String server, FeatureInfo info)
			throws LicenseEnforcementException {
		throw new LicenseEnforcementException("No licensing service on this machine");
	}
}
