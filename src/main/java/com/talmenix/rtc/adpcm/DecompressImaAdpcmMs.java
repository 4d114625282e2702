/*
 * Declares fields for packet-based sample decoding, with per-channel arrays sized for two
 * channels; the constructor accepts a packet length and channel count but assigns no fields.
 */
package com.talmenix.rtc.adpcm;

public class DecompressImaAdpcmMs
{
   private static int NumPtrs = 2;
   private int _channels;
   private short[] _samples = new short[NumPtrs];
   private short[] _samplePtr = new short[NumPtrs];
   private int _samplesRemaining;
   private int _samplesPerPacket;
   private byte[] _packet;
   private int _bytesPerPacket;

   public DecompressImaAdpcmMs(int packetLength, int channels)
   {
   }

}
