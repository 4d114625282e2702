/*
 * Sends the whole contents of the file named by the first argument over a TCP connection to port
 * 8089 on the local machine, then closes it; any failure, a missing argument included, is printed
 * as a stack trace.
 */
package org.gardevex.train;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class TCPSend
    {
    public static void main(String[] args)
        {
        try
        {
            SocketChannel socketChannel = SocketChannel.open();
            socketChannel.connect(new InetSocketAddress("localhost", 8089));

            Path path = Paths.get(args[0]);

            byte[]    rawPacketBuf = Files.readAllBytes(path);
            ByteBuffer bb           = ByteBuffer.wrap(rawPacketBuf);
            socketChannel.write(bb);
            socketChannel.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        }

    }
