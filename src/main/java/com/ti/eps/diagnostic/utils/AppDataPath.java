package com.ti.eps.diagnostic.utils;

import java.io.IOException;

public interface AppDataPath {
	
	/**
	 * File name of the diagnostic log. Implementations place it inside the diagnostic folder.
	 */
	public static final String LOG_NAME = "Diagnostic.log";
	/**
	 * Implementations nest this folder inside TI_FOLDER_NAME, giving "Texas
	 * Instruments/TI-Diagnostics" under a platform base path.
	 */
	public static final String DIAGNOSTIC_FOLDER_NAME = "TI-Diagnostics";
	public static final String TI_FOLDER_NAME = "Texas Instruments";
	
	/**
	 * Gets the Logs file pattern for log base file.
	 * @return the Logs pattern
	 */
	public String getDiagnosticPattern();
	
	/**
	 * Checks if the folder structure for diagnostic logs exists.
	 * @return true if the folder exists, false if does not exists.
	 */
	public boolean diagnosticsLogFolderExists();
	
	/**
	 * Creates log file in AppData folder.
	 * @return True if file was created successfully.
	 * @throws IOException 
	 */
	public boolean createLogFile() throws IOException;

	public String getDiagnosticFolder();

	public String getLogPath();

	public String getUserLogPath();
}
