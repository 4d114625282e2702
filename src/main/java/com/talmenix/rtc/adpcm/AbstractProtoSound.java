/*
 * Parses a sound image's clip table into an observable list of ClipDescription entries and looks
 * up audio features by sound type. analyze stores the buffer and immediately walks 255 fixed
 * 16-byte records starting at offset 256, converting each frame/offset triple into a 16-bit sample
 * address. Every record adds exactly one entry, so a clip's list index equals its record index.
 * analyze appends without clearing, so clear must be called first to avoid stacking the results of
 * two parses.
 */
package com.talmenix.rtc.adpcm;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public abstract class AbstractProtoSound implements ProtoSound {

    //TODO: remove public
    public ProtoSoundMetaDB psAudioFeatureMap = new ProtoSoundMetaDB();

    /**
     * Frame 1, offset 0 maps to this address, and frame n starts at 32768 + (n - 1) * 32768.
     */
    protected static final int samplesAddressStart =  32768;
    /**
     * The table runs from 256 up to endAddr, because 255 records of 16 bytes take 4080 bytes and
     * 256 + 4080 = 4336.
     */
    protected static final int startAddr =  256;
    protected static final int endAddr = 4336;
    protected static final int frameSize =  32768;  // 0x8000 -- Frame image length in PS

    /**
     * parseRecords reads this buffer with relative get() calls, so it depends on the position
     * advancing exactly 16 bytes per record.
     */
    protected ByteBuffer psbb;
    protected ObservableList<ClipDescription> clipDescriptions = FXCollections.observableArrayList();

    @Override
    public void analyze(ByteBuffer protoSoundByteBuffer) {
        // A buffer shorter than 4336 bytes makes parsing fail with a BufferUnderflowException.
        psbb = protoSoundByteBuffer;
        parseRecords();
    }

    public void clear() {
        clipDescriptions.clear();
    }

    @Override
    public ObservableList<ClipDescription> getClipDescriptions() {
        return clipDescriptions;
    }

    @Override
    public ProtoSoundAudioFeatures getAudioFeatures(ProtoSoundType psType, Integer magicCode) {
        // Stays null when psType matches neither case; a null psType throws NullPointerException
        // at the switch.
        ProtoSoundAudioFeatures res = null;

        switch (psType) {
            case PS2: res = psAudioFeatureMap.getPS2(magicCode); break;
            case PS3: res = psAudioFeatureMap.getPS3(magicCode); break;
        }

        return res;
    }

    /*
    Parses the clip table and populates the ClipDescription objects.

    Each record holds three start addresses (frame start, sample count hi, sample count lo),
    a 24-bit state machine value, the end address (frame end, sample count hi, lo) and an end byte.
    A frame start of 0xFF marks an unused address position.
    */
    private void parseRecords() {
        int clipTableCount = 255;
        // Absolute positioning starts the parse at the table no matter where the caller left the
        // buffer.
        psbb.position(startAddr);
        psbb.order(ByteOrder.BIG_ENDIAN);

        int clipIndex = 0;

        for (int i = 0; i < clipTableCount; i++) {

            int[] frameStart = new int[3];
            int[] offsetSampleCountStartHi = new int[3];
            int[] offsetSampleCountStartLo = new int[3];

            // Each record is read in this order: three start triples (9 bytes), three state bytes,
            // one end triple and one end byte, for 16 bytes in total.
            for(int part=0; part < 3; part++) {
                frameStart[part] = psbb.get() & 0xFF;
                offsetSampleCountStartHi[part] = psbb.get() & 0xFF;
                offsetSampleCountStartLo[part] = psbb.get() & 0xFF;
            }

            int[] statemachine = new int[3];
            statemachine[0] = psbb.get() & 0xFF;
            statemachine[1] = psbb.get() & 0xFF;
            statemachine[2] = psbb.get() & 0xFF;

            int frameEnd = psbb.get() & 0xFF;
            int offsetSampleCountEndHi = psbb.get() & 0xFF;
            int offsetSampleCountEndLo = psbb.get() & 0xFF;
            int endByte = psbb.get() & 0xFF;


            // A first frame byte of 0xFF marks an unused record, which gets a placeholder entry so
            // that later indices stay aligned.
            if (frameStart[0] != 0xFF) {

                int[] sampleStart = new int[3];
                for(int startIndex = 0; startIndex < 3; startIndex++) {
                    if (frameStart[startIndex] == 0xFF) {
                        sampleStart[startIndex] = -1;
                    } else {
                        // For example, frame 2 with hi 0x01 and lo 0x00 gives 32768 + 256 / 2 +
                        // 32768 = 65664.
                        sampleStart[startIndex] = (((frameStart[startIndex] - 1) * frameSize)
                                + (offsetSampleCountStartHi[startIndex] * 256 + offsetSampleCountStartLo[startIndex]) / 2
                                + samplesAddressStart);
                    }
                }

                // The end address is computed without checking for 0xFF, so it is used whatever
                // the end frame byte holds.
                int sampleEnd = ((frameEnd - 1) * frameSize) + (offsetSampleCountEndHi * 256 + offsetSampleCountEndLo) / 2 + samplesAddressStart;

                List<Integer> addresses = new ArrayList<Integer>();
                for (int addressIndex = 0; addressIndex < 3; addressIndex++) {
                    if (sampleStart[addressIndex] != -1) {
                        addresses.add(sampleStart[addressIndex]);
                    }
                }
                // The end address is always the last element, so the list holds between 2 and 4
                // addresses, depending on how many of the second and third starts are in use.
                addresses.add(sampleEnd);

                int stateMachineValue = (statemachine[0] << 16 | statemachine[1] << 8 | statemachine[2]);
                stateMachineValue &= 0xFFFFFF;

                ClipDescription clipDescription = null;

                // A single start plus the end describes a clip with no extra segment addresses.
                if (addresses.size() == 2) {
                    // first segment at offset[0] and last segment at offset[1]
                    clipDescription = new ClipDescription(clipIndex++, addresses.get(0), addresses.get(1), null, null, stateMachineValue, clipLengthFromAddress(addresses), endByte);
                    clipDescription.addClipBuffer(psbb);
                } else if (addresses.size() == 4) {

                    // Passes the first start, then the end, then the third start, then the second
                    // start, which puts the middle two in the reverse of their table order.
                    clipDescription = new ClipDescription(clipIndex++, addresses.get(0), addresses.get(3), addresses.get(2), addresses.get(1), stateMachineValue, clipLengthFromAddress(addresses), endByte);
                    clipDescription.addClipBuffer(psbb);
                } else {
                    // Reached when exactly one of the later start slots is 0xFF, giving three
                    // addresses; the record is kept only as a placeholder.
                    System.err.println("Unexpected # of addresses found in clip --> " + addresses.size() + " <-- ignoring.");
                    clipDescription = new ClipDescription(clipIndex++);
                }

                clipDescriptions.add(clipDescription);

            } else {
                clipDescriptions.add(new ClipDescription(clipIndex++));
            }

        }

    }

    /**
     * Two or four addresses give an inclusive length (end - start + 1). For example, 32768 and
     * 32867 yield 100. Null is returned for other counts, which parseRecords never passes.
     */
    private Integer clipLengthFromAddress(List<Integer> addresses) {
        Integer length = null;

        if (addresses.size() == 2) {
            int len = addresses.get(1) - addresses.get(0) + 1;
            length = Integer.valueOf(len);
        } else if (addresses.size() == 4) {
            // Only the first and last addresses count, so 32768, 33000, 33100 and 33867 yield
            // 33867 - 32768 + 1 = 1100.
            int len = addresses.get(3) - addresses.get(0) + 1;
            length = Integer.valueOf(len);
        } else {
            System.err.println("Clip has unexpected number of addresses --> " + addresses.size());
        }

        return length;
    }
}
