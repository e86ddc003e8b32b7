/*
 * Stand-in for the maker's ActivationListener in sda_core.jar, which no registry serves.
 */
package com.ti.et.sda.activation;

import com.ti.et.sda.SDAParentWindow;
import com.ti.et.sda.sfnt.SDAValidationEvent;

public interface ActivationListener {

	void validationPerformed(SDAValidationEvent event);

	SDAParentWindow getParentWindow();

	/** Hears the status of each call to the activation web service. */
	void validateLicenseResult(ActivationResultEvent event);
}
