/*
 * Reads a .mth sound file into memory and prints the clip table near its start as sample addresses
 * and lengths. importFile must run before parseRecords: it resolves the path, loads the whole file
 * into a byte array and wraps it in the ByteBuffer that parseRecords reads with relative gets.
 * main drives that sequence for a single file named on the command line.
 */
package org.gardevex.train;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class MTHSoundFileParser
    {
    private byte[] rawSoundBuf;
    private ByteBuffer sbb;

    private Path pathToSoundFile;
    private String soundFilename;

    public MTHSoundFileParser(String pathToSoundFile)
        {
        this.soundFilename = pathToSoundFile;
        }

    public void importFile() throws IOException
        {
        openSoundFile();
        readSoundFileData();

        wrapByteBuffer();
        }


    public void parseRecords()
        {
        // Address arithmetic: frame numbers count from 1, each frame spans 0x8000 bytes, and
        // sample data starts at 0x8000, so frame 1 maps onto 0x8000 onward.
        final int samplesAddressStart = 0x8000; // TODO constantize
        final int startAddr = 0x0100;
        final int endAddr = 0x10f0;
        final int frameSize = 0x8000;

        // (0x10f0 - 0x100) / 16 gives 255 records of 16 bytes; the file must reach 0x10f0, or a
        // relative get throws BufferUnderflowException.
        int clipTableCount = (endAddr - startAddr) / 16;
        sbb.position(startAddr);
        sbb.order(ByteOrder.BIG_ENDIAN);

        int clipsFoundCount = 1;

        // Each 16-byte record holds three start triples (a frame byte, a high offset byte and a
        // low offset byte), then three bytes printed as mystery bytes, one end triple and a final
        // byte. Every record is read in full before it is inspected, which keeps the buffer
        // position aligned on the next record.
        for (int i=0; i < clipTableCount; i++)
            {
            int[] frameStart = new int[3];
            int[] offsetSampleCountStartHi = new int[3];
            int[] offsetSampleCountStartLo = new int[3];
            for (int s = 0; s < 3; s++)
                {
                frameStart[s] = sbb.get() & 0xff;
                offsetSampleCountStartHi[s] = sbb.get() & 0xff;
                offsetSampleCountStartLo[s] = sbb.get() & 0xff;
                }

            int[] unknowns = new int[3];
            unknowns[0] = sbb.get() & 0xff;
            unknowns[1] = sbb.get() & 0xff;
            unknowns[2] = sbb.get() & 0xff;

            int frameEnd = sbb.get() & 0xff;
            int offsetSampleCountEndHi = sbb.get() & 0xff;
            int offsetSampleCountEndLo = sbb.get() & 0xff;

            int endByte = sbb.get() & 0xff;

            // Records whose first frame byte is 0xff are still consumed but print nothing, and the
            // loop carries on through all 255 records; clipsFoundCount counts only printed
            // records.
            if (frameStart[0] != 0xff) // We have at least one address range, so keep reading the table
                {
                int[] sampleStart = new int[3];
                for(int ss=0; ss < 3; ss++)
                {
                    // A frame byte of 0xff in a start slot marks that slot empty, and -1 keeps it
                    // out of the address list.
                    if(frameStart[ss] == 0xff)
                    {
                        sampleStart[ss] = -1;
                    }
                    else
                    {
                        // The 16-bit offset is halved before it is added. Example: frame 1 with
                        // bytes 0x12 and 0x34 gives 0 + 0x1234 / 2 + 0x8000 = 0x891a, and frame 2
                        // with offset 0 gives 0x10000.
                        sampleStart[ss] = ((frameStart[ss] - 1) * frameSize) +
                        (((offsetSampleCountStartHi[ss] * 256) + offsetSampleCountStartLo[ss]) / 2) +
                        samplesAddressStart;
                    }
                }

                int sampleEnd =  ((frameEnd   - 1) * frameSize) +
                    (( (offsetSampleCountEndHi * 256) + offsetSampleCountEndLo ) / 2 )  +
                    samplesAddressStart;

                System.out.println("====> Clip "+clipsFoundCount++ );
                List<Integer> addresses = new ArrayList<>();
                for(int sss = 0; sss < 3; sss++)
                    {
                    if(sampleStart[sss] != -1)
                    {
                        System.out.println("Start("+sss+") address ==> "  +String.format("0x%08x", sampleStart[sss]));
                        addresses.add(sampleStart[sss]);
                    }
                }
                System.out.println("End address =======> "    +String.format("0x%08x", sampleEnd));
                addresses.add(sampleEnd);
                System.out.println("Mystery bytes =====> " +  String.format("0x%02x", unknowns[0]) + " " + String.format("0x%02x", unknowns[1])+" " +String.format("0x%02x", unknowns[2]));
                System.out.println("Last byte =========> " + String.format("0x%02x", endByte));
                System.out.println("Clip length =======> " +  clipLengthFromAddress(addresses));
                System.out.println();
                }
            }
        }


    /**
     * Returns the span from the first address to the last, inclusive. The differences telescope,
     * so for [0x8000, 0x891a] the result is 0x91a + 1 = 2331. parseRecords always passes at least
     * one start and the end, so the list holds two to four entries, and the final branch covers
     * four.
     */
    private Integer clipLengthFromAddress(List<Integer> addresses)
        {
        Integer length = null;
        if(addresses.size() == 2)
        {
            int len = addresses.get(1) - addresses.get(0);
            length = ++len;
        }
        else if (addresses.size() == 3)
        {
            int len =
                (addresses.get(1) - addresses.get(0)) +
                (addresses.get(2) - addresses.get(1));
            length = ++len;
        }
        else
        {
            int len =
                (addresses.get(1) - addresses.get(0)) +
                (addresses.get(2) - addresses.get(1)) +
                (addresses.get(3) - addresses.get(2));
            length = ++len;
        }
        return length;
        }


    private void openSoundFile()
    {
    pathToSoundFile = Paths.get(soundFilename);
    }


    private void readSoundFileData() throws IOException
        {
        rawSoundBuf = Files.readAllBytes(pathToSoundFile);
        }


    private void wrapByteBuffer()
        {
        sbb = ByteBuffer.wrap(rawSoundBuf);
        }


    @Deprecated
    private void grabFirstClip(String filePath) throws IOException
        {
        sbb.rewind();
        sbb.position(0x8000); // Clip data starts here in the file

        final int clipLength = 0x1578a - 0x8000 + 1;

        byte[]    clipBuf    = new byte[clipLength];
        sbb.get(clipBuf);
        Path clipFile = Paths.get(filePath);
        Files.write(clipFile, clipBuf); // default is TRUNCATE_EXISTING
        }


    public static void main(String[] args)
        {
        if ((args.length != 1))
            {
            System.err.println("Need .mth sound file to proceed.");
            System.exit(1);
            }

        try
            {
            MTHSoundFileParser sfp = new MTHSoundFileParser(args[0]);
            sfp.importFile();
            sfp.parseRecords();
            }
        catch (Exception e)
            {
            e.printStackTrace();
            }
        }
    }
