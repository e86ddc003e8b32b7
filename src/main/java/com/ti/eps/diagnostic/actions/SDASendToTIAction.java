/*
 * Builds a mailto URI whose subject names the local host and today's date and whose body points to
 * the saved diagnostics zip, then hands it to the operating system to open the default mail
 * client. execute() does all of this on the calling thread and returns true; doWork() returns
 * null.
 */
package com.ti.eps.diagnostic.actions;

import com.ti.eps.diagnostic.utils.SDADiagnosticReport;
import com.ti.eps.diagnostic.utils.SDADiagnosticStrings;
import com.ti.eps.diagnostic.utils.SDADiagnosticUtils;
import com.ti.et.utils.TILogger;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Uses the saved zip report's file path and opens the operating systems 
 * default mail client to send the file to TI.
 *
 */
public class SDASendToTIAction extends SDAAbstractAction {

	/**
	 * Resolved again on each execute() call.
	 */
	private InetAddress localHost;
		
	@Override
	Object doWork() {
		return null;
	}
	
	@Override
	public boolean execute() {
		String to = SDADiagnosticStrings.getMessage("email.to");
		try {
			localHost = InetAddress.getLocalHost();
		} catch (UnknownHostException e) {
			TILogger.logError(getClass().getName(), "Error connecting to the specified address", e);
			// The subject then names the loopback host, "localhost".
			localHost = InetAddress.getLoopbackAddress();
		}
		String hostName = localHost.getHostName();
		Date date = Calendar.getInstance().getTime();
		// The subject is URL-encoded as a whole because it goes straight into the query part of
		// the URI.
		String subject = SDADiagnosticStrings.encodeURLString("Service Request: Diagnostics_" + hostName + "_" + new SimpleDateFormat("yyyy-MM-dd").format(date));
		String body = "";
		String zipPath;
		File file;

		// A missing zip location and a location whose file no longer exists both give the same
		// bracketed "zip not found" message.
		if (SDADiagnosticReport.getZipLocation() == null) {
			zipPath = SDADiagnosticStrings.getURLEncodedMessage("email.body.zipnotfound");
			body = "[" + zipPath + "]";
		} else {
			file = new File(SDADiagnosticReport.getZipLocation());
			if (file.exists()) {
				zipPath = SDADiagnosticStrings.encodeURLString(SDADiagnosticReport.getZipLocation());
				body = "[" + SDADiagnosticStrings.getURLEncodedMessage("email.body") + zipPath + "]";
			} else {
				zipPath = SDADiagnosticStrings.getURLEncodedMessage("email.body.zipnotfound");
				body = "[" + zipPath + "]";
			}		
		}

		// "%0D%0A" is an encoded CR LF, so each pair leaves a blank line between the body
		// paragraphs.
		body += "%0D%0A%0D%0A"
				+ SDADiagnosticStrings.getURLEncodedMessage("email.body.first")
				+ "%0D%0A%0D%0A"
				+ SDADiagnosticStrings.getURLEncodedMessage("email.body.second")
				+ "%0D%0A%0D%0A"
				+ SDADiagnosticStrings.getURLEncodedMessage("email.body.third");

		String uriStr = "mailto:" + to + "?subject=" + subject + "&body="
				+ body;

		sendMail(uriStr);
		return true;
	}
		
    public void sendMail(String uriStr) {
        try {
        	if (SDADiagnosticUtils.isMac()) {
				// The Apple FileManager class is looked up by reflection, so the code does not
				// link against it at compile time.
				Class<?> fileManagerClass = java.lang.Class.forName("com.apple.eio.FileManager");
				java.lang.reflect.Method openURLMethod = fileManagerClass.getDeclaredMethod("openURL", new Class[] { String.class });
				openURLMethod.invoke(null, new Object[] { uriStr });
			} else {
				// rundll32 with url.dll's FileProtocolHandler opens the URI with its registered
				// handler; exec splits this single string on whitespace, so the URI must hold no
				// unencoded spaces.
				Runtime.getRuntime().exec(
								"rundll32 url.dll,FileProtocolHandler "
										+ uriStr);
			}
			TILogger.logInfo(getClass().getName(), "Mail sent");
		} catch (Exception e) {
			TILogger.logError(getClass().getName(), "Failed to open email object", e);
		}
    }
	
	
	@Override
	public String toString() {
		return "send";
	}

}
