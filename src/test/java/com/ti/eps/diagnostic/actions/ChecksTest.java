/*
 * Runs each start check directly through its action with UI execution off, waits for its worker,
 * and then reads the HTML report built from the static results in SDAReportDocument. setUp points
 * the shared-data base, user app data and documents folders into the JUnit temp folder and fixes
 * product 33 and version 4.3.0.0001, so file paths such as share/Product 33/license/lservrc decide
 * the outcomes. Results are held in static fields, so report() shows every check run so far in
 * this JVM, not only the current test's.
 */
package com.ti.eps.diagnostic.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.ti.eps.diagnostic.commands.EthernetBehavior;
import com.ti.eps.diagnostic.commands.TcpBehavior;
import com.ti.eps.diagnostic.utils.SDADiagnosticUtils;
import com.ti.eps.diagnostic.utils.SDAReportDocument;
import com.ti.et.sda.activation.ActivationAPI;
import com.ti.et.sda.product.ProductFeatureNames;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The start checks: each check, run through its action without the JavaFX toolkit, and its result
 * in the HTML report.
 */
class ChecksTest {

	@TempDir
	Path temp;

	@BeforeEach
	void setUp() {
		// The JavaFX toolkit is never started in these tests, so actions must not run their UI
		// parts.
		SDADiagnosticUtils.setUIExecution(false);
		// The shared-data base decides where the licence checks look, here temp/share.
		System.setProperty(ProductFeatureNames.SHARE_DATA_BASE, temp.resolve("share").toString());
		SDADiagnosticUtils.setProductId(33);
		SDADiagnosticUtils.setVersion("4.3.0.0001");
		SDADiagnosticUtils.setUserAppDataFolder(temp.resolve("uad").toString());
		SDADiagnosticUtils.setUserDocsFolder(temp.resolve("docs").toString());
	}

	/** Runs the action and waits until its worker has reported it finished. */
	static boolean run(SDAAbstractAction action) throws InterruptedException {
		// execute only starts the worker; get waits for its result, and polling inProgressActions
		// waits until the action has finished, so isPassed reads the final result.
		action.execute();
		action.worker.get();
		while (SDAWorkerController.inProgressActions.contains(action)) {
			Thread.sleep(20);
		}
		return action.isPassed();
	}

	static String report() throws IOException {
		// Each call writes a new report file from the current static results and reads it back
		// whole.
		SDAReportDocument document = new SDAReportDocument();
		document.initDocument();
		return Files.readString(document.toPath());
	}

	private Path file(String relative) throws IOException {
		Path file = temp.resolve(relative);
		Files.createDirectories(file.getParent());
		// Every fixture file holds the same short text; only its path matters to the checks.
		return Files.writeString(file, "AB12 CD34 XY\n");
	}

	@Test
	void adminPrivilegesNeedTheLicenceFile() throws Exception {
		// No licence file exists yet under share/Product 33, so the check fails; writing one makes
		// the same check pass.
		assertFalse(run(new SDACheckAdminPrivilegesAction()));
		assertTrue(report().contains("Admin Privileges</td><td><b><font color='red'>Failed"));
		file("share/Product 33/license/lservrc");
		assertTrue(run(new SDACheckAdminPrivilegesAction()));
		assertTrue(report().contains("Admin Privileges</td><td><b><font color='green'>Passed"));
	}

	@Test
	void pingPassesOnlyWhileTheWebServiceAnswers() throws Exception {
		// Port 0 lets the system pick a free port, which getAddress reads back for the activation
		// URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Answers every request with status 200 and no body, signalled by the length -1.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		System.setProperty(ActivationAPI.URL_SETTING, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
		try {
			assertTrue(run(new SDAPingTIServerAction()));
			assertTrue(report().contains("Ping TI Web Service</td><td><b><font color='green'>Passed"));
		} finally {
			server.stop(0);
		}
		// After stop(0) nothing listens on that port, so the same URL now fails.
		assertFalse(run(new SDAPingTIServerAction()));
	}

	@Test
	void portsPassOnlyWhenUsable() throws Exception {
		// 5093 passes while it can be bound; holding it with a ServerSocket makes the next check
		// on it fail.
		assertTrue(run(new SDACheckOpenPortAction(5093)));
		try (ServerSocket taken = new ServerSocket(5093)) {
			assertFalse(run(new SDACheckOpenPortAction(5093)));
		}
		// The host the code names has no route from here.
		assertFalse(run(new SDACheckOpenPortAction(80)));
		// Both failed checks appear in the report, each named by its port number.
		String report = report();
		assertTrue(report.contains("Port 5093 open</td><td><b><font color='red'>Failed"));
		assertTrue(report.contains("Port 80 open</td><td><b><font color='red'>Failed"));
	}

	@Test
	void tcpAndEthernetOutputReachTheReport() throws Exception {
		// Both checks run real system commands through the same action class and differ only in
		// the CmdBehavior, so each fills its own result and output fields.
		assertTrue(run(new SDACheckNetworkInfoAction(new TcpBehavior())));
		assertTrue(run(new SDACheckNetworkInfoAction(new EthernetBehavior())));
		String report = report();
		assertTrue(report.contains("TCP information</td><td><b><font color='green'>Passed"));
		assertTrue(report.contains("Ethernet information</td><td><b><font color='green'>Passed"));
		assertTrue(report.contains("<b>TCP Output</b><br><pre>Active Internet connections"));
		assertTrue(report.contains("<b>Ethernet Card</b><br><pre>Host Name: "));
	}

	@Test
	void collectLogsGathersTheLicencePreferencesApplicationAndSystemLogs() throws Exception {
		// Creates the licence, the product's user.properties, an application log and a state file;
		// the report must then list each path, plus SystemInfo.html and the three NT event log
		// pages.
		Path licence = file("share/Product 33/license/lservrc");
		file("share/Product 33/res/user.properties");
		Path logs = file("uad/Texas Instruments/nspire major/logs/app.log").getParent();
		file("uad/Texas Instruments/nspire major/state.properties");
		assertTrue(run(new SDACollectLogsAction()));
		String report = report();
		assertTrue(report.contains("Collect logs</td><td><b><font color='green'>Passed"));
		assertTrue(report.contains("<b>License:</b> </br>" + licence));
		assertTrue(report.contains("user.properties"));
		assertTrue(report.contains(logs.resolve("app.log") + "</br>"));
		assertTrue(report.contains("state.properties"));
		for (String page : new String[] { "SystemInfo.html", "NTApplication.html", "NTSystem.html", "NTSecurity.html" }) {
			assertTrue(report.contains(File.separator + page), page);
		}
		// SystemInfo.html and its style.css are written into the application logs folder.
		assertTrue(Files.readString(logs.resolve("SystemInfo.html")).contains("<td id='sysresume'>System Resume"));
		assertTrue(Files.exists(logs.resolve("style.css")));
	}

	@Test
	@Timeout(20)
	void aCheckThatThrowsStillFinishes() throws Exception {
		// The work throws and finished is empty, so run returns only if the action still leaves
		// inProgressActions after a failure; the timeout bounds run's polling, and the result must
		// read as not passed.
		SDAAbstractAction failing = new SDAAbstractAction() {
			@Override
			public boolean execute() {
				worker = new SDAWorker(this) {
					@Override
					public Object construct() {
						return doWork();
					}

					@Override
					public void finished() {
					}
				};
				worker.start();
				return false;
			}

			@Override
			Object doWork() {
				throw new IllegalStateException("check failed");
			}
		};
		assertFalse(run(failing));
	}

	@Test
	void applicationLogFiltersTakeTheirOwnFileKinds() throws Exception {
		Path logs = temp.resolve("uad/Texas Instruments/nspire major/logs");
		Path prefs = logs.getParent();
		// Each name is written both in the logs folder and in its parent folder, plus one
		// .h84statej file in the parent alone.
		for (String name : new String[] { "a.log", "notes.txt.bak", "b.s84t", "c.css", "d.properties", "e.png" }) {
			file("uad/Texas Instruments/nspire major/logs/" + name);
			file("uad/Texas Instruments/nspire major/" + name);
		}
		file("uad/Texas Instruments/nspire major/f.h84statej");
		Set<String> found = new TreeSet<>();
		for (File log : new SDACollectLogsAction().getAppLogs()) {
			found.add(temp.relativize(log.toPath()).toString());
		}
		Set<String> expected = new TreeSet<>();
		// The logs folder keeps .log, .bak, .s84t and .css but not .properties or .png;
		// notes.txt.bak shows that only the last extension counts.
		for (String name : new String[] { "a.log", "notes.txt.bak", "b.s84t", "c.css" }) {
			expected.add(temp.relativize(logs.resolve(name)).toString());
		}
		// The parent folder keeps .log, .bak, .s84t, .properties and .h84statej but not .css or
		// .png.
		for (String name : new String[] { "a.log", "notes.txt.bak", "b.s84t", "d.properties", "f.h84statej" }) {
			expected.add(temp.relativize(prefs.resolve(name)).toString());
		}
		// Sets make the comparison independent of the order in which files are listed.
		assertEquals(expected, found);
	}
}
