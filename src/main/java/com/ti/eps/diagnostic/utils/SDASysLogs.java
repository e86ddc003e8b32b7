/*
 * Gathers system diagnostics into HTML and log files and returns the files it produced. On
 * platforms other than Mac, exportSystemLogs runs once per application log folder: it chooses a
 * folder, copies the stylesheet there, resets the shared systemInfoOutput, and lets runCommand and
 * runNetWorkCommand append one table row per command. It then writes SystemInfo.html through
 * createSystemLogsHTMLDocument and exports the NT event logs through SDANTEvent. On Mac it writes
 * system_profiler output to a temp log instead. Each started process is passed to the worker
 * through setProcess before waitFor.
 */
package com.ti.eps.diagnostic.utils;

import com.ti.eps.diagnostic.actions.SDACollectLogsAction;
import com.ti.eps.diagnostic.actions.SDAWorker;
import com.ti.eps.diagnostic.exceptions.SDASysInfoException;
import com.ti.eps.diagnostic.jni.SDANTEvent;
import com.ti.et.utils.TILogger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Class SDASysLogs
 * This class will collect the requested system logs and create HTML reports with the information retrieved from the system.
 *
 */
public class SDASysLogs {

	private static final String LOG_TAG = "SDASysLogs";
	private static final String NT_APPLICATION_FILE = "NTApplication.html";
	private static final String NT_SYSTEM_FILE = "NTSystem.html";
	private static final String NT_SECURITY_FILE = "NTSecurity.html";
	private static final String APPLE_LOG_PATH = System.getProperty("java.io.tmpdir") + "AppleSystemInfo.log";
	private static final String WMIC_COMMAND = "wmic";
	private static final String LIST_VERB = "list";
	private static final String FULL_VERB = "full";
	/**
	 * Holds the table rows for SystemInfo.html. The command runners append to it, and
	 * createSystemLogsHTMLDocument reads it, so it must be reset before each batch of commands.
	 */
	private static String systemInfoOutput;
	/**
	 * Set only when getReporStylesheet copies a new style.css. If the file already existed, this
	 * keeps its value from an earlier call, which may be null. Null means there is nothing to add
	 * to the zip.
	 */
	private static File stylesheetFile = null;

	/**
	 * Get the System Events from the Windows OS
	 * 
	 * @throws SDASysInfoException
	 */

	public static void exportNtEvents() throws SDASysInfoException {
		// Any Exception is logged and wrapped in SDASysInfoException. An Error such as
		// UnsatisfiedLinkError is not caught here and reaches the caller, which catches it
		// separately.
		try {
			SDANTEvent sdaNTEvent = new SDANTEvent();

			// Capture event logs for: application, system, security 
			sdaNTEvent.writeLog("Application");
			sdaNTEvent.writeLog("System");
			sdaNTEvent.writeLog("Security");

		} catch (Exception e) {
			TILogger.logError(LOG_TAG, "Error retrieving Windows NT Events", e);
			throw new SDASysInfoException("Error retrieving Windows NT Events: ", e);
		}
	}

	/**
	 * Streams all system_profiler output into APPLE_LOG_PATH line by line. The process goes to the
	 * worker only after its output reaches end of stream, and waitFor is called after that.
	 */
	private static void exportAppleSystemLogs(SDAWorker worker) throws SDASysInfoException {

		BufferedWriter bufferWriter = null;
		Process process = null;

		try {

			TILogger.logInfo(LOG_TAG, "Generating system log in:" + APPLE_LOG_PATH);
			File logFile = new File(APPLE_LOG_PATH);
			bufferWriter = new BufferedWriter(new FileWriter(logFile));
			
			ProcessBuilder procBuilder = new ProcessBuilder("system_profiler");

			// Merges stderr into stdout, so a single reader drains both streams and error text
			// also lands in the log.
			procBuilder.redirectErrorStream(true);

			process = procBuilder.start();

			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

			for (String inpLine = reader.readLine(); inpLine != null; inpLine = reader.readLine()) {
				bufferWriter.write(inpLine);
				bufferWriter.newLine();
			}
			
			((SDACollectLogsAction.SDALogsWorker) worker).setProcess(process);
			process.waitFor();
			reader.close();

		} catch (Exception e) {

			TILogger.logError(LOG_TAG, "Error retrieving System Information(Apple System Profiler)", e);
			// On failure the process is killed so it cannot outlive the call before the error is
			// rethrown.
			if (process != null) {
				process.destroyForcibly();
			}
			throw new SDASysInfoException("Error retrieving System Information(Apple System Profiler): ", e);

		} finally {

			// If flush or close fails, the new SDASysInfoException thrown here replaces any
			// exception already thrown from the catch block.
			try {
				if (bufferWriter != null) {
					bufferWriter.flush();
					bufferWriter.close();
				}
			} catch (IOException e) {
				TILogger.logError(LOG_TAG, "Error retrieving System Information(Apple System Profiler)", e);
				throw new SDASysInfoException("Error retrieving System Information(Apple System Profiler): ", e);
			}

		}

	}

	/**
	 * Export System Logs to Application Log Folder
	 */
	public static List<File> exportSystemLogs(final SDAWorker worker) {

		// Never returns null: files are added only when they exist after each step, so a run where
		// everything fails returns an empty list. An SDASysInfoException from the Mac branch is
		// logged here rather than passed on.
		String logsPath = "";
		List<File> logFiles = new ArrayList<File>();

		try {

			if (!SDADiagnosticUtils.isMac()) {

				List<String> logsFolder = SDADiagnosticUtils.getAppLogsFolder();

				for (int i = 0; i < logsFolder.size(); i++) {

					logsPath = "";

					// Uses the application logs path if it exists, otherwise the user documents
					// folder, otherwise tries to create the logs path. If mkdirs fails, logsPath
					// stays "" and SystemInfo.html and style.css are written relative to the
					// working directory.
					if (new File(SDADiagnosticUtils.getAppLogsPath(logsFolder.get(i))).exists()) {

						logsPath = SDADiagnosticUtils.getAppLogsPath(logsFolder.get(i)) + File.separator;

					} else if (new File(SDADiagnosticUtils.getUserDocsFolder()).exists()) {

						logsPath = SDADiagnosticUtils.getUserDocsFolder() + File.separator;

					} else {

						File logsFolderObj = new File(SDADiagnosticUtils.getAppLogsPath(logsFolder.get(i)));

						if (logsFolderObj.mkdirs()) {
							logsPath = SDADiagnosticUtils.getAppLogsPath(logsFolder.get(i)) + File.separator;

						}
					}

					getReporStylesheet(logsPath);

					String filename = logsPath + "SystemInfo.html";

					// The old report is removed first so the existence check after writing
					// reflects only this pass.
					if (new File(filename).getAbsoluteFile().exists()) {
						new File(filename).getAbsoluteFile().delete();
					}

					// Since this is being called several times, we need to delete the content from previous call
					systemInfoOutput =  "";

					// runCommand throws on the first failing command, which skips the remaining
					// commands. The rows gathered so far are still written to the report below.
					try {
						
						runCommand(new ProcessBuilder("systeminfo"), "System Resume", "sysresume", worker);

						runNetWorkCommand(worker);

						runCommand(new ProcessBuilder(WMIC_COMMAND, "printer", LIST_VERB, FULL_VERB), "Printing Components", "printingcomponents", worker);
						runCommand(new ProcessBuilder(WMIC_COMMAND, "sysdriver", LIST_VERB, FULL_VERB), "System Drivers", "sysdrivers", worker);
						runCommand(new ProcessBuilder(WMIC_COMMAND, "environment", LIST_VERB, FULL_VERB), "Environment Variables", "envvars", worker);
						runCommand(new ProcessBuilder(WMIC_COMMAND, "service", LIST_VERB, FULL_VERB), "Services", "services", worker);

					} catch(Exception ex) {
						TILogger.logError(SDASysLogs.class.getName(), "Error getting logs", ex);
					}

					// Errors here are only logged, so the existence check that follows decides
					// whether the report is returned.
					createSystemLogsHTMLDocument(filename);

					if (new File(filename).getAbsoluteFile().exists()) {

						logFiles.add(new File(filename));
					}

					// The NT event files use bare names, so they resolve against the working
					// directory. They are deleted first so that only files written by this pass
					// are collected.
					if (new File(NT_APPLICATION_FILE).getAbsoluteFile().exists()) {
						new File(NT_APPLICATION_FILE).delete();
					}

					if (new File(NT_SYSTEM_FILE).getAbsoluteFile().exists()) {
						new File(NT_SYSTEM_FILE).delete();
					}
					if (new File(NT_SECURITY_FILE).getAbsoluteFile().exists()) {
						new File(NT_SECURITY_FILE).delete();
					}

					// UnsatisfiedLinkError, which typically means the native event library could
					// not be loaded, is caught first. The multi-catch then takes every other
					// Exception or Error, so the loop goes on with the next folder.
					try {

						exportNtEvents();
						
					} catch(UnsatisfiedLinkError e) {						
						TILogger.logError(LOG_TAG, "Error loading libraries");
					} catch (Exception | Error e) {
						TILogger.logError(LOG_TAG, "Error getting system logs");
					}

					if (new File(NT_APPLICATION_FILE).getAbsoluteFile().exists()) {
						logFiles.add(new File(NT_APPLICATION_FILE).getAbsoluteFile());
					}

					if (new File(NT_SYSTEM_FILE).getAbsoluteFile().exists()) {
						logFiles.add(new File(NT_SYSTEM_FILE).getAbsoluteFile());
					}
					if (new File(NT_SECURITY_FILE).getAbsoluteFile().exists()) {
						logFiles.add(new File(NT_SECURITY_FILE).getAbsoluteFile());
					}
				}

			} else {
				
				// The old profiler log is deleted so the existence check after export shows
				// whether this run produced one.
				if (new File(APPLE_LOG_PATH).exists()) {
					new File(APPLE_LOG_PATH).delete();
				}

				exportAppleSystemLogs(worker);

				if (new File(APPLE_LOG_PATH).exists()) {
					logFiles.add(new File(APPLE_LOG_PATH));
				}

			}

		} catch (SDASysInfoException e) {
			TILogger.logError(LOG_TAG, "Error getting system logs", e);
		}

		return logFiles;
	}

	/**
	 * Appends one table row for a single command and throws SDASysInfoException if starting or
	 * reading the process fails. All output is read before waitFor.
	 */
	public static void runCommand(ProcessBuilder procBuilder, String name, String tag, SDAWorker worker) throws SDASysInfoException {
		
		Process process = null;
		BufferedReader reader = null;
		
        try {

                procBuilder.redirectErrorStream(true);
                process = procBuilder.start();

                reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                
                // The tag becomes the row id, which the contents links in
                // createSystemLogsHTMLDocument target as '#'+tag, for example 'sysresume'.
                systemInfoOutput += "<tr><td id='" + tag + "'>" + name + "</td><td>";
                
                systemInfoOutput += getCommandOutput(reader);
                
                systemInfoOutput += "</td></tr>";
                
                // Pass the process to the worker
                
                ((SDACollectLogsAction.SDALogsWorker) worker).setProcess(process);
                
                process.waitFor();
                
                reader.close();

        } catch (Exception ex) {
        	TILogger.logError(LOG_TAG, "Error running command for: " + name);

            if (process != null) {
                process.destroyForcibly();
            }

            throw new SDASysInfoException("Error retrieving System Information(Msinfo32): ", ex);

        } finally {

                // The process is destroyed even on success; after waitFor it has already exited.
                if (process != null) {
                        process.destroyForcibly();
                }

        }
        
	}

	/**
	 * Puts the output of ipconfig /all and two wmic queries into a single row with the id
	 * networkinfo, and ends each command's output with an hr rule.
	 */
	public static void runNetWorkCommand(SDAWorker worker) throws SDASysInfoException {
		
		List<ProcessBuilder> procBuilders = new ArrayList<ProcessBuilder>();
		procBuilders.add(new ProcessBuilder("ipconfig", "/all"));
		procBuilders.add(new ProcessBuilder(WMIC_COMMAND, "nic", LIST_VERB, FULL_VERB));
		procBuilders.add(new ProcessBuilder(WMIC_COMMAND, "netprotocol", LIST_VERB, FULL_VERB));
		
        systemInfoOutput += "<tr><td id='networkinfo'>Network Information</td><td>";
        
        for(ProcessBuilder procBuilder : procBuilders) {
        
        		procBuilder.redirectErrorStream(true);
        		Process process = null;
        		
        		try {
        	
        			process = procBuilder.start();
        	        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        	        
        	        systemInfoOutput += getCommandOutput(reader) + "<hr>";
        	 
        	        // Pass the process to the worker
        	        ((SDACollectLogsAction.SDALogsWorker) worker).setProcess(process);
        	        
        	        process.waitFor();
        	        reader.close();
        		
        		} catch (Exception ex) {
        			// A failure in one command throws and skips the commands after it.
        			TILogger.logError(LOG_TAG, "Error running command for Network Info ");
        			// The row is closed before the failure skips the rest, so the table stays whole.
        			systemInfoOutput += "</td></tr>";
        			
        		    if (process != null) {
        		        process.destroyForcibly();
        		    }
        		
        		    throw new SDASysInfoException("Error retrieving System Information(Msinfo32): ", ex);
        		
        		} finally {
        		
        		    if (process != null) {
        		        process.destroyForcibly();
        		    }
        		
        		}
        		
        }
        
        // Closes the shared row only after all three commands succeed; the failure path closes it
        // itself.
        systemInfoOutput += "</td></tr>";
        
	}
	
	/**
	 * Formats each non-empty "key: value" or "key=value" line as an HTML paragraph
	 */
	public static String getCommandOutput(BufferedReader reader) throws IOException {
		
		String commandOutput = "";
		
		String line = reader.readLine();
		String[] lineContent;
		
        while (line != null) {
        		
        		if (!line.trim().isEmpty()) {
        			lineContent = line.split(":|=", 2);
	        		
	        		if (lineContent.length > 1) {
	        			String content = lineContent[1].trim().isEmpty()? "No Information Provided" : lineContent[1];
	        			commandOutput += "<p>"
	        					+ "<span>" + lineContent[0] + ": </span>"
	        					+ "<span>" + content + "</span>"
	        					+ "</p>";
	        		} else {
	        			commandOutput += "<p>"
	        					+ "<span>" + line + ": </span>"
	        					+ "<span>" + "No Information Provided" + "</span>"
	        					+ "</p>";
	        		}
	        		
        		}
        	
        		line = reader.readLine();
        }
        
        return commandOutput;
	}
	
	/**
	 * Wraps systemInfoOutput in a page whose contents list links to the row ids. The page links
	 * style.css by relative path, which getReporStylesheet places in the same folder. Failures are
	 * logged, not thrown.
	 */
	public static void createSystemLogsHTMLDocument(String filePath) {

		try {

			File reportFile = new File(filePath);
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(reportFile), "UTF-8"));

			writer.write("<!DOCTYPE HTML>"
					+ "<html>"
					+ "<head>"
							+ "<meta charset='utf-8'><title>System Logs</title>"
							+ "<link rel='stylesheet' href='style.css'>"
					+ "</head>"
					+ "<body>" 
						+ "<h1 style='text-align:center'>Texas Instruments</h1>"
						+ "<h2 style='text-align:center'>System Information</h2>"
						+ "<p><h4 style='text-align:left'>Date: " + SDADiagnosticUtils.getTodayDate() +"</h4></p>"
						+ "<p><h3>Content</h3><ol><h4><li><a href='#sysresume'>System Resume</a></li><li><a href='#networkinfo'>Network Information</a></li>"
						+ "<li><a href='#printingcomponents'>Printing Components</a></li>"
						+ "<li><a href='#sysdrivers'>System Drivers</a></li>"
						+ "<li><a href='#envvars'>Environment Variables</a></li>"
						+ "<li><a href='#services'>Services</a></li></h4></ol></p>"
						+ "<table class='mainTable'>"
						+ systemInfoOutput
						+ "</table>"
					+ "</body>"
				+ "</html>");

			writer.close();
			
			// The stylesheet is removed and then added so the zip holds a single copy.
			// SystemInfo.html itself is not zipped here; it is returned to the caller through the
			// list.
			if (stylesheetFile != null) {
				SDADiagnosticReport.removeFileFromZip(stylesheetFile);
				SDADiagnosticReport.addFileToZip(stylesheetFile);
			}
			
			TILogger.logInfo(SDASysLogs.class.getName(), "HTML System Logs Report created successfully");

		} catch (Exception e) {
			TILogger.logError(SDASysLogs.class.getName(), "Error generating System Logs HTML report", e);
		}
	}
	
	/**
	 * Copies the bundled stylesheet only when style.css is absent, since Files.copy without
	 * options fails if the target already exists. If the resource is not found, nothing is copied
	 * and stylesheetFile is left unchanged.
	 */
	public static void getReporStylesheet(String logsPath) {
		
		String stylesheetFilePath = logsPath + "style.css";
		
		if (!(new File(stylesheetFilePath).exists())) {

			InputStream stylesheet = SDASysLogs.class.getResourceAsStream("/com/ti/eps/diagnostic/style.css");

			if (stylesheet != null) {

				// Naming the existing variable in try-with-resources closes the resource stream
				// after copying, whether or not the copy succeeds.
				try (stylesheet) {
					
					Files.copy(stylesheet, Paths.get(stylesheetFilePath));
					stylesheetFile = new File(stylesheetFilePath);
					
				} catch (IOException ex) {
					TILogger.logError(SDASysLogs.class.getName(), "Error getting file", ex);
					stylesheetFile = null;
				}

			}

		}

	}

}
