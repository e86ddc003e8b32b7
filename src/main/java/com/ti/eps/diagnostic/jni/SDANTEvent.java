package com.ti.eps.diagnostic.jni;

/**
 * Exports a Windows event log to an HTML page through the native SDANTEvent library.
 */
public class SDANTEvent {

	static {
		System.loadLibrary("SDANTEvent");
	}

	/**
	 * Writes NT&lt;log&gt;.html in the working folder.
	 * @param log the event log's name: Application, System or Security
	 */
	public native void writeLog(String log);
}
