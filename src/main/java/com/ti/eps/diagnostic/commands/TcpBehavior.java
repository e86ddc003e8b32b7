/*
 * Supplies the netstat command that lists connections and listening ports, picked by operating
 * system, and passes the check's pass flag and captured text to the report's static TCP fields.
 */
package com.ti.eps.diagnostic.commands;

import com.ti.eps.diagnostic.utils.SDADiagnosticUtils;
import com.ti.eps.diagnostic.utils.SDAReportDocument;

/**
 * Lists the TCP connections and listening ports for the report.
 */
public class TcpBehavior implements CmdBehavior {

	@Override
	public String[] getCommand() {
		if (SDADiagnosticUtils.isMac()) {
			// The -p tcp option limits macOS netstat to TCP, and -n keeps addresses numeric in
			// both forms.
			return new String[] { "netstat", "-an", "-p", "tcp" };
		}
		return new String[] { "netstat", "-an" };
	}

	@Override
	public void setResult(boolean result) {
		SDAReportDocument.setTcpResult(result);
	}

	@Override
	public void setOutput(StringBuilder output) {
		SDAReportDocument.setTcpOutput(output);
	}
}
