/*
 * Builds one saved zip before each test: it clears the command logs, writes a licence, a
 * preferences file and an application log under the temp folder, runs the log collection and then
 * the save's work into the temp folder. The tests check the zip's entries and the last line that
 * the rundll32 and explorer.exe programs on the test path append to their logs in the working
 * folder when send and open-folder call them.
 */
package com.ti.eps.diagnostic.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.eps.diagnostic.utils.SDADiagnosticStrings;
import com.ti.eps.diagnostic.utils.SDADiagnosticUtils;
import com.ti.et.sda.product.ProductFeatureNames;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Save, send and the zip's folder without the JavaFX toolkit: the saved zip, the mail handed to the
 * mail client (stubs/bin/rundll32) and the zip's folder shown (stubs/bin/explorer.exe).
 */
class SaveAndSendTest {

	@TempDir
	Path temp;

	@BeforeEach
	void collectLogs() throws Exception {
		// Removed first so recorded reads only what this test's calls wrote.
		Files.deleteIfExists(Path.of("rundll32.log"));
		Files.deleteIfExists(Path.of("explorer.log"));
		SDADiagnosticUtils.setUIExecution(false);
		System.setProperty(ProductFeatureNames.SHARE_DATA_BASE, temp.resolve("share").toString());
		SDADiagnosticUtils.setProductId(33);
		SDADiagnosticUtils.setVersion("4.3.0.0001");
		SDADiagnosticUtils.setUserAppDataFolder(temp.resolve("uad").toString());
		for (String name : new String[] { "share/Product 33/license/lservrc", "share/Product 33/res/user.properties",
				"uad/Texas Instruments/nspire major/logs/app.log" }) {
			Files.createDirectories(temp.resolve(name).getParent());
			Files.writeString(temp.resolve(name), "AB12 CD34\n");
		}
		// The save zips what the collection gathered, so the collection must finish first.
		assertTrue(ChecksTest.run(new SDACollectLogsAction()));
		SDASaveAsAction save = new SDASaveAsAction();
		save.setDefaultSaveFilePath(temp.toString());
		// doWork is called directly on this thread instead of through execute.
		save.doWork();
	}

	/** The last line that the stand-in program recorded in the working folder. */
	static String recorded(String log) throws Exception {
		Path file = Path.of(log);
		// Polls up to 100 times at 50 ms, five seconds in all, since the program runs in its own
		// process; if the file never appears readAllLines throws.
		for (int i = 0; i < 100 && !Files.exists(file); i++) {
			Thread.sleep(50);
		}
		List<String> lines = Files.readAllLines(file);
		// Deleting the file after reading makes the next call wait for a new record.
		Files.delete(file);
		return lines.get(lines.size() - 1);
	}

	@Test
	void saveZipsTheReportAndEveryCollectedFile() throws Exception {
		assertTrue(SDASaveAsAction.isSavedSuccessfuly());
		Set<String> entries = new TreeSet<>();
		try (ZipFile zip = new ZipFile(SDASaveAsAction.getSavedFile())) {
			Collections.list(zip.entries()).forEach(entry -> entries.add(entry.getName()));
		}
		// The report, licence, preferences and NT event pages sit at the zip's root, while files
		// from the application data folder keep the nspire major folder name.
		assertEquals(new TreeSet<>(List.of("Diagnostic Report.html", "lservrc", "user.properties", "nspire major/app.log",
				"nspire major/SystemInfo.html", "nspire major/style.css", "NTApplication.html", "NTSystem.html",
				"NTSecurity.html")), entries);
	}

	@Test
	void sendHandsTheMailToTheMailClientAndTheLinkShowsTheZip() throws Exception {
		String zip = SDASaveAsAction.getSavedFile().getAbsolutePath();
		// The expected mailto URL is percent-encoded, %20 for each space and %3A for the colon,
		// with host name and today's date in the subject.
		String subject = "mailto:support@vendor.example?subject=Service%20Request%3A%20Diagnostics_"
				+ InetAddress.getLocalHost().getHostName() + "_" + SDADiagnosticUtils.getTodayDate() + "&body=[";
		new SDASendToTIAction().execute();
		// The body gives the zip's URL-encoded path, followed by two encoded CR LF pairs.
		assertTrue(recorded("rundll32.log").startsWith(subject + SDADiagnosticStrings.getURLEncodedMessage("email.body")
				+ SDADiagnosticStrings.encodeURLString(zip) + "]%0D%0A%0D%0A"));

		SDASaveAsAction.openSavedFileFolder();
		assertEquals(zip, recorded("explorer.log"));

		// With the zip deleted, the body says instead that it was not found.
		new File(zip).delete();
		new SDASendToTIAction().execute();
		assertTrue(recorded("rundll32.log").startsWith(subject + "The%20diagnostic%20report%20zip%20was%20not%20found]"));
	}
}
