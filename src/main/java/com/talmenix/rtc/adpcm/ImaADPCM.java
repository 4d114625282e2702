package com.talmenix.rtc.adpcm;

/**
 * Decodes 4-bit IMA ADPCM codes to 16-bit samples, one code per call. The caller carries the same
 * ImaState from one code to the next.
 */
public class ImaADPCM {

	private static final int[] stepTable = {
		7, 8, 9, 10, 11, 12, 13, 14, 16, 17,
		19, 21, 23, 25, 28, 31, 34, 37, 41, 45,
		50, 55, 60, 66, 73, 80, 88, 97, 107, 118,
		130, 143, 157, 173, 190, 209, 230, 253, 279, 307,
		337, 371, 408, 449, 494, 544, 598, 658, 724, 796,
		876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066,
		2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358,
		5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899,
		15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767
	};

	private static final int[] indexTable = {
		-1, -1, -1, -1, 2, 4, 6, 8,
		-1, -1, -1, -1, 2, 4, 6, 8
	};

	public ImaADPCM() {
	}

	/**
	 * Returns the next sample for the low four bits of deltaCode and moves the state on. The
	 * previous value is read as a signed 16-bit sample, so a packed 0xFFF0 stands for -16.
	 */
	public short decode(byte deltaCode, ImaState state) {
		int code = deltaCode & 0x0F;
		int index = Math.min(Math.max(state.getIndex(), 0), stepTable.length - 1);
		int step = stepTable[index];

		int diff = step >> 3;
		if ((code & 4) != 0) diff += step;
		if ((code & 2) != 0) diff += step >> 1;
		if ((code & 1) != 0) diff += step >> 2;
		if ((code & 8) != 0) diff = -diff;

		int sample = (short) state.getPreviousValue() + diff;
		sample = Math.min(Math.max(sample, Short.MIN_VALUE), Short.MAX_VALUE);
		state.setPreviousValue(sample);

		index += indexTable[code];
		state.setIndex(Math.min(Math.max(index, 0), stepTable.length - 1));

		return (short) sample;
	}
}
