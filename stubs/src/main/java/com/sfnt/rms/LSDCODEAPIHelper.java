/*
 * Stand-in for the licensing library's licence decoder (com.sfnt.rms), which no registry serves.
 * It always refuses: every decode returns an error status, unless a test's own call to
 * setDecodedLicense says what it decodes.
 */
package com.sfnt.rms;

import com.sfnt.rms.exception.LicenseDecodeException;
import com.sfnt.rms.structs.CodeT;
import com.sfnt.rms.structs.Handle32;
import com.sfnt.rms.structs.Int32Buffer;
import com.sfnt.rms.structs.NativeStringBuffer;

import java.util.Properties;

public class LSDCODEAPIHelper {

	/** Status of a refused decode. */
	public static final int VLScg_DECODE_FAILED = 1;

	private static int[] decoded;

	/**
	 * For tests only: the fields the next decodes yield (additive, first locking criterion, death
	 * day, month and year); null restores the refusal.
	 */
	public static void setDecodedLicense(int[] fields) {
		decoded = fields;
	}

	public void init(Properties properties) {
	}

	public int VLScgInitialize(Handle32 handle) throws LicenseDecodeException {
		return 0;
	}

	public int VLScgDecodeLicenseExt(Handle32 handle, String license, NativeStringBuffer out,
			Int32Buffer outSize, CodeT code) throws LicenseDecodeException {
		if (decoded == null) {
			return VLScg_DECODE_FAILED;
		}
		Int32Buffer[] targets = { code.additive, code.client_locking_crit[0], code.death_day,
				code.death_month, code.death_year };
		for (int i = 0; i < targets.length; i++) {
			targets[i].set(decoded[i]);
		}
		return 0;
	}
}
