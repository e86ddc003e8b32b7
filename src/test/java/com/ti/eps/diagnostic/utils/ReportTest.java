/*
 * Fills the static settings and results that the report reads, writes the report, and checks its
 * HTML fragments; then builds a zip from a list of files and checks each entry name in order.
 * Those values are static and shared with the other tests in the same JVM, so each test sets what
 * it reads.
 */
package com.ti.eps.diagnostic.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The HTML report and the zip it goes into.
 */
class ReportTest {

	@TempDir
	Path temp;

	@Test
	void reportShowsTheResultsTheLicenceTheFilesAndTheNetworkOutput() throws Exception {
		SDADiagnosticUtils.setProductId(33);
		SDADiagnosticUtils.setVersion("4.3.0.0001");
		SDADiagnosticUtils.setLicenseType("Trial");
		SDADiagnosticUtils.setLicensePath("/share/license/lservrc");
		SDAReportDocument.setAdminResult(true);
		SDAReportDocument.setPingResult(false);
		SDAReportDocument.setLogsResult(true);
		SDAReportDocument.setApplicationLogs(List.of(new File("/logs/a.log"), new File("/logs/b.log")));
		// The newline in the TCP output becomes <br> inside the pre block.
		SDAReportDocument.setTcpOutput(new StringBuilder("tcp 0.0.0.0:5093\n"));
		// Empty output prints No Information instead of an empty pre block.
		SDAReportDocument.setEthernetOutput(new StringBuilder());
		SDAReportDocument document = new SDAReportDocument();
		document.initDocument();
		assertEquals("Diagnostic Report.html", document.getName());
		String report = Files.readString(document.toPath());
		assertTrue(report.contains("Diagnostic Report for Product 33 4.3.0.0001</h2>"));
		assertTrue(report.contains("License type: Trial</h3>"));
		assertTrue(report.contains("<tr><td>Admin Privileges</td><td><b><font color='green'>Passed</font>"));
		assertTrue(report.contains("<tr><td>Ping TI Web Service</td><td><b><font color='red'>Failed</font>"));
		assertTrue(report.contains("<tr><td>Collect logs</td><td><b><font color='green'>Passed</font>"));
		assertTrue(report.contains("<b>License:</b> </br>/share/license/lservrc"));
		assertTrue(report.contains("<b>Application Logs:</b></br>/logs/a.log</br>/logs/b.log</br>"));
		assertTrue(report.contains("<b>TCP Output</b><br><pre>tcp 0.0.0.0:5093<br></pre>"));
		assertTrue(report.contains("<b>Ethernet Card</b><br><b> No Information </b><br>"));
		// The system info link is relative, with the product name as its folder.
		assertTrue(report.contains("<a href='Product 33/SystemInfo.html'>"));
	}

	@Test
	void zipNamesEntriesByTheirFoldersAndMarksRepeatedNames() throws Exception {
		SDADiagnosticUtils.setUIExecution(false);
		List<File> files = new ArrayList<>();
		// The two same.txt files clash on name; the .lck file and the missing file below leave no
		// entry.
		for (String name : new String[] { "App/logs/a.log", "Texas Instruments/TI-Diagnostics/Diagnostic.log",
				"x/same.txt", "y/same.txt", "z/Diagnostic.log.lck" }) {
			Path file = temp.resolve(name);
			Files.createDirectories(file.getParent());
			files.add(Files.writeString(file, name).toFile());
		}
		files.add(temp.resolve("missing.txt").toFile());
		// Empties the zip's file list before adding, since it is static.
		SDADiagnosticReport.removeAllFiles();
		SDADiagnosticReport.addFileToZip(files);
		SDADiagnosticReport.setZipLocation(temp.resolve("report.zip").toFile());
		assertTrue(SDADiagnosticReport.buildZip());
		List<String> entries = new ArrayList<>();
		try (ZipFile zip = new ZipFile(temp.resolve("report.zip").toFile())) {
			Collections.list(zip.entries()).forEach(entry -> entries.add(entry.getName()));
		}
		// App/logs/a.log becomes App/a.log, and the second same.txt, from y, is stored under the
		// Duplicate of prefix.
		assertEquals(List.of("App/a.log", "TI-Diagnostics/Diagnostic.log", "same.txt", "Duplicate of same.txt"), entries);

		// A zip path whose folder does not exist makes buildZip return false.
		SDADiagnosticReport.setZipLocation(temp.resolve("no folder/report.zip").toFile());
		assertFalse(SDADiagnosticReport.buildZip());
	}
}
