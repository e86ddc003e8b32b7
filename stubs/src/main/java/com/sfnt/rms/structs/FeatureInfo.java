/*
 * Stand-in for the licensing library's feature struct (com.sfnt.rms), which no registry serves:
 * the fields the tool reads.
 */
package com.sfnt.rms.structs;

public class FeatureInfo {

	private static final int SIZE = 512;

	public final Int32Buffer structSz = new Int32Buffer();
	public final Int32Buffer isGraceLicense = new Int32Buffer();
	public final NativeStringBuffer feature_name = new NativeStringBuffer();

	public int size() {
		return SIZE;
	}
}
