/*
 * Holds the running decoder state, a step-table index and a previous sample value, in a mutable
 * object so one instance can carry through consecutive decode calls.
 */
package com.talmenix.rtc.adpcm;

public class ImaState {

	private int index = 0;
	private int previousValue = 0;

	public ImaState(int indexIntoStepTable, int previousValue) {
		this.index = indexIntoStepTable;
		this.previousValue = previousValue;
	}

	/**
	 * Unpacks bits 16–23 as the index and the low 16 bits, unsigned, as the previous value;
	 * 0x00120345 gives 18 and 837, and the top byte is ignored.
	 */
	public ImaState(int stateMachineInit) {
		this.index = (stateMachineInit & 0x00FF0000) >>> 16;
		this.previousValue = stateMachineInit & 0x0000FFFF;
	}

	public int getIndex() { return index; }
	public void setIndex(int index) { this.index = index; }

	public void addIndex(int changeInValue) { this.index += changeInValue; }

	public int getPreviousValue() { return previousValue; }
	public void setPreviousValue(int previousValue) { this.previousValue = previousValue; }

	public void addPreviousValue(int changeInValue) { this.previousValue += changeInValue; }

}
