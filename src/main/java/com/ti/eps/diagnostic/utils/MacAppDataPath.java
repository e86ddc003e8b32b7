package com.ti.eps.diagnostic.utils;

import java.io.File;
import java.io.IOException;

/**
 * This class will handle the application data paths
 * for the diagnostic tool on Mac.
 *
 */
public class MacAppDataPath implements AppDataPath {

	private static final String PREFERENCES_PATH = "/Library/Preferences";
        private static final String LOGS_PATH = "/Library/Logs";
	/**
	 * Contains the path at UserHome where diagnostic properties will be
	 * stored.
	 */
	private final String diagnosticSubPath;
        private final String userHome;
	
	private File diagnosticFolder;
	private File logFile;
	
	/**
	 * Creates the path to current user home and
	 * defines the path of the diagnostic folder.
	 */
	public MacAppDataPath() {
		// Gives "/Texas Instruments/TI-Diagnostics". The default folder is then
		// "<user.home>/Library/Preferences/Texas Instruments/TI-Diagnostics".
		diagnosticSubPath = File.separator 
				+ TI_FOLDER_NAME + File.separator + DIAGNOSTIC_FOLDER_NAME;
		userHome = System.getProperty("user.home");
		diagnosticFolder = new File(userHome + PREFERENCES_PATH + diagnosticSubPath);
		logFile = new File(userHome + PREFERENCES_PATH + diagnosticSubPath
				+ File.separator + LOG_NAME);
	}
	
	/* (non-Javadoc)
	 * @see com.ti.eps.diagnostic.utils.AppDataPath#getDiagnosticPattern()
	 */
	@Override
	public String getDiagnosticPattern() {
		return logFile.getAbsolutePath();
	}
	
	/* (non-Javadoc)
	 * @see com.ti.eps.diagnostic.utils.AppDataPath#diagnosticsLogFolderExists()
	 */
	@Override
	public boolean diagnosticsLogFolderExists() {
		return diagnosticFolder.exists();
	}
	
	/* (non-Javadoc)
	 * @see com.ti.eps.diagnostic.utils.AppDataPath#createLogFile()
	 */
	@Override
	public boolean createLogFile() throws IOException {
		// The folder is created only when missing. Afterwards getDiagnosticFolder and
		// getDiagnosticPattern report the folder actually used, which may be under user home.
		if (!diagnosticsLogFolderExists() && !createFolderStructure()) {
			return false;
		}
		return createDiagnosticsLogFile();
	}
	
	@Override
	public String getDiagnosticFolder() {
		return diagnosticFolder.getAbsolutePath();
	}
	
	/**
	 * Creates new folder structure for diagnostic tool. If 
	 * the Preferences folder is not writable, the structure
	 * is created at User Home instead.
	 * @return True if folder structure was created successfully or already exists. Otherwise false.
	 */
	protected boolean createFolderStructure() {		
		String basePath = getUserHomeDirectory();
		diagnosticFolder = new File(basePath + diagnosticSubPath);		
		// The fallback folder under user home may exist from an earlier run; mkdirs then returns
		// false, so an existing folder counts as created.
		return diagnosticFolder.mkdirs() || diagnosticFolder.isDirectory();						
	}	
	
	/**
	 * Gets the User Home directory where the application will
	 * store configurations.
	 * @return the Preferences folder if writable, otherwise the user home folder
	 */
	protected String getUserHomeDirectory() {
		String basePath;
		File baseFolder = new File(userHome + PREFERENCES_PATH);
		
		// If Preferences is not writable, the folder becomes "<user.home>/Texas
		// Instruments/TI-Diagnostics".
		if(baseFolder.canWrite()) {
			basePath = baseFolder.getAbsolutePath();			
		} else {
			basePath = new File(userHome).getAbsolutePath();
		}
		return basePath;
	}
	
	/**
	 * Sets the base path where the diagnostic.log would be
	 * stored, the base path is so in case any problem exists,
	 * it can be changed.
	 * @param basePath The base path where the properties for the 
	 * applications are stored.
	 */
	private void setBasePath(String basePath) {
		diagnosticFolder = new File(basePath + diagnosticSubPath);
	}
		
	/**
	 * Creates the diagnostic log file if it does not exists.
	 * If it does exist, its write permission is tested instead.
	 * @return true if diagnostic log file was created successfully
	 * or is writable. False otherwise.
	 * @throws IOException 
	 */
	protected boolean createDiagnosticsLogFile() throws IOException {
		logFile = new File(diagnosticFolder.getAbsolutePath() + 
				File.separator + LOG_NAME);
		// An existing log counts as success only if it can be written.
		if(logFile.exists()) {
			return logFile.canWrite();
		} 
		else {			
			return logFile.createNewFile();			
		}		
	}

	@Override
	public String getLogPath() {
		// Always the Preferences base, even after createFolderStructure fell back to user home.
		return userHome + PREFERENCES_PATH;
	}

	@Override
	public String getUserLogPath() {
		return userHome + LOGS_PATH;
	}
}
