package com.ti.eps.diagnostic.utils;

import com.ti.eps.diagnostic.SDATIDiagnostic;
import com.ti.eps.diagnostic.ui.SDADiagnosticDialog;
import com.ti.et.utils.TILogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Class used for extracting installation versions of TI Software.
 * It calls versions.sh and collects the output and puts it into 
 * a file.
 */
public class DiagnosticVersionPopulator {
	
	private String[] pids;
	private String errorMessage;
	private boolean scriptExists = true;
	private String echoMessage;
	private String scriptPath;
	
	private static final String SCRIPT_NAME = "versions.sh";
	
	protected static final String DIAGNOSTIC_PROPERTIES_NAME = "diagnostic.properties";

	private boolean filePathChanged = false;
	
	/**
	 * This constructor leaves pids null. setPids or populatePidsForScript must run before
	 * runProcessForPids, because setCommandArguments passes pids to Arrays.asList.
	 */
	protected DiagnosticVersionPopulator() {
		// To prevent default constructor.
	}
	
	/**
	 * 
	 * @param pidFromProperties List containing all installed apps.
	 */
	public DiagnosticVersionPopulator(List<Integer> pidFromProperties) {
		// A null or empty list stops the JVM here, so a constructed instance always holds at least
		// one pid.
		populatePidsForScript(pidFromProperties);
	}

	/**
	 * Store the pids in an array of String storing the pids that TI
	 * applications will have in a given operating system.
	 * In case of an empty list received, application will not continue.
	 * @param pidFromProperties List containing all installed apps.
	 */
	protected void populatePidsForScript(List<Integer> pidFromProperties) {
		if (isPidListEmpty(pidFromProperties)) {			
			showAppsNotFoundError();
		} else {
			storePids(pidFromProperties);
		}
	}

	/**
	 * Iterate through the list and store each pid on the array of pids.
	 * @param pidFromProperties List containing all installed applications.
	 */
	private void storePids(List<Integer> pidFromProperties) {
		// The array keeps the list order, and each Integer becomes its decimal text: [12, 7] gives
		// {"12", "7"}. A null element throws NullPointerException.
		pids = new String[pidFromProperties.size()];
		for (int i = 0; i < pidFromProperties.size(); i++) {
			pids[i] = pidFromProperties.get(i).toString();
		}
	}

	/**
	 * Returns true if the list of pids received is null or empty.
	 * @param pidFromProperties List containing all installed applications.
	 * @return boolean value indicating if the list of installed apps
	 * is empty or no.
	 */
	private static boolean isPidListEmpty(List<Integer> pidFromProperties) {
		return pidFromProperties == null || pidFromProperties.isEmpty();
	}

	/**
	 * Show error dialog when no required applications are installed.
	 * Also, exit the application.
	 */
	private void showAppsNotFoundError() {
		SDADiagnosticDialog.showErrorDialog(
				SDATIDiagnostic.getMainWindow(), 
				SDADiagnosticStrings.getMessage("error.apps.notfound"));
		TILogger.logError(this.getClass().getName(), "ti.version  from properties is empty");
		// The JVM stops here, so the caller never continues with pids unset.
		System.exit(0);
	}

	
	/**
	 * Executes the shell script to retrieve version
	 * information from applications classified on properties file.
	 * @throws Exception if the InputStream of the script becomes broken it will throw 
	 * an exception, like when the system terminates the execution of the script.
	 */
	public void runProcessForPids() throws Exception {
		// checkScriptExists can only clear the flag. After setScriptExists(false), the script
		// stays skipped even when the file is present.
		checkScriptExists();
		if (scriptExists) {
			echoMessage = executeVersionScript();
		} 
	}

	/**
	 * Checks whether versions.sh file exists. If it does not
	 * scriptExists attribute will be set to false. 
	 * @return true if versions.sh exists, False otherwise.
	 */
	private boolean checkScriptExists() {
		// The path is rebuilt on every run, replacing any value given through setScriptPath.
		scriptPath = SDADiagnosticUtils.CURRENT_PATH + File.separator + SCRIPT_NAME;
		TILogger.logInfo(this.getClass().getName(), "Running script from: " + scriptPath);
		File file = new File(scriptPath);
		// Check if the file exists..
		if (!file.exists()) {
			TILogger.logError(this.getClass().getName(), SCRIPT_NAME + " script not found");
			scriptExists = false;
		}
		return scriptExists;
	}

	/**
	 * This method executes the versions.sh script.
	 * First, it sets all the parameters that must be passed to the command
	 * line and then, it calls exec method on the Runtime object
	 * (this executes the application) obtaining an instance 
	 * of a Process class. Finally  reads 
	 * whatever is coming from the output stream and stores
	 * it into the content String. Same for the error stream.
	 * @return a String containing all content produced by the 
	 * shell script executed.
	 * @throws IOException if the InputStream of the script becomes broken.
	 * @throws InterruptedException if the process thread is interrupted.
	 */
	protected String executeVersionScript() throws Exception {
		Process process;
		String content = null;
		// Builds the command "/bin/sh <scriptPath> <pid> <pid> ...".
		String[] command = setCommandArguments(pids);
		process = Runtime.getRuntime().exec(command);
		
		BufferedReader errorReader = new BufferedReader (new InputStreamReader(process.getErrorStream()));
		BufferedReader outputReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
		
		// stderr is kept in errorMessage. Only stdout becomes the echo message that is later
		// written to diagnostic.properties. Both are read before waitFor, stdout first, so the
		// script never waits on a full pipe.
		try {
			content = readAll(outputReader);
			errorMessage = readAll(errorReader);
		} finally {
			outputReader.close();
			errorReader.close();
		}
		process.waitFor();
		return content;
	}

	/**
	 * Reads all information from incoming BufferedReader and
	 * fills a string buffer
	 * @param br reader to read all lines from
	 * @return all lines read, each one followed by a line break
	 * @throws IOException if reading fails
	 */
	private static String readAll(BufferedReader br) throws IOException {
		String line;
		StringBuffer readContent = new StringBuffer();
		while ((line = br.readLine()) != null) {
			// Every line gets a trailing newline, including the last. Output lines "a" and "b"
			// give "a\nb\n", and no output gives "".
			readContent.append(line+"\n");
		}
		return readContent.toString();
	}

	/**
	 * Adds shell terminal arguments to the script execution. It is 
	 * the 'versions.sh' script and all the Pids that it has to filter for 
	 * on list of applications.
	 * @param pids An array of Strings with all PID to receive information from.
	 * @return String array with all arguments to be executed on the command line.
	 */
	protected String[] setCommandArguments(String[] pids) {
		// exec(String[]) runs without a shell parsing the line, so a script path with spaces stays
		// a single argument. For pids {"12", "7"} the result is ["/bin/sh", scriptPath, "12",
		// "7"].
		List<String> command = new ArrayList<String>();
		command.add("/bin/sh");
		command.add(scriptPath);
		command.addAll(Arrays.asList(pids));	
		
		return command.toArray(new String[command.size()]);
	}

	public void createDiagnosticProperties() {
		// Only non-empty script stdout is written. A run that was skipped or produced no output
		// just logs.
		if (hasEchoMessage()) {
			writeContentsToFile();	
		} else {
			logEchoUnavailable();
		}		
	}

	/**
	 * Says if object has a not empty echo Message	 	 
	 * @return true if the echo message is not null or empty.
	 */
	private boolean hasEchoMessage() {		
		return echoMessage != null && echoMessage.length() > 0;
	}

	
	/**
	 * Writes the echo message to the diagnostic properties file.
	 * If the file writer can not be created, the file will not
	 * be written.
	 */	
	protected void writeContentsToFile() {
		FileWriter fileWriter = createFileWriterFromFile(useLogPathToCreateDiagnosticFile());
		writeContentsToFile(fileWriter);
	}
	
	/**
	 * Writes the received content to fileWriter object.
	 * If there was a problem creating the file, the provided
	 * FileWriter will be null. In that case we can't print
	 * content to the file.
	 * @param fileWriter file writer that will write to a file.
	 */
	protected void writeContentsToFile(FileWriter fileWriter) {
		if (fileWriter != null) {
			try (fileWriter) {
				fileWriter.write(echoMessage);
				fileWriter.flush();
			} catch (IOException e) {
				TILogger.logError(this.getClass().getName(), "Error writing contents to the file", e);
			}
		} 
	}
	
	/**
	 * Creates the File Writer with file provided.
	 * @param file File used to create the FileWriter
	 * @return The FileWriter instance with the provided file.
	 */
	protected FileWriter createFileWriterFromFile(File file) {
		FileWriter fileWriter = null;
		// With no file (no diagnostic folder) there is no writer, and nothing is written.
		if (file == null) {
			return fileWriter;
		}
		try {
			fileWriter = new FileWriter(file);
		} catch (IOException e) {
			TILogger.logError(this.getClass().getName(), "Can not create file writer: ", e);
		} 
		return fileWriter;
	}
	
	/**
	 * Uses the diagnostic folder to create a file 
	 * where data will be written.
	 * @return File instance with location and name of file
	 * that will be created, or null if the diagnostic folder does not exist.
	 */
	protected File useLogPathToCreateDiagnosticFile() {
		// The flag records that this method was called, not that a file exists. It is set even
		// when null is returned.
		filePathChanged = true;
		String diagnosticFolder = SDADiagnosticUtils.getAppDataPath().getDiagnosticFolder();		
		File folder = new File(diagnosticFolder);
		if (folder.exists()) {
			File propertiesFile = new File(diagnosticFolder + 
					File.separator + DIAGNOSTIC_PROPERTIES_NAME);
			// A failed createNewFile is only logged. The File is still returned, and FileWriter
			// then tries to create it again.
			if (!propertiesFile.exists()) {
				try {
					propertiesFile.createNewFile();	// Create the main file.				
				} catch (IOException e) {
					TILogger.logError(this.getClass().getName(), "Can not create file for: " + propertiesFile.getAbsolutePath(), e);
				} 
			}			
			return propertiesFile;
		} else {			
			return null;
		}
	}

	private void logEchoUnavailable() {
		TILogger.logError(this.getClass().getName(), "Information from version.sh can not be provided");
	}

	/**
	 * Return a clone of the pids array obtained form 
	 * installed TI Applications.
	 * @return string array (a clone) containing pids.
	 */
	protected String[] getPids() {
		// Returns a copy so callers cannot alter the arguments passed to the script. Throws
		// NullPointerException if pids was never set.
		return pids.clone();
	}
	
	/**
	 * Returns the Error message obtained from running <b>versions.sh</b>, if any.
	 * @return error message
	 */
	protected String getErrorMessage() {
		return errorMessage;
	}
	
	/**
	 * @return the content
	 */
	public String getEchoMessage() {
		return echoMessage;
	}	


	/**
	 * Set the pids array. The list of ids
	 * of installed TI applications.
	 * @param pids
	 */
	protected void setPids(String[] pids) {
		// Copied so later changes to the caller's array do not reach the command.
		this.pids = pids.clone();
	}

	/**
	 * Set script exists, in case that we should set it to false
	 * if we want to cause the script not to run.
	 * @param status
	 */
	protected void setScriptExists(boolean status) {
		this.scriptExists = status;		
	}

	/**
	 * Set the script path for the script engine. This value should
	 * be changed in case that we are wanting to test not existing 
	 * scripts.
	 * @param scriptPath
	 */
	protected void setScriptPath(String scriptPath) {
		this.scriptPath = scriptPath;		
	}

	/**
	 * Set the echo message, if we want to put something else than
	 * the output of 'versions.sh'
	 * @param echo to modify the echo message
	 */
	protected void setEchoMessage(String echo) {
		this.echoMessage = echo;
	}


	public boolean isFilePathChanged() {
		return filePathChanged;
	}
}
