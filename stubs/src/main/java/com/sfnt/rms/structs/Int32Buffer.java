/*
 * Stand-in for the licensing library's 32-bit value buffer (com.sfnt.rms), which no registry
 * serves.
 */
package com.sfnt.rms.structs;

public class Int32Buffer {

	private int value;

	public int get() {
		return value;
	}

	public void set(int value) {
		this.value = value;
	}
}
