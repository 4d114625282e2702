package com.talmenix.rtc.adpcm;

/**
 * Byte order of 16-bit words, each example showing the value 1.
 */
public enum ByteOrdering
{
  // 16 bit little endian - 0x01 0x00
  LITTLE_ENDIAN,
  // 16 bit big endian - 0x00 0x01
  BIG_ENDIAN
}
