/*
 * An OutputStream that feeds text into a JavaFX TextArea. Written characters collect in a buffer,
 * and each completed line, or whatever is pending on flush, is appended on the FX application
 * thread through Platform.runLater. clear drops the pending text and empties the area the same
 * way.
 */
package org.gardevex.train;

import java.io.IOException;
import java.io.OutputStream;

import javafx.application.Platform;
import javafx.scene.control.TextArea;

/*
 * Console stream that caches output and posts it to the FX thread a line at a time.
 */

public class MessageConsoleWithCachedRunLaters extends OutputStream
    {
    private TextArea output;
    private StringBuffer cache = new StringBuffer();


    public MessageConsoleWithCachedRunLaters(TextArea ta)
        {
        this.output = ta;
        }


    @Override
    public void write(int i) throws IOException
        {
        char      c = (char)i;
        final String out;

        cache.append(c);

        if (c == '\n')
            {
            // The line is copied into a final local before the buffer is replaced, so the queued
            // task appends exactly this line however much is written before it runs.
            out = cache.toString();

            Platform.runLater(new Runnable()
            {
            public void run()
                {
                output.appendText(out);
                }
            });

            cache = new StringBuffer();
            }
        }
    public void flush()
        {
        if(cache.length()>0)
        {
            final String out = cache.toString();
            Platform.runLater(new Runnable()
            {
            public void run()
                {
                output.appendText(out);
                }
            });
            cache = new StringBuffer();
        }

        }
    public void clear()
        {
        cache = new StringBuffer();

        Platform.runLater(new Runnable()
        {
        public void run()
            {
                output.clear();
            }
        });
        }
    }
