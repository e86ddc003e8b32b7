package com.ti.eps.diagnostic.utils;

import com.sfnt.rms.LSAPIHelper;
import com.sfnt.rms.exception.LicenseEnforcementException;
import com.sfnt.rms.structs.FeatureInfo;
import com.ti.et.sda.sfnt.SfntProperties;
import com.ti.et.utils.TILogger;

import java.util.HashSet;
import java.util.Set;

public class SDAPersistanceReader {

	private LSAPIHelper helper;
	private boolean initialized = false;
	/**
	 * status is set back to this same value after every storage read.
	 */
	private int status = -939519985;
	/**
	 * Static, so it is shared by all instances. The code here only ever adds to it.
	 */
	private static Set<String> graceLicenses = new HashSet<String>();

	/**
	 * Initializes an Helper api
	 */
	public void initialize() {
		try {
			SfntProperties properties = SfntProperties.createSfntProperties();
			helper = new LSAPIHelper();
			
			helper.init(properties.getProperties());
			status = helper.VLSinitialize();
			status = helper.VLSsetContactServer("no-net");
			
			// Set only if the helper calls above throw no LicenseEnforcementException.
			initialized = true;
			TILogger.logInfo(this.getClass().getName(), "SDA PersistanceReader has been initialized.");
		} catch (LicenseEnforcementException e) 
		{
			TILogger.logError(this.getClass().getName(), "API Read local license failed with Error", e);
			TILogger.logError(this.getClass().getName(), "API Read local license failed with Status:" + status);
		}
	}

	/**
	 * Returns if this class is currently initialized or not
	 * 
	 * @return true if it is initialized
	 */
	public boolean isInitialize() {
		return initialized;
	}

	/**
	 * Reads the persistance storage looking for all grace licenses
	 */
	public void readPersistanceStorage() {
		if (initialized) 
		{
			FeatureInfo fInfo = new FeatureInfo();
			// The struct size is set once, and the same fInfo is reused for every index.
			fInfo.structSz.set(fInfo.size());
			int index = 0;
			
			try 
			{
				// Reads features until the API throws when no more are available
				while (true) 
				{
					status = helper.VLSgetFeatureInfo(null, null, index, null, fInfo);
					// A name is added only when status is 0 and isGraceLicense reads 0. The set
					// drops repeated names.
					if (status == 0 &&
						fInfo.isGraceLicense.get() == 0) {
						
						graceLicenses.add(fInfo.feature_name.get());
					}
					index++;
				}

			} catch (LicenseEnforcementException e1) {
				TILogger.logError(this.getClass().getName(), "No more reading from persistance storage");
			} finally {
				status = -939519985;
			}

		} else {
			TILogger.logError(this.getClass().getName(),
					"Reading PersistanceStorage from an unitialized API, last status: " + status);
		}

	}

	/**
	 * Returns the list with all application ids that are a grace license
	 * for the offering this API was initialized with.
	 * 
	 * @return Set a list with application ids of all grace licenses
	 */
	public static Set<String> getGraceLicenses() {
		
		return graceLicenses;
	}

	protected static void setGraceLicense(String graceLicenseName) {
		graceLicenses.add(graceLicenseName);
	}
	
	
}
