/*
 * Stand-in for the licensing library's decoded-licence struct (com.sfnt.rms), which no registry
 * serves: the fields the tool reads.
 */
package com.sfnt.rms.structs;

public class CodeT {

	public final Int32Buffer additive = new Int32Buffer();
	public final Int32Buffer death_day = new Int32Buffer();
	public final Int32Buffer death_month = new Int32Buffer();
	public final Int32Buffer death_year = new Int32Buffer();
	public final Int32Buffer[] client_locking_crit = { new Int32Buffer(), new Int32Buffer() };

	public CodeT(boolean allocate) {
	}
}
