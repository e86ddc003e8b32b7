/*
 * Builds the diagnostics zip at a file the user picks, or in a preset folder when the UI is not in
 * use, and shows a confirmation when the zip is built. execute() queues doWork() on the JavaFX
 * thread; if the diagnostic dialog is showing, it waits for that dialog to close and then runs
 * doWork() and marks the action finished with SDAWorkerController. doWork() keeps the chosen file
 * in the static savedFile, which saveZip(), showSavedDialog() and openSavedFileFolder() read
 * afterwards, and savedSuccessfulyProperty exposes whether the last build succeeded.
 */
package com.ti.eps.diagnostic.actions;

import com.ti.eps.diagnostic.SDATIDiagnostic;
import com.ti.eps.diagnostic.ui.SDADiagnosticDialog;
import com.ti.eps.diagnostic.utils.SDADiagnosticReport;
import com.ti.eps.diagnostic.utils.SDADiagnosticStrings;
import com.ti.eps.diagnostic.utils.SDADiagnosticUtils;
import com.ti.eps.diagnostic.utils.SDAReportDocument;
import com.ti.et.sda.product.ProductFeatureNames;
import com.ti.et.utils.TILogger;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.stage.FileChooser;

/**
 * Saves the zip diagnostics report
 *
 */
public class SDASaveAsAction extends SDAAbstractAction {

	/**
	 * Shared by all instances; holds the last save target and is put back to its previous value
	 * when a later save is cancelled.
	 */
	private static File savedFile;

	/**
	 * Used instead of the file chooser when the UI is not in use; doWork() joins it with "/" and
	 * the default file name.
	 */
	private String defaultSaveFilePath;
	
	public void setDefaultSaveFilePath(String defaultSaveFilePath) {
		this.defaultSaveFilePath = defaultSaveFilePath;
	}

	public String getDefaultSaveFilePath() {
		return defaultSaveFilePath;
	}

	/**
	 * Reset to false at the start of each saveZip() call and set true only when buildZip() reports
	 * success.
	 */
	public static BooleanProperty savedSuccessfulyProperty = new SimpleBooleanProperty(
			false);

	public static boolean isSavedSuccessfuly() {
		return savedSuccessfulyProperty.get();
	}

	public static File getSavedFile() {
		return savedFile;
	}

	@Override
	public synchronized boolean execute() {
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				if (SDADiagnosticDialog.isShowing()) {
					// The listener removes itself on the first change to false, so doWork() runs
					// once per execute() call, after the dialog hides.
					SDADiagnosticDialog.showingProperty().addListener(
							new ChangeListener<Boolean>() {
								public void changed(
										ObservableValue<? extends Boolean> value,
										Boolean oldValue, Boolean newValue) {
									if (!newValue) {
										value.removeListener(this);
										Platform.runLater(new Runnable() {
											@Override
											public void run() {
												doWork();
												SDAWorkerController.setActionFinished(SDASaveAsAction.this);
											}
										});
									}
								}
							});
				} else {
					doWork();
				}
			}
		});
		// Returns at once; the save itself happens later on the JavaFX thread.
		return true;
	}

	@Override
	Object doWork() {
		File oldFile = getSavedFile();
		File myDocuments = null;
		try {
			// A null documents path makes the File constructor throw, leaving myDocuments null,
			// and null is then passed to the chooser as its initial directory.
			myDocuments = new File(SDADiagnosticUtils.getMyDocumentsPath());
		} catch (NullPointerException exception) {
			TILogger.logError(getClass().getName(),
					"Cant create My Documents File" + exception);
		}

		TILogger.logInfo(getClass().getName(), "Saving report");
		SDAReportDocument document = new SDAReportDocument();
		document.initDocument();
		String defaultFileName = createDefaultFileName();

		if (SDADiagnosticUtils.isUIExecution()) {
			FileChooser chooser = new FileChooser();
			chooser.getExtensionFilters().addAll(
					new FileChooser.ExtensionFilter("Zip Files", "*.zip"));
			chooser.setInitialFileName(defaultFileName);
			chooser.setInitialDirectory(myDocuments);
			// showSaveDialog returns null when the user cancels, which skips saveZip() below.
			savedFile = chooser.showSaveDialog(SDATIDiagnostic.getMainWindow());
		} else {
			TILogger.logInfo("Test", defaultFileName);
			savedFile = new File(defaultSaveFilePath + "/" + defaultFileName);
		}
		TILogger.logInfo(getClass().getName(), "Save file path: " + savedFile);
		if (savedFile != null) {
			saveZip();
		}
		// After a cancelled chooser this restores the previous target, so getSavedFile() and
		// openSavedFileFolder() still refer to the last saved zip.
		if (oldFile != null && getSavedFile() == null) {
			savedFile = oldFile;
		}
		return "Done";
	}

	private String createDefaultFileName() {
		String hostName = "";
		try {
			InetAddress localHost = InetAddress.getLocalHost();
			hostName = "_" + localHost.getHostName() + "_";
		} catch (UnknownHostException e) {
			TILogger.logError(
					getClass().getName(),
					"Error obtaining the host name for the default zip file name",
					e);
		}
		// For host "lab-pc" this gives "Diagnostics__lab-pc_" followed by the yyyy-MM-dd date and
		// ".zip"; if the host lookup fails hostName stays empty and the name is "Diagnostics_"
		// plus the date.
		return "Diagnostics_"	+ hostName
				+ new SimpleDateFormat("yyyy-MM-dd").format(new Date())
				+ ".zip";
	}

	private boolean saveZip() {
		savedSuccessfulyProperty.set(false);
		// Points the report at savedFile before building; the boolean from buildZip() decides the
		// property value and whether the dialog is shown.
		SDADiagnosticReport.setZipLocation(savedFile);
		boolean success = SDADiagnosticReport.buildZip();

		if (success) {
			savedSuccessfulyProperty.set(true);
			if (SDADiagnosticUtils.isUIExecution()) {
				showSavedDialog();
			}
			TILogger.logInfo(getClass().getName(), "Zip report saved successfully");
		} else {
			TILogger.logError(getClass().getName(), "Zip report was not saved");
		}
		return success;		
	}


	@Override
	public String toString() {
		return "save";
	}

	private static void showSavedDialog() {
		ProductFeatureNames.initForProductId(SDADiagnosticUtils.getProductId());
		// Initialises product names for the current product id before reading the product title
		// used in the dialog caption.
		SDADiagnosticDialog.showInformationDialog(
				SDATIDiagnostic.getMainWindow(),
				SDADiagnosticStrings.getMessage("confirmation.saved")
						+ "\n"
						+ savedFile.getAbsolutePath(),
				ProductFeatureNames.getProductTitleNameWithTM() + " "
						+ SDADiagnosticStrings.getMessage("confirmation.report"));
	}

	@Override
	public boolean equals(Object object) {
		if (object == null) {
			return false;
		}
		if (object == this) {
			return true;
		}
		if (!(object instanceof SDASaveAsAction)) {
			return false;
		}
		// Equality rests on toString(), which is "save" for this class, so any two SDASaveAsAction
		// instances are equal and share a hash code.
		return toString().equals(object.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}

	static public void openSavedFileFolder() {

		// Does nothing when no file has been saved or the saved file no longer exists.
		if ((getSavedFile() != null) && getSavedFile().exists()) {
			try {
				// On macOS "open -R" reveals the file in its folder; elsewhere explorer.exe with
				// "/select," opens the folder with the file selected.
				if (SDADiagnosticUtils.isMac()) {
					java.lang.Runtime.getRuntime().exec(
							new String[] { "open", "-R",
									getSavedFile().getAbsolutePath() }, null,
							new File("/"));
				} else {
					java.lang.Runtime.getRuntime().exec(
							new String[] { "explorer.exe", "/select,",
									getSavedFile().getAbsolutePath() });
				}
			} catch (IOException ex) {
				TILogger.logError("SDASaveAsAction", "Error opening file", ex);
			}
		}
	}
}
