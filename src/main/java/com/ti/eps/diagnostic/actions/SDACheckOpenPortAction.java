package com.ti.eps.diagnostic.actions;

import com.ti.eps.diagnostic.utils.SDAReportDocument;
import com.ti.et.utils.SDAUtil;
import com.ti.et.utils.TILogger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLConnection;

/**
 * This class checks whether a port is usable.<br/>
 * Ports 80 and 443 are checked by connecting to the main server over HTTP and HTTPS,<br/>
 * port 5093 by binding a local server socket.
 * 
 */
public class SDACheckOpenPortAction extends SDAAbstractAction {

	/**
	 * Port number to check
	 */
	int port;
	
	/**
	 * Constructor of the class
	 * @param port
	 * 			the number of the port to check
	 */
	public SDACheckOpenPortAction(int port) {
		// Only ports 80, 443 and 5093 have report fields, so other port numbers are never
		// reported.
		this.port = port;
	}

	/**
	 * This method is responsible of start the thread which would do the validation
	 */
	@Override
	public synchronized boolean execute() {
		worker = new SDAWorker(this) {
			@Override
			public final Object construct() {
				interrupted = false;
				return doWork();
			}

			@Override
			public final void finished() {
				// If we finished normally we report the result code
				if (!interrupted) {
					TILogger.logInfo("SDACheckOpenPortAction", "Finished port " + port);
					if (port == 80) {
						SDAReportDocument.setPort80Result(isPassed());
					} else if (port == 443) {
						SDAReportDocument.setPort443Result(isPassed());
					} else if (port == 5093) {
						SDAReportDocument.setPort5093Result(isPassed());
					}
				}
			}
		};

		worker.start();

		// Return the current result of the check
		return this.isPassed();
	}

	/**
	 * The work to do in this thread is validate the connection for each port included as parameter
	 */
	@Override
	Object doWork() {
		try {
			setProgress(0); // init
			if (port == 5093) {
				// Binding only succeeds while no other local process holds the port. A failure
				// throws IOException and the check fails.
				ServerSocket server = new ServerSocket(port);
				setProgress(0.33); // The bounding was successfully
				server.close();
				setProgress(0.66); // The port was closed Ok.
				setPassed(true);
			} else {
				setPassed(checkConnection());
			}
			// Interruption is only checked after the check has completed.
			if (Thread.interrupted()) {
				throw new InterruptedException();
			}
		} catch (InterruptedException e) {
			// The check was interrupted, so finished() reports no result
			interrupted = true;
			setPassed(false);
			return "Interrupted";
		} catch (IOException ioe) {
			TILogger.logError(getClass().getName(), "Error Testing port", ioe);
			setPassed(false);
		}
		setProgress(1.0);
		return "Done";
	}

	/**
	 * This method cannot be used for 5093 because it would give a failure<br/>
	 * here we set the progresses, and start the connection and then here we
	 * interpret the connection results<br/>
	 * 
	 * @return is Connection achieved or not
	 */
	private boolean checkConnection() {
		setProgress(0.055);
		// Proxy settings are applied before any connection is opened.
		SDAUtil.setHttpProxy();
		setProgress(0.111);
		String www = "portal.example";
		URL url = null;

		// The E2EServer gateway does not respond on port 80 therefore this
		// procedure appears to hang
		// but be aware that this doesn't indicate that port 80 is unavailable.
		try {
			if (port == 80)
				url = new URL("http://" + www);
			else if (port == 443)
				url = new URL("https://" + www);
		} catch (MalformedURLException malformedUrl) {
			return false;
		}
		setProgress(0.277);
		URLConnection connection;
		try {
			connection = url.openConnection();
		} catch (IOException ioe) {
			return false;
		}
		// Waits at most 10000 ms to connect. No read timeout is set and no response is read, so
		// reaching the server counts as success.
		connection.setConnectTimeout(10000);
		// This cast holds because the URL uses the http or https scheme.
		HttpURLConnection httpConnection = (HttpURLConnection) connection;
		try {
			setProgress(0.888);
			httpConnection.connect();
		} catch (IOException ioe) {
			return false;
		}
		httpConnection.disconnect();
		// If we reach at this point the connection was established
		return true;
	}
}
