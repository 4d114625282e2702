package com.talmenix.rtc.adpcm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PublicCallsTest {

	@TempDir
	Path dir;

	@Test
	void polledPlayerReturnsAfterPlayingNarrowedPcm() throws Exception {
		byte[] mth = TestFiles.mth(true);
		ProtoSoundGeneric sound = new ProtoSoundGeneric();
		sound.analyze(TestFiles.write(dir, "engine.mth", mth).toString());
		Path out = Path.of("target/audio-out.raw");
		Files.deleteIfExists(out);
		new PolledProtoSoundPlayer().play(sound.getClipDescriptions().get(5), sound.getAudioFeatures(0x83));
		byte[] expected = new byte[66];
		for (int s = 0; s < 33; s++) {
			// the device takes the samples little-endian
			expected[s * 2] = mth[33300 + s * 3 + 1];
			expected[s * 2 + 1] = mth[33300 + s * 3];
		}
		assertArrayEquals(expected, Files.readAllBytes(out));
	}

	@Test
	void protoSound3ReadsTheMthOfAZip() throws Exception {
		byte[] mth = TestFiles.mth(true);
		ProtoSound3 sound = new ProtoSound3();
		sound.analyze(new ZipFileReader().zipFileToByteBuffer(TestFiles.zip(dir, "engine.zip", "a.mth", mth).toString()));
		assertEquals(255, sound.getClipDescriptions().size());
		assertArrayEquals(Arrays.copyOfRange(mth, 33300, 33399), sound.getClipDescriptions().get(5).getClipByteBuffers().get(0).array());
	}
}
