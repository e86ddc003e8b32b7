/*
 * Stand-in for the maker's logging class in sda_core.jar, which no registry serves:
 * the calls the tool makes, written over java.util.logging.
 */
package com.ti.et.utils;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public final class TILogger {

	private static final Logger LOGGER = Logger.getLogger("com.ti");

	private TILogger() {
	}

	/**
	 * Sets the level and adds a file handler writing to the given java.util.logging pattern.
	 */
	public static void init(Level level, String pattern, boolean append) {
		LOGGER.setLevel(level);
		try {
			FileHandler handler = new FileHandler(pattern, append);
			handler.setFormatter(new SimpleFormatter());
			LOGGER.addHandler(handler);
		} catch (IOException e) {
			LOGGER.log(Level.WARNING, "Cannot open the log file " + pattern, e);
		}
	}

	public static void logInfo(String tag, String message) {
		LOGGER.logp(Level.INFO, tag, null, message);
	}

	public static void logWarning(String tag, String message) {
		LOGGER.logp(Level.WARNING, tag, null, message);
	}

	public static void logError(String tag, String message) {
		LOGGER.logp(Level.SEVERE, tag, null, message);
	}

	public static void logError(String tag, String message, Throwable thrown) {
		LOGGER.logp(Level.SEVERE, tag, null, message, thrown);
	}
}
