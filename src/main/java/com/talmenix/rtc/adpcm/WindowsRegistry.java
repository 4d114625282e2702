/*
 * Reads single values from one Windows registry key by running the reg query command and parsing
 * its text output, and any failure ends as a null result rather than an exception. read starts the
 * process, drains its standard output on a StreamReader thread and waits for both. It then pulls
 * the value token out of the line that names the key.
 */
package com.talmenix.rtc.adpcm;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

/**
 * Windows-only registry access through the "reg" command.
 */
@Deprecated
public class WindowsRegistry implements MetaDataRegistry
    {
    private String location;


    public WindowsRegistry(String location)
        {
        this.location = location;
        }


    public String read(String key)
        {
        Process process;

        try
            {
            process = Runtime.getRuntime()
                             .exec("reg query \"" + location + "\" /v " + key);
            StreamReader reader = new StreamReader(process.getInputStream());

            // Output is drained on its own thread while waitFor blocks, so the command cannot
            // stall on a full output pipe; join then guarantees all output is in the buffer before
            // getResult.
            reader.start();
            process.waitFor();
            reader.join();
            String output = reader.getResult();
            String result = null;

            if (output != null && !output.equals(""))
                {
                int keyStart = output.indexOf(key);


                if (keyStart >= 0)
                    {
                    String   wholeLine = output.substring(keyStart);
                    // A reg line such as "FileName    REG_SZ    sound.mth" followed by a line
                    // break splits into name, type and value, since split drops trailing empty
                    // strings. A value containing spaces gives more than three tokens and lands in
                    // the error branch.
                    String[] splits    = wholeLine.split("\\s+");


                    if (splits.length == 3)
                        {
                        result = splits[2];
                        }
                    else
                        {
                        System.err.println("Failed to properly parse reg result ==>" +
                                           output + "<==");
                        }
                    }
                }

            return result;
            }
        catch (Exception e)
            {
            return null;
            }
        }


    private class StreamReader extends Thread
        {
        private InputStream is;

        private StringWriter sw = new StringWriter();


        public StreamReader(InputStream is)
            {
            this.is = is;
            }


        public void run()
            {
            try
                {
                int c;

                while ((c = is.read()) != -1)
                    {
                    sw.write(c);
                    }
                }
            catch (IOException e)
                {
                ;
                }
            }


        public String getResult()
            {
            return sw.toString();
            }
        }


    public void write(Class<?> type, Object value)
        {
        switch (type.getName())
            {
            case "Integer":
                {
                break;
                }
            case "String":
                {
                break;
                }
            }

        System.err.println("Registry write " + type.getName() +
                           " not implemented yet.");
        }
    }
