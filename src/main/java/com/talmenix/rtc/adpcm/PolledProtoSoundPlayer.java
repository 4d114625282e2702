/*
 * Plays a clip's first buffer synchronously through a javax.sound Clip after converting it to
 * 16-bit PCM. play picks the converter by the same rule as FileSoundWriter, with the clip's own
 * encoding string overriding the features. The ADPCM path decodes nibbles and plays mono, signed
 * and big-endian. The 24-bit path truncates samples and takes channels, sign and byte order from
 * the features. Both then apply any rate given by the clip and hand the bytes to a private play
 * that blocks, polling every half second, until the sound ends.
 */
package com.talmenix.rtc.adpcm;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineUnavailableException;

public class PolledProtoSoundPlayer implements ProtoSoundPlayer 
{

	public PolledProtoSoundPlayer() 
	{
	}

	@Override
	public void play(ClipDescription clip, ProtoSoundAudioFeatures pAudioFeatures) {
		if (pAudioFeatures.getEncoding() == ProtoSoundEncoding.ADPCM) {
			if (clip.getEncoding().equals("PCM")) {
				System.out.println("Encoding: Replacing original clip rate ==> ADPCM with from tableview ==> PCM");
				playPCM(clip, pAudioFeatures);
			} else {
				playADPCM(clip, pAudioFeatures);
			}

		} else if (pAudioFeatures.getEncoding() == ProtoSoundEncoding.PCM) {
			if (clip.getEncoding().equals("ADPCM")) {
				System.out.println("Encoding: Replacing original clip rate ==> PCM with from tableview ==> ADPCM");
				playADPCM(clip, pAudioFeatures);
			} else {
				playPCM(clip, pAudioFeatures);
			}

		} else {
			System.out.println("Unable to play clip-- this format is not supported --> " + pAudioFeatures.getEncoding());
			System.out.println("Unable to play clip-- for clip --> " + clip.toString());
		}
	}

	/**
	 * This and the next three operations throw, so play is the only one callers can use.
	 */
	@Override
	public void stop() {
		throw new UnsupportedOperationException("Not implemented.");
	}

	@Override
	public void restart() {
		throw new UnsupportedOperationException("Not implemented.");
	}

	@Override
	public void setRepeats(int repeats) {
		throw new UnsupportedOperationException("Not implemented.");
	}

	@Override
	public void playSubclip(ClipDescription clip, ProtoSoundAudioFeatures pAudioFeatures) {
		throw new UnsupportedOperationException("Not implemented.");
	}

	/**
	 * Decoding starts from step index 0 and previous value 0, not from the clip's init word as
	 * FileSoundWriter does, so the sound can differ from the .pcm16 file for the same clip.
	 */
	private void playADPCM(ClipDescription clip, ProtoSoundAudioFeatures pAudioFeatures) {
		System.out.println("Unable to play clip-- ADPCM is not supported yet.");
		System.out.println("Unable to play clip-- for clip --> " + clip.toString());

		if (clip.getClipByteBuffers().size() < 1) {
			System.err.println("Can't play clip -- clip buffer is empty when it should not be... (this a bug) # clips? " + clip.getClipByteBuffers().size());
			System.err.println("Clip len? " + clip.getClipLengthStringProperty());
			return;
		}

		byte[] adpcm4_sound_bytes = clip.getClipByteBuffers().get(0).array();
		ImaState state = new ImaState(0,0);
		int numSamples = adpcm4_sound_bytes.length;
		byte[] pcm16_sound_bytes = new byte[numSamples * 2 * 2];
		ImaADPCM adpcm2pcm = new ImaADPCM();
		int i = 0;
		for (byte adpcm4_byte_sample : adpcm4_sound_bytes) {
			byte deltaCode = (byte)((adpcm4_byte_sample & 0xF0) >>> 4);
			short pcm16 = adpcm2pcm.decode(deltaCode, state);
			pcm16_sound_bytes[i] = (byte)((pcm16 & 0xFF00) >>> 8);
			pcm16_sound_bytes[i+1] = (byte)(pcm16 & 0x00FF);
			deltaCode = (byte)(adpcm4_byte_sample & 0x0F);
			pcm16 = adpcm2pcm.decode(deltaCode, state);
			pcm16_sound_bytes[i+2] = (byte)((pcm16 & 0xFF00) >>> 8);
			pcm16_sound_bytes[i+3] = (byte)(pcm16 & 0x00FF);
			i += 4;
		}
		// Reads the first two bytes as an unsigned big-endian word, so 0xFF 0x38 prints 65336, not
		// -200.
		int firstSoundWord = ((0xff & pcm16_sound_bytes[0]) << 8) | (0xff & pcm16_sound_bytes[1]) ;
		System.out.println("from ADPCM4: Sound word 1 --> " + firstSoundWord); 
		for (i = 0; i < 6; i++) {
			int soundBytesAsHex = 0xff & pcm16_sound_bytes[i];
			System.out.println("from ADPCM4: Sound byte 1 --> " + Integer.toHexString(soundBytesAsHex)); 
		}

		// A non-empty clip rate replaces the features' rate after its commas are stripped, so
		// "22,050" becomes 22050; any other non-digit text makes parseInt throw
		// NumberFormatException.
		float rate = pAudioFeatures.getRate();
		String clipRateStr = clip.getRate();
		if (clipRateStr != null && ! clipRateStr.equals("")) {
			int clipRate = Integer.parseInt(clipRateStr.replace(",", ""));
			if (clipRate != rate) {
				System.out.println("ADPCM -- Replacing original clip rate ==> " + rate + " with from tableview ==> " + clipRate);
				rate = clipRate;
			}
		} 

		// The decoded samples are mono, signed and high byte first, whatever the features say.
		int channels = 1;
		boolean signed = true;
		boolean bigEndian = true;

		play(pcm16_sound_bytes, rate, channels, signed, bigEndian);
	}

	private void playPCM(ClipDescription clip, ProtoSoundAudioFeatures pAudioFeatures) 
	{
		// The truncation below matches FileSoundWriter.writeFromPCM24, keeping two of every three
		// bytes.
		byte[] pcm24_sound_bytes = clip.getClipByteBuffers().get(0).array();
	
		System.out.println("Retrieved this many bytes of 24 bit pcm clip --> " + pcm24_sound_bytes.length);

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
		
		int firstSoundWord = ((0xff & pcm16_sound_bytes[0]) << 8) | (0xff & pcm16_sound_bytes[1]) ;
		System.out.println("from PCM24: Sound word 1 --> " + firstSoundWord); 
		for (i = 0; i < 6; i++) {
			int soundBytesAsHex = 0xff & pcm16_sound_bytes[i];
			System.out.println("from PCM24: Sound byte 1 --> " + Integer.toHexString(soundBytesAsHex)); 
		}

		// Same rate rule as playADPCM: a non-empty clip rate wins over the features.
		float rate = pAudioFeatures.getRate();
		String clipRateStr = clip.getRate();
		if (clipRateStr != null && ! clipRateStr.equals("")) {
			int clipRate = Integer.parseInt(clipRateStr.replace(",", ""));
			if (clipRate != rate) {
				System.out.println("PCM -- Replacing original clip rate ==> " + rate + " with from tableview ==> " + clipRate);
				rate = clipRate;
			}
		} 

		// Unlike the ADPCM path, the format fields come from the features; any signage other than
		// Signage.signed plays unsigned, and any order other than BIG_ENDIAN plays little-endian.
		int channels = pAudioFeatures.getChannels();
		boolean signed = pAudioFeatures.getSignage() == Signage.signed;
		boolean bigEndian = pAudioFeatures.getByteOrder() == ByteOrdering.BIG_ENDIAN;

		play(pcm16_sound_bytes, rate, channels, signed, bigEndian);
	}

	/**
	 * Blocks the calling thread until playback ends. With 16-bit frames, 88200 bytes play as 44100
	 * frames in mono or 22050 in stereo.
	 */
	private void play(byte[] pcm_sound_bytes, float rate, int channels, boolean signed, boolean bigEndian) 
	{
		AudioFormat pcm = new AudioFormat(rate, 16, channels, signed, bigEndian);
		ByteArrayInputStream bais = new ByteArrayInputStream(pcm_sound_bytes);

		Clip clip = null;
		try {
			clip = AudioSystem.getClip();
		} catch (LineUnavailableException e) {
			System.err.println("Failed to create audio clip -- unable to play sound --> " + e.getMessage());
			return;
		}
		// The length is given in frames, two bytes for each channel.
		AudioInputStream ais = new AudioInputStream(bais, pcm, pcm_sound_bytes.length / pcm.getFrameSize());
		
		boolean fatalError = false;
		try 
		{
			clip.open(ais);
		} catch (LineUnavailableException | IOException e) 
		{
			System.err.println("Failed to open audio clip -- unable to play sound --> " + e.getMessage());
			fatalError = true;
		}		
		// On an open failure both the stream and the clip are closed before returning, so no line
		// stays held.
		if (fatalError)
		{
			try 
			{
				ais.close();
			} catch (IOException e) 
			{
				System.err.println("Failed to close audio input stream -- unable to play sound --> " + e.getMessage());
			}
			clip.close();
			return;
		}
		System.out.println("Start playing sound...");

		// start() returns at once. The first half-second wait gives the line time to report itself
		// active; without it the loop below could find it inactive and return before any sound.
		clip.start();
		try 
		{
			Thread.sleep(500);
		} catch (InterruptedException e) 
		{
			System.err.println("While playing sound, sleepiness failed... --> " + e.getMessage());
		}
		// Poll until the clip has finished playing
		while (clip.isActive()) 
		{
			try 
			{
				// An interrupt is only logged, and polling carries on.
				Thread.sleep(500);
			} catch (InterruptedException e) 
			{
				System.err.println("While playing sound, sleepiness failed... --> " + e.getMessage());
			}
		}
		
		// Because the loop polls every 500 ms, this point can be reached up to half a second after
		// the sound ends.
		System.out.println("Done playing sound...");
		clip.stop();
		try 
		{
			ais.close();
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
		clip.close();
	}
}
