package com.ti.eps.diagnostic.actions;

import com.ti.eps.diagnostic.utils.SDADiagnosticReport;
import com.ti.eps.diagnostic.utils.SDADiagnosticUtils;
import com.ti.eps.diagnostic.utils.SDAReportDocument;
import com.ti.eps.diagnostic.utils.SDASysLogs;
import com.ti.et.sda.product.ProductFeatureNames;
import com.ti.et.utils.TILogger;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Gathers the license, preference, application log and system log files into the diagnostic zip on
 * a worker thread.
 */
public class SDACollectLogsAction extends SDAAbstractAction {
	
	/**
	 * Collects the logs on a separate thread.
	 */
	@Override
	public boolean execute() {
		// The worker runs doWork on its own thread, so the value returned below is read right
		// after start and does not wait for collection to end.
		worker = new SDALogsWorker(this);
		worker.start();
		return isPassed();
	}
		
	/**
	 * Collects the license, preference, application log and system log files
	 * and adds them to the zip report.
	 */
	@Override
	Object doWork() {

		try {
			SDADiagnosticReport.removeAllFiles();
			setProgress(0.0);
		
			File licenseFile = getLicenseFile();
			if (licenseFile != null) {
				SDADiagnosticReport.addFileToZip(licenseFile);
			}
			setProgress(0.105);
			TILogger.logInfo(getClass().getName(), "License file: " + licenseFile);
		
			List<File> preferenceFiles = getPreferenceFiles();
			if (!preferenceFiles.isEmpty()) {
				SDADiagnosticReport.addFileToZip(preferenceFiles);
			}
			setProgress(0.315);
		
			List<File> appLogFiles = getAppLogs();
			if (!appLogFiles.isEmpty()) {
				SDADiagnosticReport.addFileToZip(appLogFiles);
			}
			setProgress(0.790);
		
			List<File> sysLogs = SDASysLogs.exportSystemLogs(worker);
			SDAReportDocument.setSystemLogs(sysLogs);
		
			if (!sysLogs.isEmpty()) {
				SDADiagnosticReport.addFileToZip(sysLogs);
			}
			// Thread.interrupted() tests and clears the flag; an interrupt that arrives while
			// files are being added is only acted on here, after the system logs are already in
			// the zip.
			if (Thread.interrupted()) {
				throw new InterruptedException();
			}

			setPassed(true);
			
		} catch (InterruptedException exception) {
			setProgress(1.0);
			// Setting interrupted makes finished() skip recording a logs result for this interrupted
			// run.
			interrupted = true;
			setPassed(false);
			return "Interrupted";
		} 
		setProgress(1.0);
		return "Done";
	}

	/**
	 * Collects the log and preference files found in the logs and
	 * preferences folders of each application folder.
	 * @return List<File> of all the application log files
	 */
	public List<File> getAppLogs() {
		List<String> folders = SDADiagnosticUtils.getAppLogsFolder();
		List<File> allFiles = new ArrayList<File>();

		// Each application folder adds files from both its logs and its preferences subfolder into
		// one list, which is recorded in the report document and returned.
		for (int i = 0; i < folders.size(); i++) {

			File logsFolder = new File(SDADiagnosticUtils.getAppLogsPath(folders
					.get(i)));

			if (logsFolder.isDirectory() && logsFolder.exists()) {
				File[] files = logsFolder.listFiles(new FilenameFilter() {

					@Override
					public boolean accept(File file, String filename) {
						// Accepts listed extensions and any name containing "txt" anywhere, so
						// "notes.txt.bak" passes.
						if (filename.endsWith(".log")
								|| filename.matches(".*txt.*$")
								|| filename.matches(".*.log.*$")
								|| filename.endsWith(".s3l")
								|| filename.endsWith(".s3r")
								|| filename.endsWith(".s84t")
								|| filename.endsWith(".o84t")
								|| filename.endsWith(".css")) {
							return true;
						} else {
							return false;
						}
					}
				});
				allFiles.addAll(Arrays.asList(files));
			}
			File preferencesFolder = new File(SDADiagnosticUtils.getAppPrefsPath(folders.get(i)));
	
			if (preferencesFolder.isDirectory() && preferencesFolder.exists()) {
				
				File[] prefFiles = preferencesFolder.listFiles(new FilenameFilter() {

					@Override
					public boolean accept(File file, String filename) {
						// Same idea as the logs filter, but adds .properties and .h84statej and
						// does not take .css.
						if (filename.endsWith(".properties")
								|| filename.endsWith(".h84statej")
								|| filename.matches(".*txt.*$")
								|| filename.matches(".*.log.*$")
								|| filename.endsWith(".s3l")
								|| filename.endsWith(".s3r")
								|| filename.endsWith(".s84t")
								|| filename.endsWith(".o84t")) {
							return true;
						} else {
							return false;
						}
					}
				});
				allFiles.addAll(Arrays.asList(prefFiles));		
			}
		}
		SDAReportDocument.setApplicationLogs(allFiles);
		return allFiles;
	}
	
	/**
	 * Searches the Preferences folder for all the preferences properties files
	 * and returns all that are found.
	 * @return List<File> of preferences properties files
	 */
	private List<File> getPreferenceFiles() {
		File prefsFolder = new File(SDADiagnosticUtils.getPreferencesPath());
		List<File> prefsFiles = new ArrayList<File>();

		// Only top-level regular files ending in .properties are taken; subfolders are not
		// searched.
		if (prefsFolder.exists()) {
			File[] files = prefsFolder.listFiles();

			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile() && files[i].getName().endsWith(".properties")) {
					prefsFiles.add(files[i]);
					TILogger.logInfo(getClass().getName(), "Preferences file collected: " + files[i].getName());
				}
			}
		}
		SDAReportDocument.setPreferencesFiles(prefsFiles);
		return prefsFiles;
	}
	
	/**
	 * Looks for the license file in the product's shared data folder,
	 * records its path and returns it if found.
	 * @return File the license file, or null if it does not exist
	 */
	public static File getLicenseFile() {
		// Runs before getFullShareDataFolder so the share folder path is read for the current
		// product id.
		ProductFeatureNames.initForProductId(SDADiagnosticUtils.getProductId());
		File license = new File(ProductFeatureNames.getFullShareDataFolder() +
				File.separator + "license" + File.separator + "lservrc");
		
		if (license.exists()) {
			SDADiagnosticUtils.setLicensePath(license.getAbsolutePath());
			return license;
		} else {
			// Stores a message instead of a path when the file is missing; callers get null.
			SDADiagnosticUtils.setLicensePath("License file not found");
			return null;
		}		
	}
	
	/**
	 * Returns the license file location in the shared data folder
	 * of the given product ID.
	 * @return File the license file
	 */
	public static File getLicenseFile(int productID) {
		ProductFeatureNames.initForProductId(productID);
		return new File(ProductFeatureNames.getFullShareDataFolder() +
				File.separator + "license" + File.separator + "lservrc");
	}
	
	/**
	 * The worker object for collecting the logs.
	 *
	 */
	public class SDALogsWorker extends SDAWorker {
		
		private Process process;
		
		private SDACollectLogsAction collectAction;
		
		public SDALogsWorker(SDAAbstractAction action) {
			super(action);
			// collectAction is always the enclosing action, whatever action is passed to super.
			collectAction = SDACollectLogsAction.this;
		}
		
		@Override
		public Object construct() {
			// Cleared before each run so an earlier interrupted run cannot suppress this run's
			// result.
			collectAction.interrupted = false;
			return collectAction.doWork();
		}
		
		public void setProcess(Process process) {
			this.process = process;
		}
		
		@Override
		public void finished() {
			if (!collectAction.interrupted) {
				TILogger.logInfo(getClass().getName(), "Finished collecting logs");
				SDAReportDocument.setLogsResult(collectAction.isPassed());
			}
		}
		
		@Override
		public void interrupt() {
			// process is only set through setProcess; it is killed before the thread is
			// interrupted so it does not outlive the collection.
			if (process != null) {
				process.destroyForcibly();
			}
			super.interrupt();
		}
	}
}
