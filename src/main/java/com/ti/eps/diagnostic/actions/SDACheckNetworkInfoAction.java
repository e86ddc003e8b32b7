package com.ti.eps.diagnostic.actions;

import com.ti.eps.diagnostic.commands.CmdBehavior;
import com.ti.et.utils.TILogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * This class is in charge of receiving through a parameter the info about the commands
 * and prepare the execution of this command and
 * store the results for later use.
 * 
 */
public class SDACheckNetworkInfoAction extends SDAAbstractAction {
	
	/**
	 * Result info and command is stored in a member variable of the command behavior
	 */
	final CmdBehavior cmdBehavior;
	/**
	 * Console output of the command
	 */
	final StringBuilder output;
	/**
	 * Command represented by the info in the parameter
	 */
	private final String[] command;
	
	/**
	 * Constructor of the class, very important to get command properties from the CmdBehavior
	 * 
	 * @param cmdBehavior
	 * 				contains information about the command
	 */
	public SDACheckNetworkInfoAction(CmdBehavior cmdBehavior) {
		this.cmdBehavior = cmdBehavior;
		// The command is read once here.
		this.command = cmdBehavior.getCommand();
		// Never cleared, so each execute appends to the output of earlier runs.
		this.output = new StringBuilder();
	}

	/**
	 * This method returns a StringBuilder object with the results of running the command
	 * @return The console output of the command
	 */
	public StringBuilder getCmdOutput() {
		return output;
	}
	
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
				//If we finished normally we report the result code
				if (!interrupted) {
					TILogger.logInfo("SDACheckNetworkInfoAction", "Finished");
					cmdBehavior.setResult(isPassed());
					cmdBehavior.setOutput(output);
				}
			}
		};

		worker.start();

		//Return the current result of the check
		return this.isPassed();
	}
	
	@Override
	public Object doWork() {
		try {
			setProgress(0);

			if (Thread.interrupted()) {
				throw new InterruptedException();
			}

			setProgress(0.25);
			if (Thread.interrupted()) {
				throw new InterruptedException();
			}
			
			// Execute the command
			Process process;
			int exitValue = -1;
			try {
				process = Runtime.getRuntime().exec(command);
				BufferedReader inputReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
				BufferedReader errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));

				setProgress(0.5);
				// Standard output is read to the end before standard error. Both go into the same
				// buffer in that order.
				String line = inputReader.readLine();
				while (line != null) {
					output.append(line);
					// readLine drops the line terminator
					output.append('\n');
					line = inputReader.readLine();
				}
				line = errorReader.readLine();
				while (line != null) {
					output.append(line);
					// readLine drops the line terminator
					output.append('\n');
					line = errorReader.readLine();
				}
				inputReader.close();
				errorReader.close();
				exitValue = process.waitFor();
				setProgress(0.75);
			} catch (IOException exception) {
				// Marked as interrupted so that finished does not report this run.
				setPassed(false);
				interrupted = true;
			}
			// Process the output from the command; a command that ends with an error status fails
			if (output.length() > 0 && exitValue == 0) {
				setPassed(true);
			}
			if (Thread.interrupted()) {
				throw new InterruptedException();
			}
		} catch (InterruptedException e) {
			interrupted = true;
			setPassed(false);
			TILogger.logWarning(getClass().getName(), "Interrupted");
		}
		// Progress reaches 1.0 even on interruption, so resultProperty is re-evaluated, and stays
		// false.
		setProgress(1.0);
		if(interrupted) {
			return "Interrupted";
		} else {
			return "Done";
		}
	}
}
