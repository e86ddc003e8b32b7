/*
 * Checks whether the activation web service is reachable. run() initializes ActivationAPI with an
 * SDAActivation that reports back to this object, stores the result of isWebServiceEnabled() in
 * successful, and then interrupts the thread given to the constructor, if there is one. Callers
 * read the outcome through isSuccessful() once run has finished.
 */
package com.ti.eps.diagnostic.utils;

import com.ti.et.sda.SDAParentWindow;
import com.ti.et.sda.activation.ActivationAPI;
import com.ti.et.sda.activation.ActivationListener;
import com.ti.et.sda.activation.ActivationResultEvent;
import com.ti.et.sda.activation.SDAActivation;
import com.ti.et.sda.sfnt.SDAValidationEvent;
import com.ti.et.utils.TILogger;

public class SDADiagnosticPing implements ActivationListener, Runnable{
	
	private boolean successful = false;
	private Thread thread = null;
	
	public SDADiagnosticPing(Thread thread){
		this.thread = thread;
	}

	public SDADiagnosticPing(){
	}
	
	@Override
	public void run() {
		ActivationAPI.init(new SDAActivation(this));
		successful = ActivationAPI.isWebServiceEnabled();
		
		// Interrupting the supplied thread tells it that the check is over. With the no-argument
		// constructor there is no thread, and nothing is signalled.
		if(thread != null)
			thread.interrupt();
	}
	
	public boolean isSuccessful(){
		return successful;
	}

	@Override
	public void validationPerformed(SDAValidationEvent event) {
	}

	@Override
	public SDAParentWindow getParentWindow() {
		return null;
	}

	@Override
	public void validateLicenseResult(ActivationResultEvent e) {
		// Only SERVER_ERROR is logged as an error. Every other status code is logged at info
		// level.
		switch (e.getStatusCode()) {
			case SERVER_ERROR:
				TILogger.logError(SDADiagnosticPing.class.getSimpleName(),
						"Server error: "+ e.getStatusCode() +")");
				break;
			default:
				TILogger.logInfo(SDADiagnosticPing.class.getSimpleName(),
						"Web Service called finished: "+ e.getStatusCode() +")");
		}
	}

}
