/*
 * Checks the diagnostic utilities' fixed rules: licence type from decoded licence fields,
 * command-output and report HTML formatting, and logs-folder choice by product id and version. The
 * tests share static settings such as product id, version and decoded fields, so each one sets
 * what it reads before asserting.
 */
package com.ti.eps.diagnostic.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sfnt.rms.LSDCODEAPIHelper;
import com.ti.et.sda.product.ProductFeatureNames;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules the checks rest on: the command output and report formats, and the choice of the
 * application logs folders, and the licence type read from a decoded licence.
 */
class RulesTest {

	@TempDir
	Path temp;

	@Test
	void licenceTypeFollowsTheDecodedLicence() throws Exception {
		// ProductFeatureNames appends "Product <id>" to this base, so product 34's share-data
		// folder becomes temp/Product 34.
		System.setProperty(ProductFeatureNames.SHARE_DATA_BASE, temp.toString());
		// Creating temp/Product 34/license and taking its parent yields the product folder for the
		// files below.
		Path product = Files.createDirectories(temp.resolve("Product 34/license")).getParent();
		Files.writeString(product.resolve("license/lservrc"), "AB12 CD34 XY\n");
		// The licensing stand-in refuses unless the test says what it decodes.
		assertEquals("", SDADiagnosticUtils.decodeLicense(34));
		// Each field string gives additive, first locking criterion, death day, month and year;
		// the expected types pair additive 1 with Trial, and death year 2500 versus 2027 with
		// perpetual versus subscription.
		String[][] cases = { { "1 0 1 1 2027", "Trial" }, { "0 4 31 11 2500", "Single User Perpetual" },
				{ "0 4 1 1 2027", "Single User Subscription" } };
		for (String[] fieldsAndType : cases) {
			int[] fields = Arrays.stream(fieldsAndType[0].split(" ")).mapToInt(Integer::parseInt).toArray();
			LSDCODEAPIHelper.setDecodedLicense(fields);
			assertEquals(fieldsAndType[1], SDADiagnosticUtils.decodeLicense(34), fieldsAndType[0]);
		}
		// The decoded fields from the last case stay set, so only license.conf=3 changes the
		// expected type.
		Files.createDirectories(product.resolve("res"));
		Files.writeString(product.resolve("res/settings.properties"), "license.conf=3\n");
		assertEquals("Volume Subscription", SDADiagnosticUtils.decodeLicense(34));
		Files.writeString(product.resolve("license/lservrc"), "#Claim 1234\nAB12 CD34 XY\n");
		// A licence file with a leading #Claim line and locking criterion 1024 is expected to read
		// as MAL.
		LSDCODEAPIHelper.setDecodedLicense(new int[] { 0, 1024, 1, 1, 2027 });
		assertEquals("MAL", SDADiagnosticUtils.decodeLicense(34));
		// Clearing the static fields restores the decode failure for any later caller.
		LSDCODEAPIHelper.setDecodedLicense(null);
	}

	@Test
	void commandOutputSplitsAtTheFirstColonOrEqualsSign() throws Exception {
		// "a=b:c" splits only at its first separator, "key:" with a blank value and "plain" with
		// no separator both show No Information Provided, and the empty line is dropped.
		String output = SDASysLogs.getCommandOutput(new BufferedReader(new StringReader("a=b:c\n\nkey:  \nplain\n")));
		assertEquals("<p><span>a: </span><span>b:c</span></p>"
				+ "<p><span>key: </span><span>No Information Provided</span></p>"
				+ "<p><span>plain: </span><span>No Information Provided</span></p>", output);
	}

	@Test
	void htmlOutputDropsBlankLines() {
		// Every kept line ends in <br>, and empty or null input yields the same placeholder.
		assertEquals("<pre>a<br>b<br></pre>", SDAReportDocument.setHTMLOutput(new StringBuilder("a\n\nb")));
		assertEquals("<b> No Information </b><br>", SDAReportDocument.setHTMLOutput(new StringBuilder()));
		assertEquals("<b> No Information </b><br>", SDAReportDocument.setHTMLOutput(null));
	}

	@Test
	void versionChoosesTheLogsFolderSuffix() {
		SDADiagnosticUtils.setProductId(33);
		// Versions 4.3 and 3a.1 map to major, 2.5 to minor, and 1.9 and unparseable x to the bare
		// folder.
		String[][] cases = { { "4.3.0.0001", "nspire major" }, { "2.5", "nspire minor" }, { "1.9", "nspire" },
				{ "3a.1", "nspire major" }, { "x", "nspire" } };
		for (String[] versionAndFolder : cases) {
			SDADiagnosticUtils.setVersion(versionAndFolder[0]);
			assertEquals(List.of(versionAndFolder[1]), SDADiagnosticUtils.getAppLogsFolder(), versionAndFolder[0]);
		}
		SDADiagnosticUtils.setProductId(37);
		SDADiagnosticUtils.setVersion("2.0");
		assertEquals(List.of("navigator minor", "navigatorcas minor"), SDADiagnosticUtils.getAppLogsFolder());
		SDADiagnosticUtils.setProductId(38);
		assertEquals(List.of("sv84"), SDADiagnosticUtils.getAppLogsFolder());
		SDADiagnosticUtils.setProductId(99);
		assertEquals(List.of("TI"), SDADiagnosticUtils.getAppLogsFolder());
	}

	@Test
	void productChoosesTheLogsBaseFolder() {
		SDADiagnosticUtils.setUserAppDataFolder("/uad");
		SDADiagnosticUtils.setUserDocsFolder("/docs");
		SDADiagnosticUtils.setProductId(33);
		assertEquals("/uad/Texas Instruments/f/logs", SDADiagnosticUtils.getAppLogsPath("f"));
		assertEquals("/uad/Texas Instruments/f", SDADiagnosticUtils.getAppPrefsPath("f"));
		SDADiagnosticUtils.setProductId(38);
		assertEquals("/docs/f/logs", SDADiagnosticUtils.getAppLogsPath("f"));
		assertEquals("/docs/f", SDADiagnosticUtils.getAppPrefsPath("f"));
		// Product 51 uses the user log folder with a trailing separator, and an empty name yields
		// an empty path.
		SDADiagnosticUtils.setProductId(51);
		assertEquals(SDADiagnosticUtils.getUserLogFolder() + File.separator + "f" + File.separator,
				SDADiagnosticUtils.getAppLogsPath("f"));
		assertEquals("", SDADiagnosticUtils.getAppLogsPath(""));
	}
}
