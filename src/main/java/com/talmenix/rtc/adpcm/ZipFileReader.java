/*
 * Pulls content out of zip archives: every .jpg entry as a JavaFX Image, or the bytes of the first
 * .mth entry as a ByteBuffer. Entries are matched by a case-insensitive suffix check on their
 * names, in the order the archive lists them. isZipFileStatic applies the same kind of suffix test
 * to a file name without opening anything.
 */
package com.talmenix.rtc.adpcm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javafx.scene.image.Image;

public class ZipFileReader
    {
    public List<Image> zipFileGetImages(String zipImageFilename) throws IOException
        {
        List<Image> images = new ArrayList<>();

        // The zip file, and with it any entry's stream, is closed however the read ends.
        try (ZipFile zipFile = new ZipFile(zipImageFilename))
            {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();

            while (entries.hasMoreElements())
                {
                ZipEntry entry = entries.nextElement();

                // Matches "Photo.JPG" as well as "photo.jpg". Entries with any other name,
                // including directories, are skipped, so an archive without such entries gives an
                // empty list.
                if (entry.getName()
                         .toLowerCase()
                         .endsWith(".jpg"))
                    {
                    InputStream stream = zipFile.getInputStream(entry);
                    // The stream constructor loads the picture before returning, so the stream can
                    // be closed straight after.
                    Image       image  = new Image(stream);

                    images.add(image);
                    stream.close();
                    }
                }
            }

        return images;
        }


    public ByteBuffer zipFileToByteBuffer(String zipProtoSoundFilename) throws IOException
        {
        // The zip file, and with it the entry's stream, is closed however the read ends.
        try (ZipFile zipFile = new ZipFile(zipProtoSoundFilename))
            {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();


            while (entries.hasMoreElements())
                {
                ZipEntry entry = entries.nextElement();

                if (entry.getName()
                         .toLowerCase()
                         .endsWith(".mth"))
                    {
                    InputStream stream            = zipFile.getInputStream(entry);
                    // Only the first matching entry is read; the method returns as soon as that
                    // entry is wrapped, and any later .mth entries are ignored.
                    byte[]      rawProtoSoundBuf  = readEntireZipFileToByteArray(stream);
                    // The wrapped buffer shares the array and starts at position zero, with its
                    // limit equal to the entry's length.
                    ByteBuffer  protoSoundByteBuf = ByteBuffer.wrap(
                            rawProtoSoundBuf);

                    stream.close();
                    return protoSoundByteBuf;
                    }
                }
            }
        return null; // No .mth entry in the archive
        }


    private byte[] readEntireZipFileToByteArray(InputStream is) throws IOException
        {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int                   nRead;
        byte[]                data = new byte[16384];

        // Reads in 16 KB chunks until end of stream; a short read just writes fewer bytes, so an
        // entry of any length ends up as one contiguous array.
        while ((nRead = is.read(data, 0, data.length)) != -1)
            {
            buffer.write(data, 0, nRead);
            }

        return buffer.toByteArray();
        }


    public static boolean isZipFileStatic(String filename)
        {
        return filename.toLowerCase()
                       .endsWith(".zip");
        }
    }
