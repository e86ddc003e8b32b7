/*
 * Stand-in for the licensing library's string buffer (com.sfnt.rms), which no registry serves.
 */
package com.sfnt.rms.structs;

public class NativeStringBuffer {

	private static final int SIZE = 4096;

	private String value = "";

	public String get() {
		return value;
	}

	public void set(String value) {
		this.value = value;
	}

	public int size() {
		return SIZE;
	}
}
