package com.ti.eps.diagnostic.actions;

import com.ti.eps.diagnostic.utils.SDADiagnosticUtils;

import java.security.InvalidParameterException;

import javafx.application.Platform;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;

/**
 * Abstract class which define all validations actions
 * and provides a unique interface to execute their implementation
 * 
 */
public abstract class SDAAbstractAction {
	/**
	 * Created by each execute call. getWorkerValue needs execute to have run first.
	 */
	SDAWorker worker;
	/**
	 * Property to set whether an action/command has succeeded or not
	 */
	public BooleanProperty passedProperty = new SimpleBooleanProperty();
	/**
	 * Property to set if implementation has been interrupted in some way. True if the
	 * action has been interrupted
	 * False if not.
	 */
	boolean interrupted = false;
	/**
	 * Property to set percentage of progress the implementation has done
	 */
	public DoubleProperty progressProperty = new SimpleDoubleProperty();
	/**
	 * Property to set if the result of all execution has succeeded or not
	 */
	public boolean passed = false;

	/**
	 * Property which gathers information from a set of properties and determines
	 * whether execution has been completed
	 */
	public BooleanBinding resultProperty = new BooleanBinding() {
		/**
		 * Here we create the logic to know if the execution has finished from a set of
		 * properties
		 */
		@Override
		protected final boolean computeValue() {
			// This binding has no dependencies. It is only recomputed after an explicit
			// invalidate, which setProgress does when progress reaches exactly 1.0.
			if (passedProperty.get() && progressProperty.get() == 1.0) {
				return true;
			}
			return false;
		}
	};
	/**
	 * Interface to start the execution of any action
	 * @return boolean as a result of the execution
	 */
	public abstract boolean execute();

	/**
	 * Interface to implement work independently of any type of call (background/UI)
	 * @return object result of the work of any action
	 */
	abstract Object doWork();

	/**
	 * Method to set the progress of a action
	 * 
	 * @param progress
	 *            current progress of the action
	 */
	final void setProgress(final double progress) {
		//Only in this case we need to set the progress, in other cases, we need to do nothing
		if(SDADiagnosticUtils.isUIExecution()) {
			// Only UI execution checks the range, inclusive 0 to 1. Otherwise the value is ignored
			// entirely.
			if (progress < 0.0 || progress > 1.0) {
				throw new InvalidParameterException("The progress value should be a double value between 0 and 1");
			}
			// Workers call this from background threads, so the property is changed on the FX
			// application thread.
			Platform.runLater(new Runnable() {
				@Override
				public final void run() {
					progressProperty.set(progress);
					if (progress == 1.0) {
						resultProperty.invalidate();
					}
				}
			});
		}
	}

	/**
	 * Method to set whether an implementation has right results or not
	 * 
	 * @param result
	 *            true if there is good implementation
	 */
	final void setPassed(final boolean result) {
		//On UI execution the result goes to the property, otherwise to the passed field
		if(SDADiagnosticUtils.isUIExecution()) {
			// In UI execution only the property changes and the passed field keeps its old value.
			// isPassed reads the matching store for each mode.
			Platform.runLater(new Runnable() {
				@Override
				public final void run() {
					passedProperty.set(result);
				}
			});
		} else {
			passed = result;
		}
	}
	/**
	 * This method returns the result of executing a validation
	 * in the spawned worker. Can only have a value after execution finished.
	 */
	public boolean isPassed() {
		//If we are running this on UI, we should return the value of the passed property
		if (SDADiagnosticUtils.isUIExecution()) {
			// The property is set through runLater, so right after setPassed this may still return
			// the previous value.
			return passedProperty.get();
		}
		//If we are executing all validations, we should return the passed variable
		return passed;
	};
	
	/**
	 * Casts the value returned by the worker to the expected result format
	 */
	public boolean getWorkerValue() {
		return (Boolean) worker.getValue();
	};
}
