/*
 * Reads a sound image file into memory and passes its bytes to a ProtoSoundGeneric, which parses
 * the clip table. The player then serves that object's clip list and audio-feature lookups to
 * callers. It also turns a three-byte frame/offset buffer into a sample address using the same
 * arithmetic as the clip-table parser. currentProtoSound is the one piece of state that
 * analyzeFile, hasProtoSound, getClipDescriptions and getAudioFeatures all share.
 */
package com.talmenix.rtc.adpcm;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.locks.ReentrantLock;

import javafx.collections.ObservableList;

import unnamed.HWAVEOUT;
import unnamed.LPSTR;
import unnamed.UINT;

public class ADPCM_Player {

	ReentrantLock waveCriticalSection = new ReentrantLock();
	int waveCurrentBlock;
	boolean Stopem;
	private boolean Decoded;

	/**
	 * Created with the object, so the accessors below always have an instance to delegate to, even
	 * before analyzeFile has run.
	 */
	private ProtoSoundGeneric currentProtoSound = new ProtoSoundGeneric();
	private static int arraySizeBelow = 89;
	private static int arraySizeBelow2 = 16;
	private static final int WAVECAPS_DIRECTSOUND = 64;

	// The wave-out handlers depend on the Win32 multimedia API and are not available here.
	public void waveOutProc(
		HWAVEOUT hWaveOut, 
		UINT msg, 
		long instance,
				 long param1, 
				 long param2
	) {
		throw new Error("Unresolved compilation problems: \n\tHWAVEOUT cannot be resolved to a type\n\tUINT cannot be resolved to a type\n\tSyntax error on token \"*\", delete this token\n\tSyntax error on token \"*\", delete this token\n\tWOM_DONE cannot be resolved to a variable\n\tSyntax error on token \"*\", delete this token\n");
	}

	public void writeAudio(
		HWAVEOUT hWaveOut,
						LPSTR lpstr, 
		int size
	) {
		throw new Error("Unresolved compilation problems: \n\tHWAVEOUT cannot be resolved to a type\n\tLPSTR cannot be resolved to a type\n\tWAVEHDR cannot be resolved to a type\n\tSyntax error on token \"&\", delete this token\n\twaveBlocks cannot be resolved to a variable\n\tWHDR_PREPARED cannot be resolved to a variable\n\tWAVEHDR cannot be resolved to a variable\n\tMMSYSERR_NOERROR cannot be resolved to a variable\n\tADPCM_Main cannot be resolved\n\tBLOCK_SIZE cannot be resolved to a variable\n\tBLOCK_SIZE cannot be resolved to a variable\n\tBLOCK_SIZE cannot be resolved to a variable\n\tWAVEHDR cannot be resolved to a variable\n\tMMSYSERR_NOERROR cannot be resolved to a variable\n\tADPCM_Main cannot be resolved\n\tWAVEHDR cannot be resolved to a variable\n\tMMSYSERR_NOERROR cannot be resolved to a variable\n\tADPCM_Main cannot be resolved\n\twaveFreeBlockCount cannot be resolved to a variable\n\twaveFreeBlockCount cannot be resolved to a variable\n\tThe method Sleep(int) is undefined for the type ADPCM_Player\n\tBLOCK_COUNT cannot be resolved to a variable\n\tSyntax error on token \"&\", delete this token\n\twaveBlocks cannot be resolved to a variable\n");
	}

	/**
	 * Needs at least three bytes, laid out as frame, offset high byte, offset low byte; a shorter
	 * array throws ArrayIndexOutOfBoundsException. Frame 1 begins at samplesAddressStart and each
	 * later frame adds frameSize. For example, {1, 0x00, 0xC8} gives 32768 + 0 + (200 >> 1) =
	 * 32868, and {2, 0x00, 0x00} gives 32768 + 32768 = 65536. A frame byte of 0 produces an
	 * address one whole frame below samplesAddressStart.
	 */
	public int BufferToAddress(byte[] buffer)
	{
	  // Masking with 0xFF reads each byte as unsigned, so 0x80 becomes 128 rather than -128.
	  int frame = buffer[0] & 0xFF;
	  int offsetHi = buffer[1] & 0xFF;
	  int offsetLo = buffer[2] & 0xFF;
	  // The byte offset is halved to get a word offset, so an odd offset rounds down: 201 becomes
	  // 100. For these non-negative values this gives the same result as the "/ 2" used in
	  // AbstractProtoSound.parseRecords.
	  return AbstractProtoSound.samplesAddressStart + (frame - 1) * AbstractProtoSound.frameSize + ((offsetHi * 256 + offsetLo) >> 1); /* All addresses are 16 bits wide!! */
	}

	void StopButton2Click()
	{
		throw new Error("Unresolved compilation problems: \n\thWaveOut cannot be resolved to a variable\n\tDebugBuffer cannot be resolved\n");
	}

	void PlayClipButtonClick()
	{
		throw new Error("Unresolved compilation problems: \n\tDebugBuffer cannot be resolved\n\tStringGrid1 cannot be resolved to a variable\n\tStringGrid1 cannot be resolved to a variable\n\tDebugBuffer cannot be resolved\n\tStringGrid1 cannot be resolved to a variable\n\tStringGrid1 cannot be resolved to a variable\n\tStringGrid1 cannot be resolved to a variable\n\tStringGrid1 cannot be resolved to a variable\n");
	}

	public void PauseButtonClick()
	{
		throw new Error("Unresolved compilation problem: \n\thWaveOut cannot be resolved to a variable\n");
	}

	public void RestartButtonClick()
	{
		throw new Error("Unresolved compilation problem: \n\thWaveOut cannot be resolved to a variable\n");
	}

	public void StringGrid1DblClick()
	{
		throw new Error("Unresolved compilation problems: \n\tPlayClipButton cannot be resolved to a variable\n\tSender cannot be resolved to a variable\n");
	}

	public void GetDevCapsButtonClick()
	{
		throw new Error("Unresolved compilation problems: \n\tMMRESULT cannot be resolved to a type\n\tWAVEOUTCAPS cannot be resolved to a type\n\tWAVEOUTCAPS cannot be resolved to a variable\n\tWAVE_MAPPER cannot be resolved to a variable\n\tSyntax error on token \"&\", delete this token\n\tWAVEOUTCAPS cannot be resolved to a variable\n\tMMSYSERR_NOERROR cannot be resolved to a variable\n\tDebugBuffer cannot be resolved\n\tDebugBuffer cannot be resolved\n\tDebugBuffer cannot be resolved\n\tSyntax error, type annotations are illegal here\n\tSyntax error on token \"Invalid Character\", @ expected\n\tx cannot be resolved to a variable\n\tSyntax error, insert \";\" to complete Statement\n\tx cannot be resolved to a variable\n\tDebugBuffer cannot be resolved\n\tSyntax error on token \"Invalid Character\", delete this token\n\tx cannot be resolved to a variable\n\tWAVE_FORMAT_1M08 cannot be resolved to a variable\n\tWAVE_FORMAT_1M16 cannot be resolved to a variable\n\tWAVE_FORMAT_1S08 cannot be resolved to a variable\n\tWAVE_FORMAT_1S16 cannot be resolved to a variable\n\tWAVE_FORMAT_2M08 cannot be resolved to a variable\n\tWAVE_FORMAT_2M16 cannot be resolved to a variable\n\tWAVE_FORMAT_2S08 cannot be resolved to a variable\n\tWAVE_FORMAT_2S16 cannot be resolved to a variable\n\tWAVE_FORMAT_4M08 cannot be resolved to a variable\n\tWAVE_FORMAT_4M16 cannot be resolved to a variable\n\tWAVE_FORMAT_4S08 cannot be resolved to a variable\n\tWAVE_FORMAT_4S16 cannot be resolved to a variable\n\tDebugBuffer cannot be resolved\n\tDebugBuffer cannot be resolved\n\tWAVECAPS_LRVOLUME cannot be resolved to a variable\n\tWAVECAPS_PITCH cannot be resolved to a variable\n\tWAVECAPS_PLAYBACKRATE cannot be resolved to a variable\n\tWAVECAPS_SYNC cannot be resolved to a variable\n\tWAVECAPS_VOLUME cannot be resolved to a variable\n\tWAVECAPS_SAMPLEACCURATE cannot be resolved to a variable\n\tThe method SUPPORTS(int) is undefined for the type ADPCM_Player\n");
	}

	private static void FORMATS(int flags)
	{
		throw new Error("Unresolved compilation problems: \n\tcaps cannot be resolved to a variable\n\tDebugBuffer cannot be resolved\n\tSyntax error on token \"Invalid Character\", delete this token\n");
	}

	public void __Button1Click()
	{
		throw new Error("Unresolved compilation problem: \n\tThe method Close() is undefined for the type ADPCM_Player\n");
	}

	public void StringGrid1Click()
	{
		throw new Error("Unresolved compilation problems: \n\tStopButton1 cannot be resolved to a variable\n\tStringGrid1 cannot be resolved to a variable\n\tStringGrid1 cannot be resolved to a variable\n\tPlayClipButton cannot be resolved to a variable\n\tPlayClipButton cannot be resolved to a variable\n\tStringGrid1 cannot be resolved to a variable\n");
	}

	public void PlayRepeatingSegmentButtonClick()
	{
		throw new Error("Unresolved compilation problem: \n\tStringGrid1 cannot be resolved to a variable\n");
	}

	public void CopyRowtoClipboardClick()
	{
		throw new Error("Unresolved compilation problem: \n\tClipEdit cannot be resolved to a variable\n");
	}

	public void VolumeUpDownClick()
	{
		throw new Error("Unresolved compilation problem: \n\tVolumeUpDown cannot be resolved to a variable\n");
	}

	public void AutoCheckBoxClick()
	{
		throw new Error("Unresolved compilation problem: \n\tAutoCheckBox cannot be resolved to a variable\n");
	}

	public void ClearButtonClick()
	{
		throw new Error("Unresolved compilation problem: \n\tDebugBuffer cannot be resolved\n");
	}

	public void PlayEntireFileButtonClick()
	{
		throw new Error("Unresolved compilation problem: \n\tSyntax error on token \"&\", delete this token\n");
	}

	public void PlayClip(int
					   NextClip,
						int ClipStart,
						int ClipEnd,
						int RepeatStart)
	{
		throw new Error("Unresolved compilation problem: \n\tSyntax error on token \"&\", delete this token\n");
	}

	/**
	 * Loads the entire file into one array before parsing. An IOException is printed and
	 * swallowed, so the caller gets no error and currentProtoSound keeps whatever it held before;
	 * hasProtoSound is the only way to check the outcome.
	 */
	@Deprecated
	public void analyzeFile(String protoSoundFilename)
	{
		System.out.println("--> Analyzing file - " + protoSoundFilename);
		try {
			Path pathProtoSoundFile = Paths.get(protoSoundFilename);
			byte[] rawProtoSoundBuf = Files.readAllBytes(pathProtoSoundFile);
			// ByteBuffer.wrap shares the array rather than copying it, and the new buffer starts
			// at position 0 with big-endian order.
			ByteBuffer protoSoundByteBuffer = ByteBuffer.wrap(rawProtoSoundBuf);
			currentProtoSound.analyze(protoSoundByteBuffer);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True only when the shared ProtoSoundGeneric reports at least one clip description.
	 */
	public boolean hasProtoSound()
	{
		return currentProtoSound.getClipDescriptions().size() > 0;
	}

	/**
	 * Returns whatever list currentProtoSound hands out; nothing is copied at this level.
	 */
	public ObservableList<ClipDescription> getClipDescriptions()
	{
		return currentProtoSound.getClipDescriptions();
	}

	/**
	 * Passes only the magic code through; this method does no selection by sound type.
	 */
	public ProtoSoundAudioFeatures getAudioFeatures(Integer magicCode)
	{
		return currentProtoSound.getAudioFeatures(magicCode);
	}

}
