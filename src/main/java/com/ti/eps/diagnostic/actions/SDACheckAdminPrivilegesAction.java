/*
 * Checks for admin privileges by testing whether the lservrc license file exists and is writable.
 * The file sits in the license subfolder of the product's shared data folder. execute runs doWork
 * on an SDAWorker thread; finished then stores the result in SDAReportDocument unless the run was
 * interrupted. Progress moves through fixed steps and the thread's interrupt flag is tested
 * between them.
 */
package com.ti.eps.diagnostic.actions;

import com.ti.eps.diagnostic.utils.SDADiagnosticUtils;
import com.ti.eps.diagnostic.utils.SDAReportDocument;
import com.ti.et.sda.product.ProductFeatureNames;
import com.ti.et.utils.TILogger;

import java.io.File;
import java.io.IOException;
import java.security.AccessControlException;

/**
 * This class is to get the information about admin privileges
 * 
 */
public class SDACheckAdminPrivilegesAction extends SDAAbstractAction {

	@Override
	public synchronized boolean execute() {
		worker = new SDAWorker(this) {
			@Override
			public final Object construct() {
				interrupted = false;
				// interrupted is reset before each run, so an earlier interruption does not hide
				// this run's report.
				return doWork();
			}

			@Override
			public final void finished() {
				//If we finished normally we report the result code
				if (!interrupted) {
					TILogger.logInfo("SDACheckAdminPrivileges", "Finished");
					SDAReportDocument.setAdminResult(isPassed());
				}
			}
		};

		worker.start();
		//Return the current result of the check
		return this.isPassed();
	}

	/**
	 * This is the implementation of the process to check if verify whether admin
	 * privileges are present or not
	 */
	@Override
	Object doWork() {
		// This local shadows the inherited passed field; the field or property changes only
		// through setPassed in the finally block.
		boolean passed = false;
		try {
			setProgress(0);

			if (Thread.interrupted()) {
				throw new InterruptedException();
			}
			ProductFeatureNames.initForProductId(SDADiagnosticUtils.getProductId());
			TILogger.logInfo(getClass().getName(), "Checking admin privileges");
			String licenseFolder = ProductFeatureNames.getFullShareDataFolder() + File.separator + "license";

			String lservrc = "lservrc";

			setProgress(0.33);
			if (Thread.interrupted()) {
				throw new InterruptedException();
			}
			String absoluteFilename;
			if ("".equals(licenseFolder)) {
				absoluteFilename = lservrc;
			} else {
				setProgress(0.66);
				if (Thread.interrupted()) {
					throw new InterruptedException();
				}

				absoluteFilename = licenseFolder + File.separator + lservrc;
			}

			if (Thread.interrupted()) {
				throw new InterruptedException();
			}
			File file = new File(absoluteFilename);
			try {
				// File must exists under all platform
				if (!file.exists()) {
					if (Thread.interrupted()) {
						throw new InterruptedException();
					}
					// A missing file goes to the IOException handler, which logs it and leaves
					// passed false.
					throw new IOException();
				}

				passed = file.canWrite();
			} catch (IOException io) {
				TILogger.logError(getClass().getName(), "Cannot determine admin privilege due to bad file name." + absoluteFilename, io);
			} catch (AccessControlException se) {
				TILogger.logError(getClass().getName(), "Insuffucient permission writing to file: " + absoluteFilename, se);
			}

			if (Thread.interrupted()) {
				throw new InterruptedException();
			}
		} catch (InterruptedException e) {
			interrupted = true;
			// Returning here skips setProgress(1.0), so resultProperty never turns true for an
			// interrupted run.
			return "Interrupted";
		} finally {
			setPassed(passed);
		}
		setProgress(1.0);
		return "Done";
	}

}
