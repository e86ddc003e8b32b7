/*
 * Starts the tool in a separate JVM through ToolProcess and checks the lines that child prints:
 * WINDOW with title, scene size, products and labels, CHOSEN after the second product is picked,
 * DIALOG for each message box, and its exit code. Each test builds an install folder inside the
 * JUnit temp folder. Every child is killed in a finally block, because a running instance turns
 * any later start into a second instance that quits.
 */
package com.ti.eps.diagnostic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Start-up, launcher parameters, a second instance, Quit, start-up errors and the software
 * selection: the tool started as its start command starts it, in a child JVM.
 */
class StartTest {

	/**
	 * Both lists are split on ';' and paired by position: id 33 has 4.3.0.0001 and id 34 has
	 * 4.2.1.0002, which the CHOSEN line expects after index 1 is selected.
	 */
	private static final String TWO_PRODUCTS = "ti.sw=33;34\nti.version=4.3.0.0001;4.2.1.0002\n";

	@TempDir
	Path temp;

	@Test
	void startShowsTheWindowAndChoosingAProductShowsItsDetails() throws Exception {
		ToolProcess tool = new ToolProcess(ToolProcess.installFolder(temp, TWO_PRODUCTS), temp);
		try {
			String window = tool.await("WINDOW ");
			// await returns null after 60 seconds without a match, so the message prints all
			// collected output to show why no window appeared.
			assertNotNull(window, String.join("\n", tool.lines));
			assertTrue(window.startsWith("WINDOW TI Diagnostic Tool v"), window);
			// Without launcher parameters the combo box holds both products and the version label
			// shows the first one's version.
			assertTrue(window.contains(" | 558.0x450.0 | [Product 33, Product 34] | 4.3.0.0001 | "), window);
			// The refusing licensing stand-in leaves the licence type empty.
			assertEquals("CHOSEN Product 34 | 4.2.1.0002 | ", tool.await("CHOSEN "));
		} finally {
			tool.process.destroyForcibly();
		}
	}

	@Test
	void launcherParametersShowOneProductAndBadOnesAreIgnored() throws Exception {
		Path folder = ToolProcess.installFolder(temp, TWO_PRODUCTS);
		// Arguments without -D go to the tool; a valid id and version give a label for that one
		// product instead of the combo box, with the version taken from the command line.
		ToolProcess named = new ToolProcess(folder, temp.resolve("named"), "--p=34", "--v=4.3.0.0001");
		try {
			assertTrue(named.await("WINDOW ").endsWith("| label Product 34 | 4.3.0.0001 | "));
		} finally {
			named.process.destroyForcibly();
		}
		// A non-numeric id is logged and ignored, so the tool falls back to listing every product.
		ToolProcess wrong = new ToolProcess(folder, temp.resolve("wrong"), "--p=x");
		try {
			assertNotNull(wrong.await("INFO: Incorrect parameter format"));
			assertTrue(wrong.await("WINDOW ").contains("[Product 33, Product 34]"));
		} finally {
			wrong.process.destroyForcibly();
		}
	}

	@Test
	void aSecondInstanceEndsWithStatusOne() throws Exception {
		Path folder = ToolProcess.installFolder(temp, TWO_PRODUCTS);
		ToolProcess first = new ToolProcess(folder, temp);
		try {
			assertNotNull(first.await("WINDOW "));
			// Two more starts in a row while the first still runs must each end with status 1 and
			// log the warning.
			for (String start : new String[] { "second", "third" }) {
				ToolProcess later = new ToolProcess(folder, temp);
				assertEquals(1, later.exitCode(), start);
				assertNotNull(later.await("WARNING: Application already running"), start);
			}
		} finally {
			first.process.destroyForcibly();
		}
	}

	@Test
	void quitAsksFirstAndOkEndsWithZeroWhileChecksRun() throws Exception {
		Path folder = ToolProcess.installFolder(temp, TWO_PRODUCTS);
		// The -D options set the child's system properties: press Quit once the window shows, then
		// answer the confirmation with the right button, which declines.
		ToolProcess cancelled = new ToolProcess(folder, temp, "-Dtool.press=btnQuit", "-Dtool.answer=btnRight");
		try {
			assertEquals("DIALOG Do you want to stop the diagnostic and close the tool?", cancelled.await("DIALOG "));
			assertNotNull(cancelled.await("PRESSED "));
			// Gives the child a second to exit had the answer closed it; isAlive then shows that
			// the right button kept the tool running.
			Thread.sleep(1000);
			assertTrue(cancelled.process.isAlive());
		} finally {
			cancelled.process.destroyForcibly();
			// Waits for the forced kill to complete so this instance cannot turn the following
			// starts into second instances.
			cancelled.exitCode();
		}
		for (String quit : new String[] { "btnQuit", "close" }) {
			// Start begins the checks, then the quit comes from the Quit button or a window close
			// request; the left button confirms, so the tool stops all actions and exits with 0.
			ToolProcess confirmed = new ToolProcess(folder, temp, "-Dtool.press=btnStart," + quit, "-Dtool.answer=btnLeft");
			assertEquals(0, confirmed.exitCode(), quit);
			assertNotNull(confirmed.await("INFO: All actions stopped"), quit);
		}
	}

	@Test
	void missingPropertiesEndWithOneAndNoProductsWithZero() throws Exception {
		// Without diagnostic.properties the tool shows an error dialog and ends with 1, handling
		// the failure before it escapes as a JavaFX start exception.
		ToolProcess missing = new ToolProcess(ToolProcess.installFolder(temp.resolve("missing"), null), temp);
		assertEquals(1, missing.exitCode());
		assertEquals("DIALOG The files needed by the diagnostic tool were not found. The tool will close.",
				missing.await("DIALOG "));
		assertTrue(missing.lines.stream().noneMatch(line -> line.contains("Exception in Application start")));

		// An empty ti.sw list is not an error: the tool tells the user and ends with 0.
		ToolProcess empty = new ToolProcess(ToolProcess.installFolder(temp.resolve("empty"), "ti.sw=\n"), temp);
		assertEquals(0, empty.exitCode());
		assertEquals("DIALOG No installed applications were found. The diagnostic tool will close.",
				empty.await("DIALOG "));
	}
}
