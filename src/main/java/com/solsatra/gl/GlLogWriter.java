/*
 * Adapts a character Writer to the Android verbose log. Characters build up in a buffer until a
 * newline, flush or close arrives, and each non-empty buffered line becomes one log entry under a
 * fixed tag.
 */
package com.solsatra.gl;

import android.util.Log;

import java.io.Writer;

final class GlLogWriter extends Writer
{
    private StringBuilder buffer;

    /**
     * Constructor.
     */
    GlLogWriter()
    {
        super();
        buffer = new StringBuilder();
    }

    @Override
    public final void close()
    {
        flushLine();
    }

    @Override
    public final void flush()
    {
        flushLine();
    }

    /**
     * Flush the current buffer.
     */
    private void flushLine()
    {
        // Empty buffers are skipped, so consecutive newlines or a flush right after a newline log
        // nothing.
        if (buffer.length() > 0)
        {
            Log.v("GLSurfaceViewICS", buffer.toString());
            buffer.delete(0, buffer.length());
        }
    }

    @Override
    public final void write(final char[] buf, final int offset, final int count)
    {
        for (int i = 0; i < count; i++)
        {
            char chr = buf[offset + i];
            if (chr == '\n')
            {
                flushLine();
            }
            else
            {
                // The newline itself is never stored, and a trailing partial line stays buffered
                // until the next newline, flush or close.
                buffer.append(chr);
            }
        }
    }
}
