/*
 * Playback contract: play a whole clip or a subclip using given audio features, set the repeat
 * count, stop or restart.
 */
package com.talmenix.rtc.adpcm;

public interface ProtoSoundPlayer {

    public void play(ClipDescription clipDesc, ProtoSoundAudioFeatures audioFeaturesInput);

    public void playSubclip(ClipDescription clipDesc, ProtoSoundAudioFeatures audioFeaturesInput);

    public void setRepeats(int repeats);

    public void stop();

    public void restart();
}
