/*
 * The two sample encodings a feature entry can name.
 */
package com.talmenix.rtc.adpcm;

public enum ProtoSoundEncoding {
    ADPCM,
    PCM;
}
