/*
 * Runs a server ping on a background worker and records whether it succeeded. execute() starts an
 * SDAWorker whose construct() calls doWork(), and its finished() stores isPassed() in the report
 * document unless the run was interrupted.
 */
package com.ti.eps.diagnostic.actions;

import com.ti.eps.diagnostic.utils.SDADiagnosticPing;
import com.ti.eps.diagnostic.utils.SDAReportDocument;
import com.ti.et.utils.TILogger;

public class SDAPingTIServerAction extends SDAAbstractAction {

	@Override
	public synchronized boolean execute() {
		worker = new SDAWorker(this) {

			@Override
			public Object construct() {
				interrupted = false;
				return doWork();
			}

			@Override
			public void finished() {
				if (!interrupted) {
					TILogger.logInfo(getClass().getName(), "Finished");
					SDAReportDocument.setPingResult(isPassed());
				}
			}
		};
		worker.start();
		return isPassed();
	}

	@Override
	Object doWork() {
		setProgress(0.0);
		SDADiagnosticPing pingThread = new SDADiagnosticPing(Thread.currentThread());
		setProgress(0.25);
		Thread thread = new Thread(pingThread);
		setProgress(0.50);
		thread.start();
		try {
			// Waits the full 30 seconds even if the ping ends sooner; a ping still running after
			// that is interrupted.
			Thread.sleep(30000);
			if (thread.isAlive()) {
				thread.interrupt();
			}
			setProgress(0.75);
		} catch (InterruptedException exception) {
			setProgress(0.75);
			TILogger.logError(getClass().getName(),
					"Interrupted exception on the ping thread");
		} finally {
			// Runs on both paths, so the result comes from the ping object even when this wait is
			// interrupted.
			setPassed(pingThread.isSuccessful());
		}
		setProgress(1.0);
		return "Done";
	}

}
