package com.ti.eps.diagnostic.actions;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ti.eps.diagnostic.utils.SDADiagnosticUtils;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * Send on a machine whose name resolution does not know its own host name. Each test class runs
 * in a JVM of its own, which reads the hosts file setting at its first name lookup.
 */
class SendWithoutHostNameTest {

	static {
		System.setProperty("jdk.net.hosts.file", "/dev/null");
	}

	@Test
	void sendStillHandsTheMailToTheMailClient() throws Exception {
		Files.deleteIfExists(Path.of("rundll32.log"));
		SDADiagnosticUtils.setUIExecution(false);
		new SDASendToTIAction().execute();
		assertTrue(SaveAndSendTest.recorded("rundll32.log").startsWith(
				"mailto:support@vendor.example?subject=Service%20Request%3A%20Diagnostics_localhost_"));
	}
}
