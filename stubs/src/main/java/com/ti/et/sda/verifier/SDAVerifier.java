/*
 * Stand-in for the maker's class verifier in sda_core.jar, which no registry serves: it opens
 * each named jar of the class path with verification on and reads all its entries.
 */
package com.ti.et.sda.verifier;

import com.ti.et.utils.TILogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class SDAVerifier {

	private final List<String> jars;

	public SDAVerifier(List<String> jars) {
		this.jars = jars;
	}

	/**
	 * Reads every entry of each named jar found on the class path; a signed jar whose content
	 * was changed throws SecurityException while it is read. A name not on the class path is
	 * logged.
	 */
	public void verifyClasses() {
		for (String name : jars) {
			File jar = null;
			for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
				if (new File(entry).getName().equals(name)) {
					jar = new File(entry);
				}
			}
			if (jar == null) {
				TILogger.logWarning("SDAVerifier", name + " is not on the class path");
				continue;
			}
			try (JarFile jarFile = new JarFile(jar, true)) {
				byte[] buffer = new byte[8192];
				for (Enumeration<JarEntry> entries = jarFile.entries(); entries.hasMoreElements();) {
					try (InputStream in = jarFile.getInputStream(entries.nextElement())) {
						while (in.read(buffer) >= 0) {
							// Reading to the end checks the entry against its signature.
						}
					}
				}
				TILogger.logInfo("SDAVerifier", name + " verified");
			} catch (IOException | SecurityException e) {
				TILogger.logError("SDAVerifier", name + " failed verification", e);
			}
		}
	}
}
