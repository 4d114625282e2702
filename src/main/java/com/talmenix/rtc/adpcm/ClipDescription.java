/*
 * Holds one clip's table entry as hex-formatted JavaFX string properties for display and editing,
 * plus integer copies of the values, and copies the clip's bytes out of a larger sound buffer. The
 * all-F strings mark unset fields, and isEmpty and hasNoRepeats test those strings rather than the
 * integers, so text set through the setters changes their answers. addClipBuffer reads the integer
 * start, length and repeat bounds, which only the full constructor sets. It appends one buffer for
 * the main clip and, when repeats are present, a second buffer for the repeat span.
 */
package com.talmenix.rtc.adpcm;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.SimpleStringProperty;

public class ClipDescription {
	/**
	 * Display strings for the table columns; each starts as a sentinel or as the formatted value,
	 * and each setter can overwrite it.
	 */
	private SimpleStringProperty indexStringProperty;
	private SimpleStringProperty startStringProperty;
	private SimpleStringProperty endStringProperty;
	private SimpleStringProperty startRepeatStringProperty;
	private SimpleStringProperty endRepeatStringProperty;
	private SimpleStringProperty soundStateMachineInitStringProperty;
	private SimpleStringProperty clipLengthStringProperty;
	private SimpleStringProperty mysteryDataFieldStringProperty;
	
	/**
	 * Values as passed to the full constructor; the one-argument constructor leaves them null, and
	 * the string setters never update them.
	 */
	private Integer index;
	private Integer start;
	private Integer startRepeat;
	private Integer endRepeat;
	private Integer soundStateMachineInit;
	private Integer primaryClipLength;
	private Integer mysteryDataField;
	
	
	/**
	 * Filled by addClipBuffer in the order main clip, then repeat span; each call appends, so
	 * calling it again adds more buffers.
	 */
	private List<ByteBuffer> clipByteBuffers;
	/**
	 * An empty string means unset; getRate and getEncoding return placeholders in that case.
	 */
	private String rateStr;
	private String encodingStr;
	
	/**
	 * Builds an unset entry whose display strings all hold the sentinel, so both isEmpty and
	 * hasNoRepeats return true.
	 */
	public ClipDescription(Integer index) {
		clipByteBuffers = new ArrayList<ByteBuffer>();
		
		rateStr = "";
		encodingStr = "";
		
		indexStringProperty = new SimpleStringProperty(index.toString());
		startStringProperty = new SimpleStringProperty("0xFFFFFFFF");
		endStringProperty = new SimpleStringProperty("0xFFFFFFFF");
		startRepeatStringProperty = new SimpleStringProperty("0xFFFFFFFF");
		endRepeatStringProperty = new SimpleStringProperty("0xFFFFFFFF");
		soundStateMachineInitStringProperty = new SimpleStringProperty("0xFFFFFFFF");
		clipLengthStringProperty = new SimpleStringProperty("0xFFFFFFFF");
		mysteryDataFieldStringProperty = new SimpleStringProperty("0xFF");
	}
	
	/**
	 * index and primaryClipLength must be non-null because toString is called on them; end is kept
	 * only as its display string.
	 */
	public ClipDescription(Integer index,
							Integer start, 
							Integer end, 
							Integer startRepeat, 
							Integer endRepeat,
							Integer soundStateMachineInit,
							Integer primaryClipLength,
							Integer mysteryDataField) {
		clipByteBuffers = new ArrayList<ByteBuffer>();
		
		rateStr = "";
		encodingStr = "";
		
		this.index = index;
		this.start = start;
		this.startRepeat = startRepeat;
		this.endRepeat = endRepeat;
		this.soundStateMachineInit = soundStateMachineInit;
		this.primaryClipLength = primaryClipLength;
		this.mysteryDataField = mysteryDataField;
		
		indexStringProperty = new SimpleStringProperty(index.toString());
		
		// Eight upper-case hex digits with a 0x prefix, e.g. 4660 becomes "0x00001234"; a negative
		// value prints its 32-bit two's complement, so -1 becomes "0xFFFFFFFF".
		startStringProperty = new SimpleStringProperty(new StringBuilder("0x").append(String.format("%08x", start).toUpperCase())
				.toString());
		endStringProperty = new SimpleStringProperty(new StringBuilder("0x").append(String.format("%08x", end).toUpperCase())
				.toString());
		
		// A null repeat bound shows the sentinel, so hasNoRepeats counts it as absent.
		if (startRepeat != null) {
			startRepeatStringProperty = new SimpleStringProperty(new StringBuilder("0x").append(String.format("%08x", startRepeat).toUpperCase())
					.toString());	
		} else {
			startRepeatStringProperty = new SimpleStringProperty("0xFFFFFFFF");
		}
		
		if (endRepeat != null) {
			endRepeatStringProperty = new SimpleStringProperty(new StringBuilder("0x").append(String.format("%08x", endRepeat).toUpperCase())
					.toString());	
		} else {
			endRepeatStringProperty = new SimpleStringProperty("0xFFFFFFFF");
		}
		
		// Unlike the other nullable values, null here shows all zeros rather than the sentinel, so
		// such an entry never passes isEmpty.
		if (soundStateMachineInit != null) {
			soundStateMachineInitStringProperty = new SimpleStringProperty(new StringBuilder("0x").append(String.format("%08x", soundStateMachineInit).toUpperCase())
					.toString());
		} else {
			soundStateMachineInitStringProperty = new SimpleStringProperty("0x00000000");
		}
		
		// Length is shown in decimal, not hex, e.g. 512 shows as "512".
		clipLengthStringProperty = new SimpleStringProperty(primaryClipLength.toString());
		
		// Two hex digits, e.g. 7 becomes "0x07"; values above 255 print more digits.
		mysteryDataFieldStringProperty = new SimpleStringProperty(new StringBuilder("0x").append(String.format("%02x", mysteryDataField).toUpperCase())
				.toString());
	}

	public Integer getSoundStateMachineInit() {
		return soundStateMachineInit;
	}

	public Integer getMysteryDataField() {
		return mysteryDataField;
	}

	public String getIndexStringProperty() {
		return indexStringProperty.get();
	}

	public void setIndexStringProperty(String text) {
		indexStringProperty.set(text);
	}
	
	public String getStartStringProperty() {
		return startStringProperty.get();
	}

	public void setStartStringProperty(String text) {
		startStringProperty.set(text);
	}
	
	public String getEndStringProperty() {
		return endStringProperty.get();
	}

	public void setEndStringProperty(String text) {
		endStringProperty.set(text);
	}
	
	public String getEndRepeatStringProperty() {
		return endRepeatStringProperty.get();
	}

	public void setEndRepeatStringProperty(String text) {
		endRepeatStringProperty.set(text);
	}
	
	public String getStartRepeatStringProperty() {
		return startRepeatStringProperty.get();
	}

	public void setStartRepeatStringProperty(String text) {
		startRepeatStringProperty.set(text);
	}
	
	public String getSoundStateMachineInitStringProperty() {
		return soundStateMachineInitStringProperty.get();
	}

	public void setSoundStateMachineInitStringProperty(String text) {
		soundStateMachineInitStringProperty.set(text);
	}
	
	public String getClipLengthStringProperty() {
		return clipLengthStringProperty.get();
	}
	
	public void setClipLengthStringProperty(String text) {
		clipLengthStringProperty.set(text);
	}
	
	public String getMysteryDataFieldStringProperty() {
		return mysteryDataFieldStringProperty.get();
	}

	public void setMysteryDataFieldStringProperty(String text) {
		mysteryDataFieldStringProperty.set(text);
	}
	
	public void setRate(String rateStr) {
		this.rateStr = rateStr;
	}
	
	/**
	 * Returns an empty string for an empty entry, a fixed placeholder when no rate was set, and
	 * otherwise the stored rate.
	 */
	public String getRate() {
		String res = null;
		
		if (isEmpty()) {
			res = "";
		} else {
			if (rateStr.equals("")) {
				res = "?5125";
			} else {
				res = rateStr;
			}
		}
		
		return res;
	}
	
	public void setEncoding(String encodingStr) {
		this.encodingStr = encodingStr;
	}
	
	/**
	 * Follows the same three cases as getRate.
	 */
	public String getEncoding() {
		String res = null;
		
		if (isEmpty()) {
			res = "";
		} else {
			if (encodingStr.equals("")) {
				res = "??PCM";
			} else {
				res = encodingStr;
			}
		}
		
		return res;
	}
	
	/**
	 * True only when every display string still holds its sentinel, including the length column
	 * and "0xFF" for the last field.
	 */
	public boolean isEmpty() {
		boolean res = (startStringProperty.get().equals("0xFFFFFFFF") &&
				   endStringProperty.get().equals("0xFFFFFFFF") &&
				   startRepeatStringProperty.get().equals("0xFFFFFFFF") &&
				   endRepeatStringProperty.get().equals("0xFFFFFFFF") &&
				   soundStateMachineInitStringProperty.get().equals("0xFFFFFFFF") &&
				   clipLengthStringProperty.get().equals("0xFFFFFFFF") &&
				   mysteryDataFieldStringProperty.get().equals("0xFF"));
		
		return res;
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		sb.append("start --> ");
		sb.append(startStringProperty.get());
		sb.append(" end --> ");
		sb.append(endStringProperty.get());
		sb.append(" startRepeat --> ");
		sb.append(startRepeatStringProperty.get());
		sb.append(" endRepeat --> ");
		sb.append(endRepeatStringProperty.get());
		sb.append(" soundStateMachineInit --> ");
		sb.append(soundStateMachineInitStringProperty.get());
		sb.append(" clipLength --> ");
		sb.append(clipLengthStringProperty.get());
		sb.append(" mysteryDataField --> ");
		sb.append(mysteryDataFieldStringProperty.get());
		
		return sb.toString();
	}

	/**
	 * If either bound shows anything other than the sentinel, addClipBuffer treats the entry as
	 * having a repeat span.
	 */
	public boolean hasNoRepeats() {
		boolean res = (startRepeatStringProperty.get().equals("0xFFFFFFFF") &&
						endRepeatStringProperty.get().equals("0xFFFFFFFF"));
	
		return res;
	}
	
	
	/**
	 * Copies primaryClipLength bytes starting at offset start; position throws
	 * IllegalArgumentException past the limit, and get throws BufferUnderflowException if too few
	 * bytes remain.
	 */
	public void addClipBuffer(ByteBuffer protoSoundByteBuffer) {
		byte[] clipBytes;
		ByteBuffer clipByteBuffer;
		
		int saved_position = protoSoundByteBuffer.position();
		
		// rewind clears any mark before the absolute position is set.
		protoSoundByteBuffer.rewind();
		protoSoundByteBuffer.position(this.start);
		
		clipBytes = new byte[this.primaryClipLength];
		protoSoundByteBuffer.get(clipBytes);
		
		clipByteBuffer = ByteBuffer.wrap(clipBytes);
		
		clipByteBuffers.add(clipByteBuffer);
		
		if (!this.hasNoRepeats()) {
			// Repeat bounds are inclusive, e.g. startRepeat 100 and endRepeat 199 give 100 bytes.
			int rlen = this.endRepeat - this.startRepeat + 1;
			
			protoSoundByteBuffer.rewind();
			protoSoundByteBuffer.position(this.startRepeat);
			
			byte[] subClipBytes = new byte[rlen];
			protoSoundByteBuffer.get(subClipBytes);
			
			ByteBuffer subClipByteBuffer = ByteBuffer.wrap(subClipBytes);
			
			clipByteBuffers.add(subClipByteBuffer);
		}
		
		// leave as we found
		protoSoundByteBuffer.position(saved_position);
	}

	/**
	 * Returns the live list, not a copy, so callers see later additions.
	 */
	public List<ByteBuffer> getClipByteBuffers() {
		return clipByteBuffers;
	}
}
