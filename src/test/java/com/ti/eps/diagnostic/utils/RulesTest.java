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
 * application logs folders.
 */
class RulesTest {

	@Test
	void commandOutputSplitsAtTheFirstColonOrEqualsSign() throws Exception {
		String output = SDASysLogs.getCommandOutput(new BufferedReader(new StringReader("a=b:c\n\nkey:  \nplain\n")));
		assertEquals("<p><span>a: </span><span>b:c</span></p>"
				+ "<p><span>key: </span><span>No Information Provided</span></p>"
				+ "<p><span>plain: </span><span>No Information Provided</span></p>", output);
	}

	@Test
	void htmlOutputDropsBlankLines() {
		assertEquals("<pre>a<br>b<br></pre>", SDAReportDocument.setHTMLOutput(new StringBuilder("a\n\nb")));
		assertEquals("<b> No Information </b><br>", SDAReportDocument.setHTMLOutput(new StringBuilder()));
		assertEquals("<b> No Information </b><br>", SDAReportDocument.setHTMLOutput(null));
	}

	@Test
	void versionChoosesTheLogsFolderSuffix() {
		SDADiagnosticUtils.setProductId(33);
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
		SDADiagnosticUtils.setProductId(51);
		assertEquals(SDADiagnosticUtils.getUserLogFolder() + File.separator + "f" + File.separator,
				SDADiagnosticUtils.getAppLogsPath("f"));
		assertEquals("", SDADiagnosticUtils.getAppLogsPath(""));
	}
}
