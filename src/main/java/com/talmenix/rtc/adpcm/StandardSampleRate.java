/*
 * Fixed list of common audio sample rates in hertz, declared in ascending order, with intValue
 * giving the numeric rate.
 */
package com.talmenix.rtc.adpcm;

public enum StandardSampleRate
    {
    FiveK(5512), EightK(8000), ElevenK(11025), SixteenK(16000), TwentyTwoK(22050), FortyFourK(44100);


    private int rate;


    StandardSampleRate(int rate)
        {
        this.rate = rate;
        }


    public int intValue()
        {
        return rate;
        }
    }
