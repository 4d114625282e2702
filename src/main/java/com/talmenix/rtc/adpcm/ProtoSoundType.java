/*
 * The two file types. ProtoSoundGeneric chooses PS3 once a PCM code appears.
 */
package com.talmenix.rtc.adpcm;

public enum ProtoSoundType {
    PS2,
    PS3;
}
