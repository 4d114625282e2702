/*
 * Calls non-window entry points directly: the polled player writing to target/audio-out.raw,
 * ProtoSound3 reading an .mth inside a zip, and RegistryManager reading the values of one key from
 * the file named by REG_FILE.
 */
package com.talmenix.rtc.adpcm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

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
		// play returns only after the clip has played, so the output file is read straight after.
		new PolledProtoSoundPlayer().play(sound.getClipDescriptions().get(5), sound.getAudioFeatures(0x83));
		byte[] expected = new byte[66];
		// Row 5 holds 99 bytes, 33 three-byte samples. Each device sample takes the group's second
		// byte, then its first, and drops the third; for s = 0 that is bytes 33301, then 33300.
		for (int s = 0; s < 33; s++) {
			// the device takes the samples little-endian
			expected[s * 2] = mth[33300 + s * 3 + 1];
			expected[s * 2 + 1] = mth[33300 + s * 3];
		}
		assertArrayEquals(expected, Files.readAllBytes(out));
	}

	@Test
	void polledPlayerPlaysAdpcmAsDecodedMonoWhateverTheFeaturesSay() throws Exception {
		byte[] mth = TestFiles.mth(false);
		ProtoSoundGeneric sound = new ProtoSoundGeneric();
		sound.analyze(TestFiles.write(dir, "engine.mth", mth).toString());
		Path out = Path.of("target/audio-out.raw");
		Files.deleteIfExists(out);
		new PolledProtoSoundPlayer().play(sound.getClipDescriptions().get(0), new ProtoSoundAudioFeatures(ProtoSoundEncoding.ADPCM, 4,
				11025, 2, Signage.signed, ByteOrdering.LITTLE_ENDIAN, "test", 0x0B));
		// this player decodes from a zero state
		assertArrayEquals(ADPCMWindowTest.littleEndian(ADPCMWindowTest.decode(Arrays.copyOfRange(mth, 32768, 32868), 0)), Files.readAllBytes(out));
	}

	@Test
	void protoSound3ReadsTheMthOfAZip() throws Exception {
		byte[] mth = TestFiles.mth(true);
		ProtoSound3 sound = new ProtoSound3();
		// The reader must yield the a.mth entry, not the readme.txt that precedes it; row 5's only
		// buffer is the 99 bytes from 33300.
		sound.analyze(new ZipFileReader().zipFileToByteBuffer(TestFiles.zip(dir, "engine.zip", "a.mth", mth).toString()));
		assertEquals(255, sound.getClipDescriptions().size());
		assertArrayEquals(Arrays.copyOfRange(mth, 33300, 33399), sound.getClipDescriptions().get(5).getClipByteBuffers().get(0).array());
	}

	@Test
	void readRegistryGoesThroughReg() throws Exception {
		String key = "HKEY_CURRENT_USER\\Software\\Model Trains\\ADPCM";
		// REG_FILE must be set in the environment. The InitialDir line sits under another key and
		// must not be picked up, and no Volume line exists, so both getters return null.
		Files.writeString(Path.of(System.getenv("REG_FILE")),
				key + "\tFileName\tREG_SZ\tC:\\sounds\\engine.mth\n"
				+ key + "\tSampleRate\tREG_DWORD\t0x2\n"
				+ "HKEY_CURRENT_USER\\Software\\Other\tInitialDir\tREG_SZ\tC:\\other\n");
		RegistryManager registry = new RegistryManager(key);
		registry.readRegistry();
		assertEquals("C:\\sounds\\engine.mth", registry.getRegistryFilename());
		assertEquals("0x2", registry.getSampleRateIndexStr());
		assertNull(registry.getInitialDir());
		assertNull(registry.getVolumeStr());
	}
}
