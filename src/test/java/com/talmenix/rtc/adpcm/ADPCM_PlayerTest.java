/*
 * Checks ADPCM_Player without a window: its three-byte address conversion, and a file analysis
 * that yields clip rows and a rate lookup by data code.
 */
package com.talmenix.rtc.adpcm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ADPCM_PlayerTest {

	@Test
	void bufferToAddressReadsBytesUnsigned() {
		ADPCM_Player player = new ADPCM_Player();
		// The expected values fit first byte × 32768 plus the last two bytes as a big-endian word
		// halved, all read unsigned. {2, 1, 0} gives 65536 + 256 / 2 = 65664.
		assertEquals(65664, player.BufferToAddress(new byte[] {2, 1, 0}));
		assertEquals(32832, player.BufferToAddress(new byte[] {1, 0, (byte) 0x80}));
		assertEquals(32768 + 0x80 * 32768 + 0x7FFF, player.BufferToAddress(new byte[] {(byte) 0x81, (byte) 0xFF, (byte) 0xFE}));
	}

	@Test
	void analyzeFileFindsClipsAndTheirRates(@TempDir Path dir) throws Exception {
		ADPCM_Player player = new ADPCM_Player();
		player.analyzeFile(TestFiles.write(dir, "engine.mth", TestFiles.mth(false)).toString());
		assertTrue(player.hasProtoSound());
		assertEquals("0x0B", player.getClipDescriptions().get(0).getMysteryDataFieldStringProperty());
		assertEquals(11025, player.getAudioFeatures(0x0B).getRate());
	}
}
