/*
 * Stand-in for the maker's SettingPreferences in sda_core.jar, which no registry serves: it reads
 * license.conf from settings.properties in the product's preferences folder.
 */
package com.ti.et.sda.properties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class SettingPreferences {

	private final Properties settings = new Properties();

	public SettingPreferences(String preferencesPath) throws IOException {
		File file = new File(preferencesPath, "settings.properties");
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				settings.load(in);
			}
		}
	}

	/** The licence configuration number; 0 when none is set. */
	public int getLicenseConf() {
		return Integer.parseInt(settings.getProperty("license.conf", "0").trim());
	}
}
