package com.ti.eps.diagnostic.actions;

import com.ti.eps.diagnostic.SDATIDiagnostic;
import com.ti.eps.diagnostic.ui.SDADiagnosticDialog;
import com.ti.eps.diagnostic.utils.SDADiagnosticStrings;
import com.ti.et.utils.TILogger;

/**
 * This action is executed everytime the process is broken and cannot continue because of any reason
 * very useful to cancel the validation 
 * 
 */
public class SDACancelAction extends SDAAbstractAction {
	
	/**
	 * Execute method where we present a question to ask if the user really wants to stop the check
	 */
	@Override
	public boolean execute() {
		int option = SDADiagnosticDialog.showOptionDialog(SDATIDiagnostic.getMainWindow(), SDADiagnosticStrings.getMessage("confirmation.message"), SDADiagnosticStrings.getMessage("app.standalone.title"));
		// Only YES_OPTION (OK) stops the running actions and exits. Any other answer returns true
		// and the tool keeps running.
		if(option == SDADiagnosticDialog.YES_OPTION) {
			TILogger.logInfo(getClass().getName(), "Closing diagnositc tool...");
			SDAWorkerController.stopAllActions();
			System.exit(0);
		}
		return true;
	}
	
	@Override
	Object doWork() {
		//Nothing to do in this case
		return null;
	}
	/**
	 * Returns the canceled text
	 */
	@Override
	public String toString() {
		return "cancel";
	}
}
