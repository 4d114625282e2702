/*
 * Two constants telling whether sample values are treated as signed or unsigned.
 */
package com.talmenix.rtc.adpcm;

public enum Signage
    {
    signed, unsigned
    }
