/*
 * Reads a sound file, either straight from disk or from the first ".mth" entry of a zip, and hands
 * the bytes to the inherited analyze for parsing into clip descriptions. The constructor fills two
 * feature tables, PS2 and PS3, in the inherited psAudioFeatureMap, keyed by magic code. After
 * parsing, determineProtoSoundType picks PS2 or PS3 from the clips' codes and stores the choice in
 * myProtoSoundType. analyze then uses that choice to stamp a rate and encoding on each clip, and
 * getAudioFeatures(Integer) uses it for later lookups. Before any analyze the type is PS2.
 */
package com.talmenix.rtc.adpcm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ProtoSoundGeneric extends AbstractProtoSound {
    /**
     * PS2 until analyze finds a PCM code; each analyze decides it anew.
     */
    private ProtoSoundType myProtoSoundType = ProtoSoundType.PS2;

    /**
     * Both tables are filled here, so lookups work before any file is analyzed and are never
     * refilled afterward.
     */
    public ProtoSoundGeneric() {
        initPS2Map();
        initPS3Map();
    }

    /**
     * True once the inherited clip list holds at least one description, in practice after a
     * successful analyze.
     */
    public boolean hasProtoSound() {
        return getClipDescriptions().size() > 0;
    }

    /**
     * IOExceptions from either reader are printed and not rethrown. The object then keeps whatever
     * clips and type an earlier analyze left.
     */
    public void analyze(String protoSoundFilename) {
        System.out.println("Analyzing file...");
        System.out.println(" --> " + protoSoundFilename);

        try {
            ByteBuffer protoSoundByteBuffer = null;
            if (ZipFileReader.isZipFileStatic(protoSoundFilename)) {
                protoSoundByteBuffer = zipFileToByteBuffer(protoSoundFilename);
            } else {  // not a zip file
                protoSoundByteBuffer = standardFileToByteBuffer(protoSoundFilename);
            }

            // Only the zip path can give null, when no entry name ends in ".mth". A plain file,
            // even an empty one, gives a buffer and goes on to parsing.
            if (protoSoundByteBuffer == null) {
                System.err.println("Unable to analyze file --> " + protoSoundFilename + " -- try again with a different file.");
            } else {
                analyze(protoSoundByteBuffer);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Reads the first ".mth" entry of the zip file; null if there is none
    private ByteBuffer zipFileToByteBuffer(String zipProtoSoundFilename) throws IOException {
        // Stays null when the loop ends without a match, which analyze(String) reports on stderr.
        ByteBuffer protoSoundByteBuffer = null;

        // The zip file, and with it the entry's stream, is closed however the read ends.
        try (ZipFile zipFile = new ZipFile(zipProtoSoundFilename)) {
            // Entries come in the zip's own order, so "first" means the first matching name in
            // that order.
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // The lowercase test makes "CLIP.MTH" match too. The whole entry name is tested,
                // so a ".mth" file inside a folder of the zip also counts.
                if (entry.getName().toLowerCase().endsWith(".mth")) {
                    InputStream stream = zipFile.getInputStream(entry);
                    // The whole entry is read into memory before wrapping, so the buffer starts at
                    // position 0 over the full entry.
                    byte[] rawProtoSoundBuf = readEntireZipFileToByteArray(stream);

                    protoSoundByteBuffer = ByteBuffer.wrap(rawProtoSoundBuf);
                    stream.close();
                    return protoSoundByteBuffer;
                }
            }
        }

        return protoSoundByteBuffer;
    }

    /**
     * Copies the stream in chunks of up to 16384 bytes until read returns -1; a 40000-byte entry
     * needs at least three reads (16384, 16384, 7232). The stream is not closed here; the caller
     * owns it.
     */
    private byte[] readEntireZipFileToByteArray(InputStream is) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        int nRead;
        byte[] data = new byte[16384];

        while ((nRead = is.read(data, 0, data.length)) != -1) {
            buffer.write(data, 0, nRead);
        }

        return buffer.toByteArray();
    }

    private ByteBuffer standardFileToByteBuffer(String protoSoundFilename) throws IOException {
        // Read entire proto sound into byte array so data can be
        // traversed quickly and easily with ByteBuffer
        Path pathProtoSoundFile = Paths.get(protoSoundFilename);

        // Reads the entire file into one array; a missing file throws NoSuchFileException, an
        // IOException that analyze(String) catches.
        byte[] rawProtoSoundBuf = Files.readAllBytes(pathProtoSoundFile);
        ByteBuffer protoSoundByteBuffer = ByteBuffer.wrap(rawProtoSoundBuf);

        return protoSoundByteBuffer;
    }

    /**
     * Order matters: super.analyze fills the clip list that determineProtoSoundType reads, and the
     * type must be settled before any clip is looked up. Example: with clip codes 0x0083, 0x002B
     * and 0x0003, code 0x0083 is PCM in the PS3 table, so the type is PS3. 0x002B then gets
     * "11025" and "ADPCM", and 0x0003, absent from the PS3 table, is logged and skipped.
     */
    @Override
    public void analyze(ByteBuffer protoSoundByteBuffer) {
        super.analyze(protoSoundByteBuffer);
        determineProtoSoundType();

        for (ClipDescription clip : getClipDescriptions()) {
            Integer mdf = clip.getMysteryDataField();
            // Clips without a code are left untouched. getClipsWithSound counts only the clips
            // that have one.
            if (mdf != null) {
                ProtoSoundAudioFeatures paf = super.getAudioFeatures(myProtoSoundType, mdf);
                if (paf == null) {
                    System.err.println("Unable to set audio features (rate) of clip descriptions during parse phase... magic code not found [" + myProtoSoundType + "] -- [" + mdf + "]");
                    // A clip whose code is not in the chosen table keeps whatever rate and
                    // encoding it had before.
                    continue;
                }
                // Rate and encoding are stored as strings: the rate in decimal, such as "5512",
                // and the encoding as its enum name, "ADPCM" or "PCM".
                clip.setRate(Integer.toString(paf.getRate()));
                clip.setEncoding(paf.getEncoding().toString());
            }
        }
    }

    public ProtoSoundType getProtoSoundType() {
        return myProtoSoundType;
    }

    /**
     * Looks up in the table of the type decided by the last analyze, or PS2 if none has run.
     */
    public ProtoSoundAudioFeatures getAudioFeatures(Integer magicCode) {
        return super.getAudioFeatures(myProtoSoundType, magicCode);
    }

    // Switches to PS3 as soon as a clip's magic code maps to a PCM entry of the PS3 table
    private void determineProtoSoundType() {

        // Reset first so a PS3 result from an earlier file does not carry over to a new one.
        myProtoSoundType = ProtoSoundType.PS2;
        for (ClipDescription cd : getClipDescriptions()) {
            Integer magicCode = cd.getMysteryDataField();
            if (magicCode == null) continue;

            // The PS3 table is consulted even for files that end up PS2, because only that table
            // has PCM entries; every PS2 entry is ADPCM.
            ProtoSoundAudioFeatures ps3Features = psAudioFeatureMap.getPS3(magicCode);
            if (ps3Features == null) {
                // Codes found only in the PS2 table, such as 0x0003 or 0x0007, are logged here
                // even when the file turns out to be PS2.
                System.err.println("There's no audio feature for this magic code [" + magicCode + "]");
                continue;
            }

            // Example: codes 0x002B then 0x009B. 0x002B is ADPCM in the PS3 table, so the loop
            // goes on; 0x009B is PCM, so the type becomes PS3.
            if (ps3Features.getEncoding() == ProtoSoundEncoding.PCM) {
                myProtoSoundType = ProtoSoundType.PS3;
                // The first PCM code decides. Clips after it are not checked, so their unknown
                // codes go unlogged here.
                break;
            }
        }
    }

    /**
     * 16 entries, each ADPCM with sample size 4, mono, signed, big-endian, at rate 5512 or 11025,
     * and each stores the same code it is keyed by. Insertion order does not matter, since lookups
     * go through the map; a repeated code would be reported by putPS2 and replace the earlier
     * entry.
     */
    private void initPS2Map() {

        psAudioFeatureMap.putPS2(0x0000, new ProtoSoundAudioFeatures(ProtoSoundEncoding.ADPCM, 4,
                5512, 1,
                Signage.signed, ByteOrdering.BIG_ENDIAN, "confirmed with voice", 0x0000));

        psAudioFeatureMap.putPS2(0x0003, new ProtoSoundAudioFeatures(ProtoSoundEncoding.ADPCM, 4,
                5512, 1,
                Signage.signed, ByteOrdering.BIG_ENDIAN, "None", 0x0003));

        psAudioFeatureMap.putPS2(0x0013, new ProtoSoundAudioFeatures(ProtoSoundEncoding.ADPCM, 4,
                11025, 1,
                Signage.signed, ByteOrdering.BIG_ENDIAN, "None", 0x0013));

        psAudioFeatureMap.putPS2(0x000B, new ProtoSoundAudioFeatures(ProtoSoundEncoding.ADPCM, 4,
                11025, 1,
                Signage.signed, ByteOrdering.BIG_ENDIAN, "confirmed with engine startup/shutdown", 0x000B));

        psAudioFeatureMap.putPS2(0x001B, new ProtoSoundAudioFeatures(ProtoSoundEncoding.ADPCM, 4,
                11025, 1,
                Signage.signed, ByteOrdering.BIG_ENDIAN, "confirmed with coupler clash & Coupler Open", 0x001B));

        psAudioFeatureMap.putPS2(0x002B, new ProtoSoundAudioFeatures(ProtoSoundEncoding.ADPCM, 4,
                11025, 1,
                Signage.signed, ByteOrdering.BIG_ENDIAN, "confirmed with horn", 0x002B));

        psAudioFeatureMap.putPS2(0x004B, new ProtoSoundAudioFeatures(ProtoSoundEncoding.ADPCM, 4,
                5512, 1,
                Signage.signed, ByteOrdering.BIG_ENDIAN, "confirmed with steam release", 0x004B));

        psAudioFeatureMap.putPS2(0x005B, new ProtoSoundAudioFeatures(ProtoSoundEncoding.ADPCM, 4,
                5512, 1,
                Signage.signed, ByteOrdering.BIG_ENDIAN, "confirmed with voice", 0x005B));

        psAudioFeatureMap.putPS2(0x0007, new ProtoSoundAudioFeatures(ProtoSoundEncoding.ADPCM, 4,
                5512, 1,
                Signage.signed, ByteOrdering.BIG_ENDIAN, "None", 0x0007));

        psAudioFeatureMap.putPS2(0x0037, new ProtoSoundAudioFeatures(ProtoSoundEncoding.ADPCM, 4,
                11025, 1,
                Signage.signed, ByteOrdering.BIG_ENDIAN, "confirmed with bell", 0x0037));

        psAudioFeatureMap.putPS2(0x000F, new ProtoSoundAudioFeatures(ProtoSoundEncoding.ADPCM, 4,
                11025, 1,
                Signage.signed, ByteOrdering.BIG_ENDIAN, "confirmed with engine rumble", 0x000F));

        psAudioFeatureMap.putPS2(0x001F, new ProtoSoundAudioFeatures(ProtoSoundEncoding.ADPCM, 4,
                11025, 1,
                Signage.signed, ByteOrdering.BIG_ENDIAN, "confirmed with brake squeal, confirmed with clickity clack", 0x001F));

        psAudioFeatureMap.putPS2(0x002F, new ProtoSoundAudioFeatures(ProtoSoundEncoding.ADPCM, 4,
                11025, 1,
                Signage.signed, ByteOrdering.BIG_ENDIAN, "confirmed with 0-8-0 whistle", 0x002F));

        psAudioFeatureMap.putPS2(0x003F, new ProtoSoundAudioFeatures(ProtoSoundEncoding.ADPCM, 4,
                11025, 1,
                Signage.signed, ByteOrdering.BIG_ENDIAN, "confirmed with 0-8-0 bell", 0x003F));

        psAudioFeatureMap.putPS2(0x004F, new ProtoSoundAudioFeatures(ProtoSoundEncoding.ADPCM, 4,
                5512, 1,
                Signage.signed, ByteOrdering.BIG_ENDIAN, "None", 0x004F));

        psAudioFeatureMap.putPS2(0x005F, new ProtoSoundAudioFeatures(ProtoSoundEncoding.ADPCM, 4,
                5512, 1,
                Signage.signed, ByteOrdering.BIG_ENDIAN, "None", 0x005F));

    }

    /**
     * 25 entries: 13 ADPCM with sample size 4 and 12 PCM with sample size 24, all mono, signed and
     * big-endian. Any clip whose code maps to one of the PCM entries makes determineProtoSoundType
     * choose PS3.
     */
    private void initPS3Map() {
        psAudioFeatureMap.putPS3(0x0000, new ProtoSoundAudioFeatures(ProtoSoundEncoding.ADPCM, 4,
                5512, 1, Signage.signed, ByteOrdering.BIG_ENDIAN, "(PS3) confirmed with GP7 0x0820 all aboard", 0x0013));
        // The same code can differ between tables: 0x0013 gives rate 22050 here but 11025 in the
        // PS2 table. The clip's rate therefore depends on the type chosen for the file.
        psAudioFeatureMap.putPS3(0x0013, new ProtoSoundAudioFeatures(ProtoSoundEncoding.ADPCM, 4,
                22050, 1, Signage.signed, ByteOrdering.BIG_ENDIAN, "(PS3) confirmed with GP7 0x0820 all aboard", 0x0013));
        // The first of the PCM codes; every PCM entry in this table uses sample size 24 and rate
        // 5512 or 11025.
        psAudioFeatureMap.putPS3(0x0083, new ProtoSoundAudioFeatures(ProtoSoundEncoding.PCM, 24,
                11025, 1, Signage.signed, ByteOrdering.BIG_ENDIAN, "None", 0x0083));
        psAudioFeatureMap.putPS3(0x0087, new ProtoSoundAudioFeatures(ProtoSoundEncoding.PCM, 24,
                11025, 1, Signage.signed, ByteOrdering.BIG_ENDIAN, "None", 0x0087));

        psAudioFeatureMap.putPS3(0x000B, new ProtoSoundAudioFeatures(ProtoSoundEncoding.ADPCM, 4,
                11025, 1,
                Signage.signed, ByteOrdering.BIG_ENDIAN, "confirmed with engine startup/shutdown", 0x000B));

        psAudioFeatureMap.putPS3(0x001B, new ProtoSoundAudioFeatures(ProtoSoundEncoding.ADPCM, 4,
                11025, 1,
                Signage.signed, ByteOrdering.BIG_ENDIAN, "confirmed with coupler clash & Coupler Open", 0x001B));

        psAudioFeatureMap.putPS3(0x002B, new ProtoSoundAudioFeatures(ProtoSoundEncoding.ADPCM, 4,
                11025, 1,
                Signage.signed, ByteOrdering.BIG_ENDIAN, "confirmed with horn", 0x002B));

        psAudioFeatureMap.putPS3(0x004B, new ProtoSoundAudioFeatures(ProtoSoundEncoding.ADPCM, 4,
                5512, 1,
                Signage.signed, ByteOrdering.BIG_ENDIAN, "confirmed with steam release", 0x004B));

        psAudioFeatureMap.putPS3(0x005B, new ProtoSoundAudioFeatures(ProtoSoundEncoding.ADPCM, 4,
                5512, 1,
                Signage.signed, ByteOrdering.BIG_ENDIAN, "confirmed with voice how's she been running", 0x0013));

        psAudioFeatureMap.putPS3(0x009B, new ProtoSoundAudioFeatures(ProtoSoundEncoding.PCM, 24,
                5512, 1,
                Signage.signed, ByteOrdering.BIG_ENDIAN, "confirmed with GP7 0x710 voice ", 0x009B));

        psAudioFeatureMap.putPS3(0x0097, new ProtoSoundAudioFeatures(ProtoSoundEncoding.PCM, 24,
                5512, 1,
                Signage.signed, ByteOrdering.BIG_ENDIAN, "??? not sure of rate ", 0x0097));

        psAudioFeatureMap.putPS3(0x0093, new ProtoSoundAudioFeatures(ProtoSoundEncoding.PCM, 24,
                11025, 1,
                Signage.signed, ByteOrdering.BIG_ENDIAN, "None", 0x0093));

        psAudioFeatureMap.putPS3(0x009F, new ProtoSoundAudioFeatures(ProtoSoundEncoding.PCM, 24,
                5512, 1,
                Signage.signed, ByteOrdering.BIG_ENDIAN, "confirmed with flange squeal", 0x009F));

        psAudioFeatureMap.putPS3(0x000F, new ProtoSoundAudioFeatures(ProtoSoundEncoding.ADPCM, 4,
                11025, 1,
                Signage.signed, ByteOrdering.BIG_ENDIAN, "confirmed with engine rumble", 0x000F));

        psAudioFeatureMap.putPS3(0x001F, new ProtoSoundAudioFeatures(ProtoSoundEncoding.ADPCM, 4,
                11025, 1,
                Signage.signed, ByteOrdering.BIG_ENDIAN, "confirmed with brake squeal, confirmed with clickity clack", 0x001F));

        psAudioFeatureMap.putPS3(0x002F, new ProtoSoundAudioFeatures(ProtoSoundEncoding.ADPCM, 4,
                11025, 1,
                Signage.signed, ByteOrdering.BIG_ENDIAN, "confirmed with 0-8-0 whistle", 0x002F));

        psAudioFeatureMap.putPS3(0x003F, new ProtoSoundAudioFeatures(ProtoSoundEncoding.ADPCM, 4,
                11025, 1,
                Signage.signed, ByteOrdering.BIG_ENDIAN, "confirmed with 0-8-0 bell", 0x003F));

        psAudioFeatureMap.putPS3(0x004F, new ProtoSoundAudioFeatures(ProtoSoundEncoding.ADPCM, 4,
                5512, 1,
                Signage.signed, ByteOrdering.BIG_ENDIAN, "None", 0x004F));

        psAudioFeatureMap.putPS3(0x005F, new ProtoSoundAudioFeatures(ProtoSoundEncoding.ADPCM, 4,
                5512, 1,
                Signage.signed, ByteOrdering.BIG_ENDIAN, "None", 0x005F));

        psAudioFeatureMap.putPS3(0x00AB, new ProtoSoundAudioFeatures(ProtoSoundEncoding.PCM, 24,
                5512, 1,
                Signage.signed, ByteOrdering.BIG_ENDIAN, "(0x03B0 or 0x10E0 (last index) on GP7) confirmed with GP7 horn 0x01010 ", 0x00AB));

        psAudioFeatureMap.putPS3(0x00A7, new ProtoSoundAudioFeatures(ProtoSoundEncoding.PCM, 24,
                11025, 1,
                Signage.signed, ByteOrdering.BIG_ENDIAN, "None", 0x00A7));
        psAudioFeatureMap.putPS3(0x00A3, new ProtoSoundAudioFeatures(ProtoSoundEncoding.PCM, 24,
                11025, 1,
                Signage.signed, ByteOrdering.BIG_ENDIAN, "None", 0x00A3));
        psAudioFeatureMap.putPS3(0x00AF, new ProtoSoundAudioFeatures(ProtoSoundEncoding.PCM, 24,
                5512, 1,
                Signage.signed, ByteOrdering.BIG_ENDIAN, "None", 0x00AF));
        psAudioFeatureMap.putPS3(0x00BF, new ProtoSoundAudioFeatures(ProtoSoundEncoding.PCM, 24,
                5512, 1,
                Signage.signed, ByteOrdering.BIG_ENDIAN, "confirmed with GP7 bell 0xAC0", 0x00BF));

        psAudioFeatureMap.putPS3(0x00DB, new ProtoSoundAudioFeatures(ProtoSoundEncoding.PCM, 24,
                5512, 1,
                Signage.signed, ByteOrdering.BIG_ENDIAN, " PCM < 5512(GP7 4B0)", 0x00DB));


    }

    /**
     * Returns null: this class supplies no hot-key bytes.
     */
    @Override
    public byte[] getHotKeys() {
        return null;
    }

    /**
     * Counts clips that carry a code, including those whose code has no table entry. Example: five
     * descriptions, two without a code, gives 3.
     */
    public int getClipsWithSound() {
        int clips = 0;
        for (ClipDescription clip : getClipDescriptions()) {
            if (clip.getMysteryDataField() != null) {
                clips++;
            }
        }
        return clips;
    }
}
