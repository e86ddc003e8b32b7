/*
 * Stand-in for the maker's SfntProperties in sda_core.jar, which no registry serves: the
 * licensing settings read from rmscaffe.properties in the working folder, empty without it.
 */
package com.ti.et.sda.sfnt;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class SfntProperties {

	private final Properties properties = new Properties();

	public static SfntProperties createSfntProperties() {
		SfntProperties sfnt = new SfntProperties();
		File file = new File(System.getProperty("user.dir"), "rmscaffe.properties");
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				sfnt.properties.load(in);
			} catch (IOException e) {
				sfnt.properties.clear();
			}
		}
		return sfnt;
	}

	public Properties getProperties() {
		return properties;
	}
}
