package com.ti.eps.diagnostic.utils;

import com.ti.et.utils.TILogger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Class SDAReportDocument
 * This class will generate the HTML file with all the information retrieved from the system.
 *
 */

public class SDAReportDocument extends File{

	/**
	 * serialVersionUID is required because File is Serializable; none of the static report fields
	 * are part of that state.
	 */
	private static final long serialVersionUID = 1L;
	private BufferedWriter writer;
	private List<Boolean> results;
	
	//Information to add to HTML report file
	private static String licenseType;
	private static String tcpOutput;
	private static String ethernetOutput;
	private static String runningTaskOutput;

	/**
	 * Each result holds a colour attribute value, then the closing '>' of the font tag, then the
	 * label, because it is spliced in right after "<font color=". For example, true gives <font
	 * color='green'>Passed</font>. A result that was never set is concatenated as the text null.
	 */
	private static String runningTaskResult;
	private static String tiContactResult;
	private static String adminResult;
	private static String pingResult;
	private static String port80Result;
	private static String port443Result;
	private static String port5093Result;
	private static String tcpResult;
	private static String ethernetResult;
	private static String logsOutput;

	private static String logsResult;
	private static String applicationLogs;
	private static String systemLogs;
	private static String preferencesFiles;
	
	private static String reportSummary;
	
	/**Report file path**/	
	private static String reportPath = new File(System.getProperty("java.io.tmpdir"), "Diagnostic Report.html").getPath();
	
	/**
	 * Constructor
	 */
	public SDAReportDocument() {		
		// Every instance refers to the same file in the temp directory, so each generated report
		// overwrites the previous one.
		super(reportPath);
	}
	
	/**
	 * Gets all of the information needed to create the HTML report
	 */
	
	/**Set the license type information**/
	public static void setLicenseType(String type) {
	}
	
	/**TCP output information**/
	public static void setTcpOutput(StringBuilder output) {
		tcpOutput = setHTMLOutput(output);
	}
	
	
	/**Ethernet output information**/
	public static void setEthernetOutput(StringBuilder output) {
		ethernetOutput = setHTMLOutput(output);
	}
	
	
	/**
	 * A null or empty builder gives the "No Information" text. Otherwise each line is followed by
	 * <br> inside <pre>. StringTokenizer skips empty tokens, so blank lines are dropped and a
	 * trailing '\r' stays on its line. For example, "a\n\nb" gives <pre>a<br>b<br></pre>.
	 */
	public static String setHTMLOutput(StringBuilder output) {
		String text;
		
		if (output != null) {
			
			if(output.length() > 0) {
				
				text = "<pre>";
				
				StringTokenizer st = new StringTokenizer(output.toString(), "\n");
				
				while(st.hasMoreTokens()) {			
					text += st.nextToken() + "<br>";
				}
				
				text += "</pre>";
				
			}else {
				text = "<b> No Information </b><br>";
			}
			
		}else {
			text = "<b> No Information </b><br>";
		}		
		return text;
	}
	
	/**Running Task Output information**/
	public static void setRunningTaskOutput(StringBuilder output) {
		setHTMLOutput(output);
	}
	
	
	/**Set admin result for HTML report summary**/
	public static void setAdminResult(boolean result) {
		adminResult = result ? "'green'>Passed" : "'red'>Failed";
	}
	
	
	/*Set ping result for HTML report summary*/
	public static void setPingResult(boolean result) {
		pingResult = result ? "'green'>Passed" : "'red'>Failed";
	}
	
	/*Set port 80 result for HTML report summary*/
	public static void setPort80Result(boolean result) {
		port80Result = result ? "'green'>Passed" : "'red'>Failed";
	}
	
	/*Set port 443 result for HTML report summary*/
	public static void setPort443Result(boolean result) {
		port443Result = result ? "'green'>Passed" : "'red'>Failed";
	}
	public static void setPort5093Result(boolean result) {
		port5093Result = result ? "'green'>Passed" : "'red'>Failed";
	}
	/*Set TCP result for HTML report summary*/
	public static void setTcpResult(boolean result) {
		tcpResult = result ? "'green'>Passed" : "'red'>Failed";
	}
	
	/*Set ethernet result for HTML report summary*/
	public static void setEthernetResult(boolean result) {
		ethernetResult = result ? "'green'>Passed" : "'red'>Failed";
	}
	
	public static void setRunningTaskResult(boolean result) {
		
	}

	/*Set logs information result for HTML report summary*/

	public static void setLogsResult(boolean result) {
		logsResult = result ? "'green'>Passed" : "'red'>Failed";
	}
	
	/**Set application logs for HTML report file**/
	public static void setApplicationLogs(List<File> files) {
		
		// The field is reset first so that repeated calls replace the list instead of extending
		// it. An empty list leaves an empty string. Each path starts with a line break so the list
		// begins below its heading.
		applicationLogs = "";
		
		for (File file : files) {
			applicationLogs += "</br>" + file.getAbsolutePath();
		}
	}
	
	/**Add application logs for HTML report file**/
	public static void addApplicationLog(List<File> files) {
		
		// This appends to what setApplicationLogs built, so call that first; otherwise the text
		// starts with "null".
		for (File file : files) {
			applicationLogs += "</br>" + file.getAbsolutePath();
		}
	}
	
	/**Set preferences files for HTML report file**/
	public static void setPreferencesFiles(List<File> files) {
		
		preferencesFiles = "";
		
		for (File file : files) {
			preferencesFiles += "</br>" + file.getAbsolutePath();
		}
	}
	
	/**Set system logs for HTML report file**/
	public static void setSystemLogs(List<File> files) {
		
		systemLogs = "";
		
		for (File file : files) {
			systemLogs += "</br>" + file.getAbsolutePath();
		}
	}
	

	/**
	 * Generates the report by creating the HTML report file
	 * @param results results of the tests run (not used)
	 */
	public void generate(List<Boolean> results) {
		// initDocument already closes the writer on success. This call covers a write that failed
		// before reaching its own close, and closing an already closed writer has no effect.
		this.initDocument();
		this.closeWriter();
	}
	
	/**
	 * Builds the HTML report file and adds it to the zip file
	 */
	
	public void initDocument() {
				
		try {
			
			if(new File(reportPath).exists()) {
				new File(reportPath).delete();
			}
			
			String systemLogsLink = "";
			
			// SystemInfo.html is produced only on the non-Mac branch of
			// SDASysLogs.exportSystemLogs, so the link is added only there. The relative folder
			// uses the product name with ™ removed.
			if (!SDADiagnosticUtils.isMac()) {
				systemLogsLink = "<li><h3>System Logs</h3></li><a href='" +
						SDADiagnosticUtils.getProductName(SDADiagnosticUtils.getProductId()).replaceAll("™", "") +
						"/SystemInfo.html'>System Logs HTML Report</a>";
			}
			
			File reportFile = new File(reportPath);
			
			// The encoding matches the meta charset declared in the page.
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(reportFile), "UTF-8"));
			
			// All static fields are read here, so every setter must run before initDocument.
			writer.write("<html>" +
					"<head>" +
						"<meta charset='utf-8'><title>Diagnostic Report</title>" +
						"<style type='text/css'>" +
							"ol>li{font-weight:bold;}}" +
						"</style>" +
					"</head>" +
				"<body>" +
					"<h1 style='text-align:center'>Texas Instruments</h1>" +
					"<h2 style='text-align:center'>Diagnostic Report for " + 
						SDADiagnosticUtils.getProductName(SDADiagnosticUtils.getProductId()).replaceAll("™", "&#0153;") + " " +
						SDADiagnosticUtils.getVersion() + "</h2>" +
						"<h3 style='text-align:center'>License type: " + SDADiagnosticUtils.getLicenseType() + "</h3>" +
					"<p><h4 style='text-align:left'>Date: " + SDADiagnosticUtils.getTodayDate() +"</h4></p>"+
	
					"<p><h3>Content</h3><ol><h4><li>Summary Report</li><li>Collected logs</li><li>Network Information: "
					+ "TCP and Ethernet card Info</li><li>TI Contacts</li><li>System Logs</li></h4></ol></p>" +
					"<ol>" +
						"<li><h3>Summary Report</h3></li><table border='4'><tr><th>Test</th><th>Result</th></tr>"
						+ "<tr><td>Admin Privileges</td><td><b><font color=" + adminResult + "</font></b></td></tr>"
						+ "<tr><td>Ping TI Web Service</td><td><b><font color=" + pingResult + "</font></b></td></tr>"
						+ "<tr><td>Port 80 open</td><td><b><font color=" + port80Result + "</font></b></td></tr>"
						+ "<tr><td>Port 443 open</td><td><b><font color=" + port443Result + "</font></b></td></tr>"
						+ "<tr><td>Port 5093 open</td><td><b><font color=" + port5093Result + "</font></b></td></tr>"
						+ "<tr><td>TCP information</td><td><b><font color=" + tcpResult + "</font></b></td></tr>"
						+ "<tr><td>Ethernet information</td><td><b><font color=" + ethernetResult + "</font></b></td></tr>"
						+ "<tr><td>Collect logs</td><td><b><font color=" + logsResult + "</font></b></td></tr>"
						+ "</table>" 
						
						+ "<li><h3>Collected logs</h3></li>"
						+ "<b>License:</b> </br>" + SDADiagnosticUtils.getLicensePath() + ""
						+ "</br></br><b>Application Logs:</b>" + applicationLogs 
						+ "</br></br><b>Preferences files:</b>" + preferencesFiles
						+ "</br></br><b>System Logs:</b>" + systemLogs + "</br>"
						
						+ "<li><h3>Network Information</h3></li><p><b>TCP Output</b><br>" + tcpOutput 
						+ "</p><p><b>Ethernet Card</b><br>" + ethernetOutput + "</p>"

						+ "<li><h3>TI Contact</h3></li><a href='mailto:support@vendor.example'>support@vendor.example</a>" 
						+ "</br></br>" + systemLogsLink 
					+ "</ol>" +
				"</body>" +
			"</html>");
			
			// The writer is closed before zipping so the buffered content reaches the file before
			// it is copied.
			closeWriter();
			
			// The old entry is removed before adding, so the zip keeps a single copy of the
			// report.
			SDADiagnosticReport.removeFileFromZip(reportFile);
			SDADiagnosticReport.addFileToZip(reportFile);
			
			TILogger.logInfo(this.getClass().getName(), "HTML Report created successfully");
			
		}catch(Exception e){
			// A failure is only logged, and the caller gets no signal.
			TILogger.logError(this.getClass().getName(), "Error generating HTML report", e);
		}
	}
	
	private void closeWriter() {
		// The writer is not set when the report file could not be opened
		if (this.writer == null) {
			return;
		}
		try {
			this.writer.close();
		}catch(IOException e) {
			TILogger.logError(this.getClass().getName(), "Error closing report document", e);
		}
	}
	
}
