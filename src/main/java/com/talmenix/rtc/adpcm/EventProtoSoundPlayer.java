package com.talmenix.rtc.adpcm;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import javafx.application.Platform;
import javafx.scene.control.Button;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;

/**
 * Event based sound player uses Java Audio events to play sampled audio clips.
 * 
 * This player is not model - view -controller (mvc) compliant because it drives
 * a java gui control but keeping this relationship in this module keeps the mvc methods
 * clean and potentially easer to reuse.
 * 
 * All progress indication and clip playing is delegated to java audio so GUIs
 * that display progress may have incorrect information since this class does 
 * not make callbacks to report progress.
 */
public class EventProtoSoundPlayer  implements ProtoSoundPlayer
{
    /**
     * One clip is reused for every play; it is closed and reopened each time.
     */
    private Clip clip;
    private Button playButton;
    /**
     * Microsecond position saved by stop and used by restart.
     */
    private long stoppedClipTime;
    
    private AudioInputStream activeAudioStream;
    private ByteArrayInputStream activeByteArrayInputStream;
    private AudioFormat activeAudioFormat;
    private int activeLength;
    private int repeats = 0;
    
    private static final int MAX_STEREO_SEPERATION = 100;
    /**
     * Faux stereo is on by default, so every play duplicates the signal into two channels unless
     * this is turned off.
     */
    private boolean playAsFauxStereo = true;
    private int stereoSeperation = MAX_STEREO_SEPERATION;

	public EventProtoSoundPlayer(Button setPlayButton) {
		super();
		this.playButton = setPlayButton;
		this.clip = null; 
        try {
            // If no clip can be obtained, clip stays null and no listener is attached. Play, stop
            // and restart then do nothing.
            this.clip = AudioSystem.getClip();
        }
        catch (LineUnavailableException e) {
            System.err.println("Failed to create audio clip -- unable to play sound --> " + e.getMessage());
            return;
        }

        // The listener drives the play button from START and STOP events, so the button state
        // follows the clip itself.
        clip.addLineListener(new ClipEventListener());	// For clip events
	}
	
	public void setPlayAsStereo(boolean setting){
		this.playAsFauxStereo = setting;
	}
	
	public void setStereoSeperation(int seperation){
		this.stereoSeperation = seperation;		
		// Separation is clamped to 0..100 bytes: 150 becomes 100 and -5 becomes 0.
		if(this.stereoSeperation < 0) this.stereoSeperation = 0;
		else if(this.stereoSeperation > MAX_STEREO_SEPERATION) this.stereoSeperation = MAX_STEREO_SEPERATION;
	}


	/* (non-Javadoc)
	 * @see com.talmenix.rtc.adpcm.ProtoSoundPlayer#play(com.talmenix.rtc.adpcm.ClipDescription, com.talmenix.rtc.adpcm.ProtoSoundAudioFeatures)
	 */
	public void play(ClipDescription clipDescription, ProtoSoundAudioFeatures pAudioFeatures){
		
        if (clip == null) return;
        // Clip.open throws IllegalStateException on a line that is already open, so the clip is
        // closed before every new play.
        if (clip.isOpen()) clip.close();
        		
        // The clip is already closed here, so bailing out also stops whatever was playing.
        if(clipDescription.getClipByteBuffers().size() < 1){
            System.err.println("play: Can't play clip -- clip buffer is empty when it should not be... (this a bug) # clips? " + clipDescription.getClipByteBuffers().size());	
            System.err.println("play: Clip len? " + clipDescription.getClipLengthStringProperty());	
            return;	// Bail out
        }
                		
		ByteBuffer clip_sound_buffer =  clipDescription.getClipByteBuffers().get(0);
		play(clip_sound_buffer, clipDescription, pAudioFeatures);
	}


	private void play(ByteBuffer clip_sound_buffer,ClipDescription clipDescription, ProtoSoundAudioFeatures pAudioFeatures) {
		if(pAudioFeatures.getEncoding() == ProtoSoundEncoding.ADPCM){
			// The clip description's encoding overrides the features. Under ADPCM features only
			// "PCM" switches to PCM handling, and any other value decodes as ADPCM.
			if(clipDescription.getEncoding().equals("PCM")){	// We will decode according to tableview parameters if present for the format the bytes are stored in syntactically
	            System.out.println("Encoding: Replacing original clip rate ==> ADPCM with from tableview ==> PCM");
				if(playAsFauxStereo)
					playPCMStereo(clip_sound_buffer, clipDescription,pAudioFeatures);
				else
					playPCM(clip_sound_buffer, clipDescription,pAudioFeatures);
			}
			else{
				if(playAsFauxStereo)
					playADPCMStereo(clip_sound_buffer, clipDescription,pAudioFeatures);
				else
					playADPCM(clip_sound_buffer, clipDescription,pAudioFeatures);
			}
		}
		else if(pAudioFeatures.getEncoding() == ProtoSoundEncoding.PCM){
			// Under PCM features only "ADPCM" switches to ADPCM decoding; every other value is
			// treated as 3-byte PCM.
			if(clipDescription.getEncoding().equals("ADPCM")){
	            System.out.println("Encoding: Replacing original clip rate ==> PCM with from tableview ==> ADPCM");
				if(playAsFauxStereo)
					playADPCMStereo(clip_sound_buffer, clipDescription,pAudioFeatures);
				else
					playADPCM(clip_sound_buffer, clipDescription,pAudioFeatures);
			}
			else{
				if(playAsFauxStereo)
					playPCMStereo(clip_sound_buffer, clipDescription,pAudioFeatures);
				else
					playPCM(clip_sound_buffer, clipDescription,pAudioFeatures);		
			}
		}
		else{
			System.out.println("Unable to play clip-- this format is not supported --> " + pAudioFeatures.getEncoding());
			System.out.println("Unable to play clip-- for clip --> " + clip.toString());
		}
	}	
    
	/* (non-Javadoc)
	 * @see com.talmenix.rtc.adpcm.ProtoSoundPlayer#setRepeats(int)
	 */
	public void setRepeats(int repeats){

		this.repeats = 0;
		
		if(repeats > 0){
			// Clip.loop counts plays after the first, so setRepeats(3) stores 2 and the clip
			// sounds three times in all. Zero or a negative count stores 0, which gives a single
			// play.
			this.repeats = -- repeats;	// We decrement because the clip is already played one time implicitly in the play() method.
		}
	}
	
	
	/* (non-Javadoc)
	 * @see com.talmenix.rtc.adpcm.ProtoSoundPlayer#playSubclip(com.talmenix.rtc.adpcm.ClipDescription, com.talmenix.rtc.adpcm.ProtoSoundAudioFeatures)
	 */
	public void playSubclip(ClipDescription clipDescription, ProtoSoundAudioFeatures pAudioFeatures){
        if (clip == null) return;
        // As in play, the clip must be closed before it is reopened. This also stops the current
        // sound even if the size check then fails.
        if (clip.isOpen()) clip.close();
        
        // The subclip is always the second buffer, so at least two buffers are required. A
        // description with only the main clip plays nothing.
        if(clipDescription.getClipByteBuffers().size() < 2){
            System.err.println("playSubclip: Can't play subclip -- clip buffer is empty when it should not be... (this a bug) # clips? " + clipDescription.getClipByteBuffers().size());	
            System.err.println("playplaySubclip: Clip len? " + clipDescription.getClipLengthStringProperty());
            return;
        }
              		
		ByteBuffer clip_sound_buffer =  clipDescription.getClipByteBuffers().get(1);
		play(clip_sound_buffer, clipDescription, pAudioFeatures);
    }
	
	
	public void stop(){
		if (clip == null) return;
		// The position is read before stopping so restart can resume from the same point.
		stoppedClipTime = clip.getMicrosecondPosition();
		clip.stop();
	}
	
	
	public void restart(){
		if (clip == null) return;
		System.out.println("Restarting it... but it didn't work...?");
		// start plays a single pass from the saved position and does not reapply the repeat count.
		clip.setMicrosecondPosition(stoppedClipTime);
		clip.start();
	}
	
	/**
	 * Decodes the 4 bit ADPCM clip bytes to 16 bit PCM and plays them as mono.
	 * @param clip_sound_buffer
	 * @param clipDescription
	 * @param pAudioFeatures
	 */
	private void playADPCM(ByteBuffer clip_sound_buffer,ClipDescription clipDescription, ProtoSoundAudioFeatures pAudioFeatures) { // TODO: How many clips in this pAudioFeatures? 
				
		// array() exposes the whole backing array, so the entire array is decoded regardless of
		// the buffer's position and limit. The buffer must have an accessible backing array.
		byte[] adpcm4_sound_bytes = clip_sound_buffer.array();
		ImaState state = new ImaState(clipDescription.getSoundStateMachineInit());
		
		int numSamples = adpcm4_sound_bytes.length;
		// Each input byte holds two 4-bit codes, and each code becomes one 2-byte sample. So 100
		// input bytes give 200 samples in 400 bytes.
		byte[] pcm16_sound_bytes = new byte[numSamples * 4];	// For mono PCM there is 1 16 bit (I.E,. 2 byte) sample or 2x2. It takes 1 byte to represent an ADPCMS sample. Because there
		//are 2 ADPCM samples in a byte, this is a 1: 4 ratio.
		
		
		ImaADPCM adpcm2pcm = new ImaADPCM();
		int i = 0;		// PCM output byte index
		for (byte adpcm4_byte_sample : adpcm4_sound_bytes) {
			// The same state object goes into every decode call, so codes are decoded strictly in
			// stream order: high nibble before low nibble, byte after byte.
			byte deltaCode = (byte) ((adpcm4_byte_sample & 0xf0) >>> 4);	// High nibble is the first ADPCM sample
			short pcm16 = adpcm2pcm.decode(deltaCode, state);
			
			// Samples are written signed and high byte first, and played in that format.
			pcm16_sound_bytes[i] = (byte) ((pcm16 & 0xFF00) >>> 8);
			pcm16_sound_bytes[i+1] = (byte) (pcm16 & 0xFF);

			deltaCode = (byte) (adpcm4_byte_sample & 0xf);			// Low nibble is the second ADPCM sample
			pcm16 = adpcm2pcm.decode(deltaCode, state);

			pcm16_sound_bytes[i+2] = (byte) ((pcm16 & 0xFF00) >>> 8);
			pcm16_sound_bytes[i+3] = (byte) (pcm16 & 0xFF);

			i+=4;	
		}
		
		float rate =  pAudioFeatures.getRate();
		String clipRateStr = clipDescription.getRate();
		if(clipRateStr != null && !clipRateStr.equals("")){

			// Commas are stripped so a grouped value such as "44,100" parses as 44100. Any other
			// non-digit text throws NumberFormatException out of play. A null or empty rate keeps
			// the rate from the features.
			int clipRate = Integer.parseInt(clipRateStr.replace(",", ""));
			if(clipRate != rate){
				System.out.println("ADPCM -- Replacing original clip rate ==> " + rate + " with from tableview ==> " + clipRate);
				rate = clipRate;
			}
		}
		
		final int channels = 1;	// The decoded stream is mono
		final boolean signed = true;		// The decoder gives signed samples
		final boolean bigEndian = true;		// written high byte first above
		
		// Once processed, send them to an audio player
		play(pcm16_sound_bytes, rate, channels, signed, bigEndian);
	}

	private void playADPCMStereo(ByteBuffer clip_sound_buffer, ClipDescription clipDescription,ProtoSoundAudioFeatures pAudioFeatures) { // TODO: How many clips in this pAudioFeatures? 

		byte[] adpcm4_sound_bytes = clip_sound_buffer.array();
		ImaState state = new ImaState(clipDescription.getSoundStateMachineInit());
		
		int numSamples = adpcm4_sound_bytes.length;
		byte[] pcm16_sound_bytes = new byte[numSamples * 4];	// For mono PCM there is 1 16 bit (I.E,. 2 byte) sample or 2x2. It takes 1 byte to represent an ADPCMS sample. Because there
		//are 2 ADPCM samples in a byte, this is a 1: 4 ratio.
			
		
		ImaADPCM adpcm2pcm = new ImaADPCM();
		int i = 0;		// PCM output byte index
		for (byte adpcm4_byte_sample : adpcm4_sound_bytes) {
			byte deltaCode = (byte) ((adpcm4_byte_sample & 0xf0) >>> 4);	// High nibble is the first ADPCM sample
			short pcm16 = adpcm2pcm.decode(deltaCode, state);
			pcm16_sound_bytes[i] = (byte) ((pcm16 & 0xFF00) >>> 8);
			pcm16_sound_bytes[i+1] = (byte) (pcm16 & 0xFF);

			deltaCode = (byte) (adpcm4_byte_sample & 0xf);			// Low nibble is the second ADPCM sample
			pcm16 = adpcm2pcm.decode(deltaCode, state);
			
			pcm16_sound_bytes[i+2] = (byte) ((pcm16 & 0xFF00) >>> 8);
			pcm16_sound_bytes[i+3] = (byte) (pcm16 & 0xFF);

			i+=4;	
		}
		
		// The offset is counted in bytes and rounded down to whole 4-byte frames, so the shifted
		// copy stays in the channel-2 slots. With 100, channel 2 trails channel 1 by 25 frames, so
		// the first 25 frames have a silent channel 2 and the last 25 a silent channel 1.
		int stereoOffset = stereoSeperation - stereoSeperation % 4;
		// The stereo buffer holds two bytes per channel per frame, plus stereoOffset bytes of tail
		// so the shifted channel-2 copy of the last sample still fits. Example: 400 mono bytes
		// with separation 100 give 400 * 2 + 100 = 900 bytes.
		byte[] pcm16_sound_bytes_stereo = new byte[pcm16_sound_bytes.length * 2 + stereoOffset];	
		
		i = 0;	// Mono input byte index
		int j = 0;	// Stereo output byte index
		// counting by 4 for each pcm16 sample: b1, b2 = channel 1, b3, b4 = channel 2
		numSamples = pcm16_sound_bytes.length / 2;	// 2 bytes per sample
		for(int ss = 0; ss < numSamples; ss++){					
			pcm16_sound_bytes_stereo[j] = pcm16_sound_bytes[i];		// Tranfer ch1 levels to ch1 output section
			pcm16_sound_bytes_stereo[j+1] = pcm16_sound_bytes[i+1];	
			
			pcm16_sound_bytes_stereo[j+2 + stereoOffset] = pcm16_sound_bytes[i];	// copy to the second channel, which is shifted by stereoOffset bytes
			pcm16_sound_bytes_stereo[j+3 + stereoOffset] = pcm16_sound_bytes[i+1];
			
			i += 2;
			j += 4;
		}

		float rate =  pAudioFeatures.getRate();		
		String clipRateStr = clipDescription.getRate();
		if(clipRateStr != null && !clipRateStr.equals("")){

			int clipRate = Integer.parseInt(clipRateStr.replace(",", ""));
			if(clipRate != rate){
				System.out.println("ADPCM -- Replacing original clip rate ==> " + rate + " with from tableview ==> " + clipRate);
				rate = clipRate;
			}
		}
		
		// The features' channel count is ignored here, because the buffer built above always holds
		// two channels.
		final int channels = 2;	// Faux stereo always plays two channels
		final boolean signed = true;		// The decoder gives signed samples
		final boolean bigEndian = true;		// written high byte first above
			
		play(pcm16_sound_bytes_stereo, rate, channels, signed, bigEndian);	
		
	}

	/**
	 * Converts the 3 byte PCM clip samples to 16 bit PCM and plays them as mono.
	 * @param clip_sound_buffer
	 * @param clipDescription
	 * @param pAudioFeatures
	 */
	private void playPCM(ByteBuffer clip_sound_buffer,ClipDescription clipDescription, ProtoSoundAudioFeatures pAudioFeatures) { // TODO: How many clips in this pAudioFeatures? 
		
		byte[] pcm24_sound_bytes = clip_sound_buffer.array();
		// Input samples are 3 bytes wide, and 1 or 2 trailing bytes that do not form a whole
		// sample are ignored. Example: 10 bytes give 3 samples and 6 output bytes.
		int numSamples = pcm24_sound_bytes.length / 3;

		byte[] pcm16_sound_bytes = new byte[numSamples * 2];		// For mono PCM there is 1 16 bit (I.E,. 2 byte) output sample for every 3 byte input sample.
		
		int i = 0;	// input
		int j = 0;  // output
		for(int s = 0; s < numSamples; s++){
			// Only the first two bytes of each 3-byte sample are kept; the third is dropped.
			pcm16_sound_bytes[j] = pcm24_sound_bytes[i];
			pcm16_sound_bytes[j+1] = pcm24_sound_bytes[i+1];
			
			i+= 3;
			j+= 2;
		}
		
		float rate =  pAudioFeatures.getRate();	
		String clipRateStr = clipDescription.getRate();
		
		if(clipRateStr != null && !clipRateStr.equals("")){
			int clipRate = Integer.parseInt(clipRateStr.replace(",", ""));
			if(clipRate != rate){
				System.out.println("PCM -- Replacing original clip rate ==> " + rate + " with from tableview ==> " + clipRate);
				rate = clipRate;
			}
		}
		
		final int channels =  pAudioFeatures.getChannels();
		final boolean signed =  pAudioFeatures.getSignage() == Signage.signed;			// If false, we assume we want unsigned data to be played
		final boolean bigEndian = pAudioFeatures.getByteOrder() == ByteOrdering.BIG_ENDIAN;		// If false, we assume the sound will be played at little endian	
		play(pcm16_sound_bytes, rate, channels, signed, bigEndian);	
	}
	
	private void playPCMStereo(ByteBuffer clip_sound_buffer, ClipDescription clipDescription,ProtoSoundAudioFeatures pAudioFeatures) { // TODO: How many clips in this pAudioFeatures? 
		
		byte[] pcm24_sound_bytes = clip_sound_buffer.array();
		int numSamples = pcm24_sound_bytes.length / 3;
				
		byte[] pcm16_sound_bytes_ch1 = new byte[numSamples * 2];		// For mono PCM there is 1 16 bit (I.E,. 2 byte) output sample for every 3 byte input sample.
		
		int i = 0;		// input index; 3 byte pcm
		int j = 0;  // output index; 2 byte pcm
		for(int s = 0; s < numSamples; s++){
			pcm16_sound_bytes_ch1[j] = pcm24_sound_bytes[i];		// Keep the first two bytes of each pcm24 input sample.
			pcm16_sound_bytes_ch1[j+1] = pcm24_sound_bytes[i+1];
			
			i+= 3;
			j+= 2;
		}

		int stereoOffset = stereoSeperation - stereoSeperation % 4;	// whole 4-byte frames, as for ADPCM
		byte[] pcm16_sound_bytes_stereo = new byte[pcm16_sound_bytes_ch1.length * 2 + stereoOffset];	
		
		i = 0;	// Mono input byte index
		j = 0;	// Stereo output byte index
		// counting by 4 for each pcm16 sample: b1, b2 = channel 1, b3, b4 = channel 2		
		for(int ss = 0; ss < numSamples; ss++){					
			pcm16_sound_bytes_stereo[j] = pcm16_sound_bytes_ch1[i];		// Tranfer ch1 levels to ch1 output section
			pcm16_sound_bytes_stereo[j+1] = pcm16_sound_bytes_ch1[i+1];	
			
			pcm16_sound_bytes_stereo[j+2 + stereoOffset] = pcm16_sound_bytes_ch1[i];	// copy to the second channel, which is shifted by stereoOffset bytes
			pcm16_sound_bytes_stereo[j+3 + stereoOffset] = pcm16_sound_bytes_ch1[i+1];
			
			i += 2;	
			j += 4;
		}
		
		float rate =  pAudioFeatures.getRate();		
		String clipRateStr = clipDescription.getRate();
			
		if(clipRateStr != null && !clipRateStr.equals("")){

			int clipRate = Integer.parseInt(clipRateStr.replace(",", ""));
			if(clipRate != rate){
				System.out.println("PCM -- Replacing original clip rate ==> " + rate + " with from tableview ==> " + clipRate);
				rate = clipRate;
			}
		}
		
		final int channels = 2;	// Faux stereo always plays two channels
		final boolean signed = pAudioFeatures.getSignage() == Signage.signed;			// If false, we assume we want unsigned data to be played
		final boolean bigEndian = pAudioFeatures.getByteOrder() == ByteOrdering.BIG_ENDIAN;		// If false, we assume the sound will be played at little endian	
		play(pcm16_sound_bytes_stereo, rate, channels, signed, bigEndian);	
	}
	
	private void playPCM32(ByteBuffer clip_sound_buffer,ClipDescription clipDescription, ProtoSoundAudioFeatures pAudioFeatures) { // TODO: How many clips in this pAudioFeatures? 
		
		byte[] pcm24_sound_bytes = clip_sound_buffer.array();
		int numSamples = pcm24_sound_bytes.length / 3;

		byte[] pcm32_sound_bytes = new byte[numSamples * 4];		// 4 output bytes for every 3 byte input sample
		
		int i = 0;	// input byte index
		int j = 0;  // output byte index
		for(int s = 0; s < numSamples; s++){
			pcm32_sound_bytes[j] = pcm24_sound_bytes[i];
			pcm32_sound_bytes[j+1] = pcm24_sound_bytes[i+1];
			pcm32_sound_bytes[j+2] = pcm24_sound_bytes[i + 3];
			pcm32_sound_bytes[j+3] = 0;	// Prevent the overflow bits from getting to the output dac
			
			i+= 3;
			j+= 4;
		}

		float rate =  pAudioFeatures.getRate();
		String clipRateStr = clipDescription.getRate();
			
		if(clipRateStr != null && !clipRateStr.equals("")){
			int clipRate = Integer.parseInt(clipRateStr.replace(",", ""));
			if(clipRate != rate){
				System.out.println("PCM -- Replacing original clip rate ==> " + rate + " with from tableview ==> " + clipRate);
				rate = clipRate;
			}
		}

		final int channels =  pAudioFeatures.getChannels();
		final boolean signed =  pAudioFeatures.getSignage() == Signage.signed;			// If false, we assume we want unsigned data to be played
		final boolean bigEndian = pAudioFeatures.getByteOrder() == ByteOrdering.BIG_ENDIAN;		// If false, we assume the sound will be played at little endian	
		play32(pcm32_sound_bytes, rate, channels, signed, bigEndian);	
	}

	private void playPCMFloat(ByteBuffer clip_sound_buffer,ClipDescription clipDescription, ProtoSoundAudioFeatures pAudioFeatures) { // TODO: How many clips in this pAudioFeatures? 
		
		byte[] pcm24_sound_bytes = clip_sound_buffer.array();
		int numSamples = pcm24_sound_bytes.length / 3;
		
		float[] pcm_float_sound_bytes = new float[numSamples];
		
		int i = 0;	// input byte index
		int j = 0;  // output sample index
		for(int s = 0; s < numSamples; s++){
			
			final int ivalue = ((pcm24_sound_bytes[i+3] & 0xff) << 16) | (pcm24_sound_bytes[i+3] & 0xff) << 8 |  pcm24_sound_bytes[i] & 0xff;
			
			pcm_float_sound_bytes[j] = ivalue;			// Store the integer sample value as a float
			
			i+= 3;
			j+=1;
		}

		float rate =  pAudioFeatures.getRate();
		String clipRateStr = clipDescription.getRate();
			
		if(clipRateStr != null && !clipRateStr.equals("")){

			int clipRate = Integer.parseInt(clipRateStr.replace(",", ""));
			if(clipRate != rate){
				System.out.println("PCM -- Replacing original clip rate ==> " + rate + " with from tableview ==> " + clipRate);
				rate = clipRate;
			}
		}
		
		final int channels =  pAudioFeatures.getChannels();
		final boolean signed =  pAudioFeatures.getSignage() == Signage.signed;			// If false, we assume we want unsigned data to be played
		final boolean bigEndian = pAudioFeatures.getByteOrder() == ByteOrdering.BIG_ENDIAN;		// If false, we assume the sound will be played at little endian	
		playFloat(pcm_float_sound_bytes, rate, channels, signed, bigEndian);	
			
	}
	
	private void play32(byte[] pcm_sound_bytes, float rate, final int channels, final boolean signed, final boolean bigEndian){
		final AudioFormat.Encoding pcmFloatEnc = AudioFormat.Encoding.PCM_SIGNED;
		AudioFormat.Encoding[] encodings =  AudioSystem.getTargetEncodings(pcmFloatEnc);	
		
		System.out.println("conversion from " + pcmFloatEnc + " to " + encodings.length + " encodings:");
		
		for(AudioFormat.Encoding e: encodings)
			System.out.println("  - " + e);
		
				
		activeAudioFormat = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, rate, 32, 1, 4, rate, bigEndian);
		activeByteArrayInputStream = new ByteArrayInputStream(pcm_sound_bytes);
		activeLength = pcm_sound_bytes.length / 4;
		
		activeAudioStream =
				new AudioInputStream(activeByteArrayInputStream, activeAudioFormat, activeLength);

		play(activeAudioStream, 0);  // Start play from the default beginning offset of 0
	}
	
	private void playFloat(float[] pcm_sound_samples, float rate, final int channels, final boolean signed, final boolean bigEndian){
		final AudioFormat.Encoding pcmFloatEnc = AudioFormat.Encoding.PCM_FLOAT;
		AudioFormat.Encoding[] encodings =  AudioSystem.getTargetEncodings(pcmFloatEnc);	
		
		System.out.println("conversion from " + pcmFloatEnc + " to " + encodings.length + " encodings:");
		
		for(AudioFormat.Encoding e: encodings)
			System.out.println("  - " + e);
		
		activeAudioFormat = new AudioFormat(AudioFormat.Encoding.PCM_FLOAT, rate, 32, 1, 4, rate, bigEndian);
		
		AudioFormat[] formats =  AudioSystem.getTargetFormats(pcmFloatEnc, activeAudioFormat);	
		
		System.out.println("conversion from " + pcmFloatEnc + " to " + encodings.length + " formats:");
		
		for(AudioFormat f: formats)
			System.out.println("  - " + f);
		
		// now convert the float array to a byte array (big endian)
		
		java.nio.ByteBuffer bb = java.nio.ByteBuffer.allocate(pcm_sound_samples.length * 4);	// float is 4 bytes
		
		for(int i = 0; i < pcm_sound_samples.length; i++){
			bb.putFloat(pcm_sound_samples[i]);
		}
		
		byte[] pcm_sound_bytes = bb.array();
		activeByteArrayInputStream = new ByteArrayInputStream(pcm_sound_bytes);
		activeLength = pcm_sound_samples.length;
		
		activeAudioStream =
				new AudioInputStream(activeByteArrayInputStream, activeAudioFormat, activeLength);

		play(activeAudioStream, 0);  // Start play from the default beginning offset of 0
	}
	
	
	/**
	 * Plays the specified pcm bytes using the specified audio parameters to configure the audio player
	 * @param pcm_sound_bytes
	 * @param rate
	 * @param channels
	 * @param signed
	 * @param bigEndian
	 */
	private void play(byte[] pcm_sound_bytes, float rate, final int channels, final boolean signed, final boolean bigEndian){
		 
		// Output is always 16-bit PCM in the given channel count, with signedness and byte order
		// taken from the arguments.
		activeAudioFormat = new AudioFormat(rate, 16, channels, signed, bigEndian);  // 16 bits in output
		activeByteArrayInputStream = new ByteArrayInputStream(pcm_sound_bytes);
		activeLength = pcm_sound_bytes.length / activeAudioFormat.getFrameSize();
		
		activeAudioStream =
				new AudioInputStream(activeByteArrayInputStream, activeAudioFormat, activeLength);

		play(activeAudioStream, 0);  // Start play from the default beginning offset of 0
	}
	
	
	
	/**
	 * Plays the specified audio stream from the specified position in microseconds.
	 * @param audioStream
	 * @param positionMicroseconds start offset in microseconds; values of 0 or less start at the beginning
	 */
	private void play(AudioInputStream audioStream, long positionMicroseconds)
	{
        // If the stream cannot be opened, both the stream and the clip are closed and nothing
        // plays; the error is only printed.
        boolean fatalError = false;
        
        try {
            clip.open(audioStream);
        }
        catch (LineUnavailableException | IOException e) {
            System.err.println("Failed to open audio clip -- unable to play sound --> " + e.getMessage());
            fatalError = true;
        }
        
        if(fatalError){
        	try {
				audioStream.close();
			} catch (IOException e) {
				System.err.println("Failed to close audio input stream -- unable to play sound --> " + e.getMessage());
			}
        	
        	clip.close();
        	return;
        }
        
        // Values of 0 or less leave the clip at its start.
        if(positionMicroseconds > 0)
        	clip.setMicrosecondPosition(positionMicroseconds);
        
        
        // loop(0) plays once. The call returns at once, and playback continues on the audio line.
        clip.loop(repeats);
        repeats = 0;	// A count set by setRepeats applies to this play only.
	}
	 
	 /**
	  * Listens to coarse events, such as closing and stopping a clip.
	  *
	  */
    private class ClipEventListener implements LineListener {
        public void update(LineEvent le) {
        	
            LineEvent.Type type = le.getType();
            if (type == LineEvent.Type.OPEN) {
                // Nothing to do when the line opens
            }
            else if (type == LineEvent.Type.CLOSE) {
                // Nothing to do when the line closes
            }
            else if (type == LineEvent.Type.START) {
                System.out.print("Playing clip ... ");
                // The button stays disabled while the clip plays and is re-enabled on STOP, which
                // stop() also triggers. Events come on the audio thread, so the button is changed
                // on the JavaFX thread.
                Platform.runLater(() -> playButton.setDisable(true));
            }
            else if (type == LineEvent.Type.STOP) {
                System.out.println("done.");
                Platform.runLater(() -> playButton.setDisable(false));
            }
        }
    }

}
