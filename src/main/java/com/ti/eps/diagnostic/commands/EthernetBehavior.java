/*
 * Supplies the command that lists every network interface with its addresses, picked by operating
 * system, and passes the check's pass flag and captured text to the report's static Ethernet
 * fields.
 */
package com.ti.eps.diagnostic.commands;

import com.ti.eps.diagnostic.utils.SDADiagnosticUtils;
import com.ti.eps.diagnostic.utils.SDAReportDocument;

/**
 * Lists the network cards and their addresses for the report.
 */
public class EthernetBehavior implements CmdBehavior {

	@Override
	public String[] getCommand() {
		// On macOS ifconfig -a lists every interface; any other system gets ipconfig /all.
		if (SDADiagnosticUtils.isMac()) {
			return new String[] { "ifconfig", "-a" };
		}
		return new String[] { "ipconfig", "/all" };
	}

	@Override
	public void setResult(boolean result) {
		SDAReportDocument.setEthernetResult(result);
	}

	@Override
	public void setOutput(StringBuilder output) {
		SDAReportDocument.setEthernetOutput(output);
	}
}
