/*
 * Runs the macOS start path on any machine by setting os.name to Mac OS X for the calls and
 * restoring it in finally, so later tests in this JVM see the real value. Products come from
 * licence folders under the shared-data base, and versions from bundles' Info.plist files under
 * APPLICATIONS_DIR, gathered into diagnostic.properties. The other tests call
 * DiagnosticVersionPopulator directly with large script output, and MacAppDataPath with user.home
 * pointed into the temp folder.
 */
package com.ti.eps.diagnostic.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.et.sda.product.ProductFeatureNames;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The macOS start finds the products by their licence files and their versions through
 * install/versions.sh (the tests' working folder), with os.name set to macOS for the test.
 */
class MacStartTest {

	@TempDir
	Path temp;

	@Test
	void productsComeFromLicenceFilesAndVersionsFromVersionsSh() throws Exception {
		System.setProperty(ProductFeatureNames.SHARE_DATA_BASE, temp.toString());
		// Licences are written for 40, 33 and 35 in that order; the product list comes back sorted
		// by id.
		for (int id : new int[] { 40, 33, 35 }) {
			Files.createDirectories(temp.resolve("Product " + id + "/license"));
			Files.writeString(temp.resolve("Product " + id + "/license/lservrc"), "AB12 CD34\n");
		}
		Path applications = Path.of(System.getenv("APPLICATIONS_DIR"));
		// Bundles 33 and 40 match licences, 41 has no licence and 35 has no bundle.
		String[][] bundles = { { "33", "4.3.0.0001" }, { "40", "5.1" }, { "41", "9.9" } };
		for (String[] idAndVersion : bundles) {
			Path contents = Files.createDirectories(applications.resolve("App" + idAndVersion[0] + ".app/Contents"));
			Files.writeString(contents.resolve("Info.plist"), "<plist><dict>\n\t<key>CFBundleName</key>\n\t<string>Product "
					+ idAndVersion[0] + "</string>\n\t<key>CFBundleShortVersionString</key><string>" + idAndVersion[1]
					+ "</string>\n</dict></plist>\n");
		}
		String os = System.getProperty("os.name");
		System.setProperty("os.name", "Mac OS X");
		try {
			SDADiagnosticUtils.initializeLogs();
			SDADiagnosticUtils.initTISWversions();
			SDADiagnosticUtils.initTIInstalledSW();
		} finally {
			System.setProperty("os.name", os);
		}
		assertEquals(List.of(33, 35, 40), SDADiagnosticUtils.getProductIdList());
		assertArrayEquals(new String[] { "Product 33", "Product 35", "Product 40" }, SDADiagnosticUtils.getSWList());
		// Versions are stored in product id order and joined by ';', with an empty slot for 35,
		// which has no bundle; 41 is left out because it has no licence.
		assertEquals("ti.version=4.3.0.0001;;5.1\n", Files.readString(
				Path.of(SDADiagnosticUtils.getAppDataPath().getDiagnosticFolder(), "diagnostic.properties")));
		assertEquals("4.3.0.0001", SDADiagnosticUtils.getTISWVersion(0));
		// An empty slot reads back as unknown.
		assertEquals("unknown", SDADiagnosticUtils.getTISWVersion(1));
		assertEquals("5.1", SDADiagnosticUtils.getTISWVersion(2));
	}

	@Test
	@Timeout(30)
	void versionScriptOutputOfAnySizeIsReadAndNoFolderMeansNoFile() throws Exception {
		// The script prints 20000 lines of 15 characters, 300000 in all; reading every character
		// within the 30 s timeout shows large output does not block.
		Path script = Files.writeString(temp.resolve("versions.sh"), "yes ti.version=5.1 | head -n 20000\n");
		DiagnosticVersionPopulator populator = new DiagnosticVersionPopulator();
		populator.setPids(new String[] { "33" });
		populator.setScriptPath(script.toString());
		assertEquals(20000 * "ti.version=5.1\n".length(), populator.executeVersionScript().length());
		// A null file gives a null writer rather than an exception.
		assertNull(populator.createFileWriterFromFile(null));
	}

	@Test
	void theFallbackFolderUnderUserHomeServesAgain() throws Exception {
		// No writable Preferences folder: the diagnostic folder falls back to the user home.
		String home = System.getProperty("user.home");
		System.setProperty("user.home", temp.toString());
		try {
			// Called twice: the second time the folder and log file already exist, and the call
			// must still report success.
			assertTrue(new MacAppDataPath().createLogFile());
			assertTrue(new MacAppDataPath().createLogFile());
			assertTrue(Files.exists(temp.resolve("Texas Instruments/TI-Diagnostics/Diagnostic.log")));
		} finally {
			System.setProperty("user.home", home);
		}
	}
}
