/*
 * Stores audio features for both sound types in one HashMap. Each put or get turns the magic code
 * into hex with Integer.toHexString and prefixes it with "PS2:" or "PS3:", so the two types never
 * share a key.
 */
package com.talmenix.rtc.adpcm;

import java.util.HashMap;
import java.util.Map;

public class ProtoSoundMetaDB {

    // Keys are the type prefix followed by the magic code in hex
    public Map<String, ProtoSoundAudioFeatures> psAudioFeatureMap = new HashMap<String, ProtoSoundAudioFeatures>();
    private static final String PS2Str = "PS2:";
    private static final String PS3Str = "PS3:";

    /**
     * A repeated code is only reported on stderr; the new features still replace the old ones. The
     * replaced entry, or null, is returned.
     */
    public ProtoSoundAudioFeatures putPS2(Integer magicCode, ProtoSoundAudioFeatures features) {
        // Example: 0x002B becomes "2b", giving key "PS2:2b". A negative code would appear as its
        // unsigned 32-bit hex, and a null code throws NullPointerException when unboxed.
        String codeHexStr = Integer.toHexString(magicCode);
        String key = PS2Str + codeHexStr;

        if(psAudioFeatureMap.containsKey(key)) {
            System.err.println("DEBUG: PS2, Magic Code[" + codeHexStr + "] already in internal feature map, this means there's a duplicate and there really should be -- investigate PS2 clip map!");
        }

        ProtoSoundAudioFeatures oldValue =  psAudioFeatureMap.put(key, features);

        return oldValue;
    }

    public ProtoSoundAudioFeatures putPS3(Integer magicCode, ProtoSoundAudioFeatures features) {
        String codeHexStr = Integer.toHexString(magicCode);
        String key = PS3Str + codeHexStr;

        if(psAudioFeatureMap.containsKey(key)) {
            System.err.println("Warning: PS2, Magic Code[" + codeHexStr + "] already in internal feature map, this means there's a duplicate and there really should be -- investigate PS2 clip map!");
        }

        ProtoSoundAudioFeatures oldValue =  psAudioFeatureMap.put(key, features);
        return oldValue;
    }

    /**
     * Returns null for a code never stored under this type. getPS3 behaves the same way for "PS3:"
     * keys.
     */
    public ProtoSoundAudioFeatures getPS2(Integer magicCode) {
        String codeHexStr = Integer.toHexString(magicCode);
        String key = PS2Str + codeHexStr;
        return psAudioFeatureMap.get(key);
    }

    public ProtoSoundAudioFeatures getPS3(Integer magicCode) {
        String codeHexStr = Integer.toHexString(magicCode);
        String key = PS3Str + codeHexStr;
        return psAudioFeatureMap.get(key);
    }

}
