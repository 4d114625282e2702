/*
 * Checks ImaADPCM.decode against hand-traced results: state carried across codes, clamping of
 * sample and index, and the packed one-int state.
 */
package com.talmenix.rtc.adpcm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ImaADPCMTest {

	private final ImaADPCM decoder = new ImaADPCM();

	@Test
	void decodesCodesInOrderCarryingTheState() {
		ImaState state = new ImaState(0, 0);
		// From index 0 (step 7), code 7 adds 0 + 7 + 3 + 1 = 11 and moves the index to 8 (step
		// 16). The next code 7 adds 2 + 16 + 8 + 4 = 30, giving 41. Code 0xF then subtracts 63,
		// giving -22.
		assertEquals(11, decoder.decode((byte) 7, state));
		assertEquals(41, decoder.decode((byte) 7, state));
		assertEquals(-22, decoder.decode((byte) 0xF, state));
		assertEquals(24, state.getIndex());
		assertEquals(-22, state.getPreviousValue());
	}

	@Test
	void clampsSampleAndIndex() {
		ImaState high = new ImaState(88, 32000);
		assertEquals(32767, decoder.decode((byte) 7, high));
		assertEquals(88, high.getIndex());
		ImaState low = new ImaState(88, -32000);
		assertEquals(-32768, decoder.decode((byte) 0xF, low));
		ImaState bottom = new ImaState(0, 5);
		assertEquals(5, decoder.decode((byte) 0, bottom));
		assertEquals(0, bottom.getIndex());
	}

	@Test
	void readsPackedInitAsSignedSampleWithIndexKeptTo88() {
		assertEquals(-16, decoder.decode((byte) 0, new ImaState(0x0000FFF0)));
		ImaState packed = new ImaState(0x00FF0000);
		// The index is clamped to 88 before the lookup, so code 0 gives 32767 >> 3 = 4095 and
		// lowers the index to 87.
		assertEquals(32767 >> 3, decoder.decode((byte) 0, packed));
		assertEquals(87, packed.getIndex());
	}
}
