/*
 * Writes one clip's audio to files in a base directory, each named from the zero-padded table
 * index. Buffer 0 or buffer 1 can be written as raw bytes, or converted to 16-bit PCM, and an
 * empty file can be written whose name carries the state-machine init value. The PCM writers share
 * writeConverted, which picks either nibble decoding or 24-to-16-bit truncation. Each writer
 * opens, writes and closes its own stream. I/O failures are printed to standard error rather than
 * thrown, so a caller cannot tell from the return whether a file was written.
 */
package com.talmenix.rtc.adpcm;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class FileSoundWriter {
	/**
	 * Directory every output file is created in; it must already exist, since FileOutputStream
	 * does not create parent directories and the open would fail.
	 */
	private File clipBaseDir = null;
	private ClipDescription clipDescription = null;
	/**
	 * Formatted with %03d into every file name, so 7 becomes clip_007 while 1234 stays four
	 * digits.
	 */
	private Integer currentTableIndex = null;

	public FileSoundWriter(File clipBaseDir, ClipDescription clipDescription, Integer currentTableIndex) {
		this.clipBaseDir = clipBaseDir;
		this.clipDescription = clipDescription;
		this.currentTableIndex = currentTableIndex;
	}

	/**
	 * Dumps buffer 0 unchanged to clip_NNN.raw. ByteBuffer.array() hands over the whole backing
	 * array, so position and limit are ignored, and a buffer without an accessible array throws.
	 */
	public void writeRawBytes() {

		// Buffer 0 must exist; with none the method logs and returns without creating any file.
		if (clipDescription.getClipByteBuffers().size() < 1) {
			System.err.println("ClipWrite: Can't write clip to file -- clip buffer is empty when it should not be... (this a bug) # clips? " + clipDescription.getClipByteBuffers().size());
			System.err.println("ClipWrite: Clip len? " + clipDescription.getClipLengthStringProperty());
			return;
		}

		ByteBuffer clip_sound_buffer = clipDescription.getClipByteBuffers().get(0);
		File rawFile = new File(clipBaseDir, "clip_" + String.format("%03d", currentTableIndex) + ".raw");
		System.out.println("Writing clip's bytes to file --> " + rawFile.getAbsolutePath());

		byte[] sound_bytes = clip_sound_buffer.array();

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(rawFile);
		} catch (FileNotFoundException e) {
			System.err.println("Failed to open file to write clip raw bytes --> " + rawFile.getAbsolutePath());
			System.err.println("Error --> " + e);
			return;
		}
		// A failed write still falls through to close so the file handle is released, and whatever
		// was written stays on disk.
		try {
			fos.write(sound_bytes);
		} catch (IOException e) {
			System.err.println("Failed to write clip bytes to file --> " + rawFile.getAbsolutePath());
			System.err.println("Error --> " + e);
		}
		try {
			fos.close();
		} catch (IOException e) {
			System.err.println("Failed to close clip bytes file --> " + rawFile.getAbsolutePath());
			System.err.println("Error --> " + e);
		}
		System.out.println("Done.");
	}

	/**
	 * Converts buffer 0 to 16-bit PCM and writes it. The file name and the conversion are chosen
	 * by writeConverted().
	 */
	public void writePCM(ProtoSoundAudioFeatures pAudioFeatures) {
		if (clipDescription.getClipByteBuffers().size() < 1) {
			System.err.println("play: Can't play clip -- clip buffer is empty when it should not be... (this a bug) # clips? " + clipDescription.getClipByteBuffers().size());
			System.err.println("play: Clip len? " + clipDescription.getClipLengthStringProperty());
			return;
		}

		ByteBuffer clip_sound_buffer = clipDescription.getClipByteBuffers().get(0);
		writeConverted("", clip_sound_buffer, clipDescription, pAudioFeatures);
	}

	/**
	 * Same steps as writeRawBytes but for buffer 1, so it needs at least two buffers and writes
	 * clip_NNN_subclip.raw.
	 */
	public void writeSubclipRawBytes() {

		if (clipDescription.getClipByteBuffers().size() < 2) {
			System.err.println("ClipWrite: Can't write clip to file -- clip buffer is empty when it should not be... (this a bug) # clips? " + clipDescription.getClipByteBuffers().size());
			System.err.println("ClipWrite: Clip len? " + clipDescription.getClipLengthStringProperty());
			return;
		}

		ByteBuffer clip_sound_buffer = clipDescription.getClipByteBuffers().get(1);
		File rawFile = new File(clipBaseDir, "clip_" + String.format("%03d", currentTableIndex) + "_subclip" + ".raw");
		System.out.println("Writing subclip's bytes to file --> " + rawFile.getAbsolutePath());
	
		byte[] sound_bytes = clip_sound_buffer.array();

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(rawFile);
		} catch (FileNotFoundException e) {
			System.err.println("Failed to open file to write clip raw bytes --> " + rawFile.getAbsolutePath());
			System.err.println("Error --> " + e);
			return;
		}
		try {
			fos.write(sound_bytes);
		} catch (IOException e) {
			System.err.println("Failed to write clip bytes to file --> " + rawFile.getAbsolutePath());
			System.err.println("Error --> " + e);
		}
		try {
			fos.close();
		} catch (IOException e) {
			System.err.println("Failed to close clip bytes file --> " + rawFile.getAbsolutePath());
			System.err.println("Error --> " + e);
		}
		System.out.println("Done.");
	}

	/**
	 * Needs buffer 1; the _subclip infix makes its output clip_NNN_subclip_from_adpcm.pcm16 or
	 * clip_NNN_subclip_from_pcm24.pcm16.
	 */
	public void writeSubclipPCM(ProtoSoundAudioFeatures pAudioFeatures) {
		if (clipDescription.getClipByteBuffers().size() < 2) {
			System.err.println("play: Can't play clip -- clip buffer is empty when it should not be... (this a bug) # clips? " + clipDescription.getClipByteBuffers().size());
			System.err.println("play: Clip len? " + clipDescription.getClipLengthStringProperty());
			return;
		}

		ByteBuffer clip_sound_buffer = clipDescription.getClipByteBuffers().get(1);
		writeConverted("_subclip", clip_sound_buffer, clipDescription, pAudioFeatures);
	}

	/**
	 * Creates an empty file whose only content is its name: the init value as eight upper-case hex
	 * digits, so 0x00120345 at index 7 gives clip_007_sminit_00120345.smi. It checks for buffer 0
	 * like writeRawBytes but writes no bytes.
	 */
	public void writeSMInit() {

		if (clipDescription.getClipByteBuffers().size() < 1) {
			System.err.println("ClipWrite: Can't write clip to file -- clip buffer is empty when it should not be... (this a bug) # clips? " + clipDescription.getClipByteBuffers().size());
			System.err.println("ClipWrite: Clip len? " + clipDescription.getClipLengthStringProperty());
			return;
		}

		Integer smInit = clipDescription.getSoundStateMachineInit();
		File rawFile = new File(clipBaseDir, "clip_" + String.format("%03d", currentTableIndex) + "_sminit_" + String.format("%08x", smInit).toUpperCase() + ".smi");
		System.out.println("Writing smInit file -- value is in the name --> " + rawFile.getAbsolutePath());
	
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(rawFile);
		} catch (FileNotFoundException e) {
			System.err.println("Failed to open file to write clip raw bytes --> " + rawFile.getAbsolutePath());
			System.err.println("Error --> " + e);
			return;
		}
		try {
			fos.close();
		} catch (IOException e) {
			System.err.println("Failed to close clip bytes file --> " + rawFile.getAbsolutePath());
			System.err.println("Error --> " + e);
		}
		System.out.println("Done.");
	}

	/**
	 * Nothing to release here, because every writer opens and closes its own stream.
	 */
	public void close() {
	}

	/**
	 * The clip's own encoding string overrides the features. A clip marked PCM takes the 24-bit
	 * path even if the features say ADPCM, and one marked ADPCM takes the nibble decoder even if
	 * they say PCM; otherwise the features' encoding decides. Any other features encoding writes
	 * nothing.
	 */
	private void writeConverted(String prefix, ByteBuffer clip_sound_buffer, ClipDescription clipDescription, ProtoSoundAudioFeatures pAudioFeatures) 
	{
		if (pAudioFeatures.getEncoding() == ProtoSoundEncoding.ADPCM) {
			if (clipDescription.getEncoding().equals("PCM")) {
				System.out.println("Encoding: Replacing original clip rate ==> ADPCM with from tableview ==> PCM");
				writeFromPCM24(prefix, clip_sound_buffer, clipDescription, pAudioFeatures);
			} else {
				writeFromADPCM(prefix, clip_sound_buffer, clipDescription, pAudioFeatures);
			}

		} else if (pAudioFeatures.getEncoding() == ProtoSoundEncoding.PCM) {
			if (clipDescription.getEncoding().equals("ADPCM")) {
				System.out.println("Encoding: Replacing original clip rate ==> PCM with from tableview ==> ADPCM");
				writeFromADPCM(prefix, clip_sound_buffer, clipDescription, pAudioFeatures);
			} else {
				writeFromPCM24(prefix, clip_sound_buffer, clipDescription, pAudioFeatures);
			}

		} else {
			System.out.println("Unable to play clip-- this format is not supported --> " + pAudioFeatures.getEncoding());
			System.out.println("Unable to play clip-- for clip --> " + clipDescription.toString());
		}
	}

	/**
	 * Each input byte holds two 4-bit codes, high nibble first, so N bytes give 2N samples and 4N
	 * output bytes. The decoder state is seeded from the clip's init word and carried across every
	 * nibble, so samples must be decoded in order.
	 */
	private void writeFromADPCM(String prefix, ByteBuffer clip_sound_buffer, ClipDescription clipDescription, ProtoSoundAudioFeatures pAudioFeatures) 
	{
		byte[] adpcm4_sound_bytes = clip_sound_buffer.array();

		ImaState state = new ImaState(clipDescription.getSoundStateMachineInit());
		int numSamples = adpcm4_sound_bytes.length;
		byte[] pcm16_sound_bytes = new byte[numSamples * 2 * 2];
		ImaADPCM adpcm2pcm = new ImaADPCM();
		int i = 0;
		for (byte adpcm4_byte_sample : adpcm4_sound_bytes) {
			// The mask and unsigned shift give 0..15; for input 0x3A this is 0x3, followed by 0xA
			// at the low-nibble step.
			byte deltaCode = (byte)((adpcm4_byte_sample & 0xF0) >>> 4);
			short pcm16 = adpcm2pcm.decode(deltaCode, state);
			// Samples are stored high byte first, so a decoded -200 (0xFF38) becomes 0xFF then
			// 0x38.
			pcm16_sound_bytes[i] = (byte)((pcm16 & 0xFF00) >>> 8);
			pcm16_sound_bytes[i+1] = (byte)(pcm16 & 0x00FF);
			deltaCode = (byte)(adpcm4_byte_sample & 0x0F);
			pcm16 = adpcm2pcm.decode(deltaCode, state);
			pcm16_sound_bytes[i+2] = (byte)((pcm16 & 0xFF00) >>> 8);
			pcm16_sound_bytes[i+3] = (byte)(pcm16 & 0x00FF);
			i += 4;
		}

		File rawFile = new File(clipBaseDir, "clip_" + String.format("%03d", currentTableIndex) + prefix + "_from_adpcm" + ".pcm16");
		System.out.println("Writing ADPCM clip's converted to PCM-16 bytes to file --> " + rawFile.getAbsolutePath());

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(rawFile);
		} catch (FileNotFoundException e) {
			System.err.println("Failed to open file to write clip raw bytes --> " + rawFile.getAbsolutePath());
			System.err.println("Error --> " + e);
			return;
		}
		try {
			fos.write(pcm16_sound_bytes);
		} catch (IOException e) {
			System.err.println("Failed to write clip bytes to file --> " + rawFile.getAbsolutePath());
			System.err.println("Error --> " + e);
		}
		try {
			fos.close();
		} catch (IOException e) {
			System.err.println("Failed to close clip bytes file --> " + rawFile.getAbsolutePath());
			System.err.println("Error --> " + e);
		}
		System.out.println("Done.");
	}

	/**
	 * Keeps the first two bytes of every three-byte sample and drops the third. A trailing partial
	 * sample is ignored, so 10 input bytes give 3 samples and 6 output bytes.
	 */
	private void writeFromPCM24(String prefix, ByteBuffer clip_sound_buffer, ClipDescription clipDescription, ProtoSoundAudioFeatures pAudioFeatures) 
	{
		byte[] pcm24_sound_bytes = clip_sound_buffer.array(); 
		int numSamples = pcm24_sound_bytes.length / 3;
		byte[] pcm16_sound_bytes = new byte[numSamples * 2];
		int i = 0, j = 0;
		for (int s = 0; s < numSamples; s++) 
		{
			pcm16_sound_bytes[j] = pcm24_sound_bytes[i];
			pcm16_sound_bytes[j+1] = pcm24_sound_bytes[i+1];
			i += 3;
			j += 2;
		}

		File rawFile = new File(clipBaseDir, "clip_" + String.format("%03d", currentTableIndex) + prefix + "_from_pcm24" + ".pcm16");
		System.out.println("Writing PCM-24 clip's converted to PCM-16 bytes to file --> " + rawFile.getAbsolutePath());

		FileOutputStream fos = null;
		try 
		{
			fos = new FileOutputStream(rawFile);
		} catch (FileNotFoundException e) 
		{
			System.err.println("Failed to open file to write clip raw bytes --> " + rawFile.getAbsolutePath());
			System.err.println("Error --> " + e);
			return;
		}
		try 
		{
			fos.write(pcm16_sound_bytes);
		} catch (IOException e) 
		{
			System.err.println("Failed to write clip bytes to file --> " + rawFile.getAbsolutePath());
			System.err.println("Error --> " + e);
		}
		try 
		{
			fos.close();
		} catch (IOException e) 
		{
			System.err.println("Failed to close clip bytes file --> " + rawFile.getAbsolutePath());
			System.err.println("Error --> " + e);
		}
		System.out.println("Done.");
	}
}
