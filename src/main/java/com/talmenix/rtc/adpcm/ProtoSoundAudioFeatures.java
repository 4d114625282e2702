/*
 * Holds how a clip's samples are stored: encoding, sample size, rate, channel count, sign and byte
 * order, plus a free-text note and the magic code the entry describes. All fields are private, set
 * once in the constructor and only read through getters, since the class has no setters.
 * ProtoSoundGeneric builds one of these per magic code for its PS2 and PS3 tables, and its analyze
 * copies the rate and encoding of the matching entry onto each clip.
 */
package com.talmenix.rtc.adpcm;

public class ProtoSoundAudioFeatures {

    private ProtoSoundEncoding encoding;
    private int sampleSize;
    private int rate;
    private int channels;
    private Signage signage;
    private ByteOrdering byteOrder;
    private String description;
    private Integer magicKeycode;

    public ProtoSoundAudioFeatures(ProtoSoundEncoding encoding, int sampleSize,
                                   int rate, int channels,
                                   Signage signage, ByteOrdering byteOrder,
                                   String description, Integer magicKeycode) {
        this.encoding = encoding;
        this.sampleSize = sampleSize;
        this.rate = rate;
        this.channels = channels;
        this.signage = signage;
        this.byteOrder = byteOrder;
        this.description = description;
        this.magicKeycode = magicKeycode;
    }

    /**
     * Factory for a mono ADPCM entry with sample size 4, rate 5512, signed and big-endian,
     * carrying code 0x0000.
     */
    public static ProtoSoundAudioFeatures makeADPCM_5Khz() {
        return new ProtoSoundAudioFeatures(ProtoSoundEncoding.ADPCM, 4,
                5512, 1,
                Signage.signed, ByteOrdering.BIG_ENDIAN, "GUESS, magic code is wrong ==>", 0x0000);
    }

    public String getDescription() {
        return description;
    }

    public Integer getMagicKeycode() { return magicKeycode; }

    public int getSampleSize() {
        return sampleSize;
    }

    public ProtoSoundEncoding getEncoding() {
        return encoding;
    }

    public int getRate() {
        return rate;
    }

    public int getChannels() {
        return channels;
    }

    public Signage getSignage() {
        return signage;
    }

    public ByteOrdering getByteOrder() {
        return byteOrder;
    }
}
