package com.ti.eps.diagnostic.utils;

import java.io.File;
import java.io.IOException;

public class WindowsAppDataPath implements AppDataPath{
	
	private final String userHome;
	private static final String APP_DATA_ROAMING = "\\AppData\\Roaming";
	/**
	 * TI_FOLDER starts with a separator and the constructor adds another before it. java.io.File
	 * collapses the doubled separator when it normalises the path.
	 */
	private static final String TI_FOLDER = File.separator + "Texas Instruments" + File.separator + "TI-Diagnostics";
	
	private final File diagnosticFolder;
	private final File diagnosticLogFile;
	
	protected boolean locationAvailable = true;
	
	public WindowsAppDataPath() {
		this.userHome = System.getProperty("user.home");
		this.diagnosticFolder = new File(userHome + APP_DATA_ROAMING + File.separator + TI_FOLDER);
		
		// The result of mkdirs is ignored here, so locationAvailable stays true even if the folder
		// could not be created.
		if (!this.diagnosticFolder.exists()) {
			this.diagnosticFolder.mkdirs();
		}
		this.diagnosticLogFile = new File(userHome + APP_DATA_ROAMING + File.separator + TI_FOLDER + File.separator + "Diagnostic.log");
	}

	@Override
	public String getDiagnosticFolder() {
		return diagnosticFolder.getAbsolutePath();
	}

	@Override
	public String getDiagnosticPattern() {
		return diagnosticLogFile.getAbsolutePath();
	}
	
	/**
	 * Returns true only when the log file already exists and is writable, or was just created. It
	 * returns false when folder creation failed.
	 */
	public boolean createLogFile() throws IOException {
		
		if(!diagnosticsLogFolderExists())  {
			createFolderStructure();
		}
		
		if(locationAvailable) {
			
			if(this.diagnosticLogFile.exists()) {
				return this.diagnosticLogFile.canWrite();
			}else {
				return this.diagnosticLogFile.createNewFile();
			}
		}
		
		return false;
	}

	/**
	 * Check if the folder exist
	 */
	public boolean diagnosticsLogFolderExists() {
		return this.diagnosticFolder.exists();
	}

	/**
	 * Create diagnostics log path if it does not exists
	 * All files will be created inside this path
	 */
	protected void createFolderStructure() {

		File homeFolder = new File(userHome);

		if(homeFolder.canWrite()) {
			locationAvailable = this.diagnosticFolder.mkdirs();
		} else {
			// The folder cannot be made in a home folder that is not writable.
			locationAvailable = false;
		}
	}

	/**
	 * Check if log file exists if not create it
	 * @return true if log file was created or exists and is in write mode
	 * @throws IOException 
	 */
	@SuppressWarnings("unused")
	private boolean checkLogFile() throws IOException {

		if(locationAvailable) {

			if(this.diagnosticLogFile.exists()) {
				return this.diagnosticLogFile.canWrite();
			}else {
				return this.diagnosticLogFile.createNewFile();
			}
		}
		
		return false;
	}

	/**
	 * Get the location where AppData is located
	 */
	@Override
	public String getLogPath() {
		return this.userHome + APP_DATA_ROAMING;
	}

	@Override
	public String getUserLogPath() {
		// This is only the suffix relative to the user home, not an absolute path.
		return APP_DATA_ROAMING;
	}
	
	
	
}
