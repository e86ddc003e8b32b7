/*
 * Collects files in a static list and packs them into a zip file at the path set by
 * setZipLocation. Callers add files with addFileToZip, or with generateReport, which adds a
 * generated report document. They then set the location and call buildZip. The list and the
 * location are static, so every caller shares them until removeAllFiles clears the list. buildZip
 * returns true when the zip was written. It returns false after logging the failure, and in some
 * cases after showing an error dialog.
 */
package com.ti.eps.diagnostic.utils;

import com.ti.eps.diagnostic.SDATIDiagnostic;
import com.ti.eps.diagnostic.ui.SDADiagnosticDialog;
import com.ti.et.utils.TILogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.AccessControlException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

public class SDADiagnosticReport {
	
	private static List<File> files = new ArrayList<File>();
	private static String zipLocation;
		
	/**Update zip location and path
	 * @param file the file whose path is the zip location
	 */
	public static void setZipLocation(File file) {
		SDADiagnosticReport.zipLocation = file.getAbsolutePath();	
	}
	/**
	 * Return set zip location	 
	 * @return the zipLocation
	 */
	public static String getZipLocation() {
		return zipLocation;
	}	
	
	SDADiagnosticReport(){
		
	}
		
	public static boolean buildZip(){
		byte[] buffer = new byte[1024];
		try {		
			String zipLocation = getZipLocation();
			// Write permission is checked only in UI execution. Outside the UI, a location that
			// cannot be opened fails below as an IOException.
			if (SDADiagnosticUtils.isUIExecution() && !SDADiagnosticUtils.hasWritePermissions(zipLocation)){
				throw new AccessControlException("Permission Denied");
			}else {
				// The zip is closed also when building it fails part way.
				try (ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(zipLocation))) {
					TILogger.logInfo("SDADiagnosticReport", "Building zip file...");
					// Files that do not exist are skipped without logging. A ZipException or
					// FileNotFoundException for one file is logged, and the loop goes on with the
					// next file.
					for(File file: files) {
						if (file.exists()) {
							try (FileInputStream inputStream = new FileInputStream(file)) {
								// A .lck file is skipped after its input stream has been opened;
								// the try-with-resources still closes that stream.
								if (file.getName().endsWith(".lck")) {
									TILogger.logInfo("SDADiagnosticReport", "Cannot add file:" + file.getName() + " to the zip.");
									continue;
								}
								try {
									// "<root>/AppX/logs/a.log" becomes "AppX/a.log", and "<root>/Texas
									// Instruments/TI-Diagnostics/Diagnostic.log" becomes
									// "TI-Diagnostics/Diagnostic.log". Anything else keeps just its
									// name. Zip entries always use '/' as the separator.
									if((file.getParentFile() != null) && (file.getParentFile().getParentFile() != null) && 
											(file.getParentFile().getName().equalsIgnoreCase("logs"))){
										zipOutputStream.putNextEntry(new ZipEntry(file.getParentFile().getParentFile().getName()
												+ "/" + file.getName()));		
									} else if((file.getParentFile() != null) && (file.getParentFile().getParentFile() != null) && 
											(file.getParentFile().getParentFile().getName().equalsIgnoreCase("Texas Instruments"))){
										zipOutputStream.putNextEntry(new ZipEntry(file.getParentFile().getName()
												+ "/" + file.getName()));
									} else {
										zipOutputStream.putNextEntry(new ZipEntry(file.getName()));
									}
								} catch(ZipException ze) {
									// A duplicate entry name is retried once as "Duplicate of
									// <name>". Any other ZipException is rethrown, and the catch
									// below logs it and skips the file. If the retried name is
									// also taken, that file is skipped in the same way.
									if(!ze.getMessage().startsWith("duplicate entry:")) {
										throw new ZipException(ze.getMessage());
									}
									zipOutputStream.putNextEntry(new ZipEntry("Duplicate of " + file.getName()));				
								}
								int length;
								// Copies the file in chunks of up to 1024 bytes until read returns
								// -1 at the end of the file.
								while ((length = inputStream.read(buffer)) > 0) {
									zipOutputStream.write(buffer, 0, length);
								}
								zipOutputStream.closeEntry();
							} catch (ZipException e) {							
								TILogger.logError("SDADiagnosticReport", "Zip Exception", e);
							} catch (FileNotFoundException e) {
								TILogger.logError("SDADiagnosticReport", "Unable to add file to zip: ", e);
							}
						}
					}
					// Closing here writes the zip's central directory before success is logged.
					// The later close from try-with-resources then has no further effect.
					zipOutputStream.close();
					TILogger.logInfo("SDADiagnosticReport","Zip created successfull");
					return true;
				}
			}
		} catch (IOException e) {
			// The error dialog is shown only in UI execution, but the failure is always logged.
			if (SDADiagnosticUtils.isUIExecution()) {
				SDADiagnosticDialog.showErrorDialog(SDATIDiagnostic.getMainWindow(),
					SDADiagnosticStrings.getMessage("error.cannotcreatezip") + ":\n" + new File(getZipLocation()).getParent());			
			}
			TILogger.logError("SDADiagnosticReport", "Cannot create zip...", e);
			return false;
		} catch (AccessControlException e) {
			// This is reached when the permission check fails. The dialog names the parent folder
			// of the zip location.
			SDADiagnosticDialog.showErrorDialog(SDATIDiagnostic.getMainWindow(),
					SDADiagnosticStrings.getMessage("error.cannotcreatezip") + ":\n" + new File(getZipLocation()).getParent());			
			TILogger.logError("SDADiagnosticReport", "Cannot create zip...", e);
			return false;
		}		
		
	}
	
	public static void addFileToZip(File file){
		files.add(file);
	}
	
	public static void removeFileFromZip(File file){
		// List.remove drops only the first entry equal to the file.
		files.remove(file);
	}
	
	/**
	 * Each file is appended to the shared list, and duplicates are kept. A file added twice is
	 * zipped twice, the second time under "Duplicate of <name>".
	 */
	public static void addFileToZip(List<File> files){
		for (File file : files) {
			SDADiagnosticReport.files.add(file);
		}		
	}
	
	public static void removeAllFiles(){
		files.clear();
	}
	
	public static void generateReport(List<Boolean> availableApps) {
		SDAReportDocument report = new SDAReportDocument();
		report.generate(availableApps);
		SDADiagnosticReport.addFileToZip(report);
	}
}
