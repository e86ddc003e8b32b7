package com.ti.eps.diagnostic.commands;

/**
 * A command that a network check runs, and where its result and output go.
 */
public interface CmdBehavior {

	/**
	 * @return the command and its arguments for this operating system
	 */
	String[] getCommand();

	void setResult(boolean result);

	void setOutput(StringBuilder output);
}
