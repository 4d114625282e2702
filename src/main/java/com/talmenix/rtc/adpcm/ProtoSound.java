/*
 * Contract for a parsed sound file: analyze a buffer, then read its clip descriptions, hot keys
 * and per-code audio features.
 */
package com.talmenix.rtc.adpcm;

import java.nio.ByteBuffer;

import javafx.collections.ObservableList;

public interface ProtoSound {

    public void analyze(ByteBuffer protoSoundByteBuffer);

    public byte[] getHotKeys();

    public ObservableList<ClipDescription> getClipDescriptions();

    public ProtoSoundAudioFeatures getAudioFeatures(ProtoSoundType psType ,Integer magicCode);
}
