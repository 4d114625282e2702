/*
 * AbstractProtoSound subclass whose getHotKeys returns null, giving no hot-key bytes.
 */
package com.talmenix.rtc.adpcm;

public class ProtoSound3 extends AbstractProtoSound {

    @Override
    public byte[] getHotKeys() {
        return null;
    }
}
