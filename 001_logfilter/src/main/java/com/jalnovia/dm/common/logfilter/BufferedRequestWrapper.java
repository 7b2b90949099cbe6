/*
 * Buffers an HTTP request body in memory so it can be read more than once. The constructor drains
 * the wrapped request's stream up to a given length, and each later getInputStream() or
 * getReader() call starts a fresh reader over that same byte array.
 */
package com.jalnovia.dm.common.logfilter;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Reads the request body once and serves the whole buffer anew on each
 * getInputStream() and getReader(), so the filter and the servlet behind it both read all of it.
 */
public class BufferedRequestWrapper extends HttpServletRequestWrapper
{
    /**
     * Holds exactly the bytes read: the requested length, or fewer if the stream ended early.
     */
    private byte buffer[];

    public BufferedRequestWrapper(HttpServletRequest httpservletrequest, int length)
            throws IOException
    {
        super(httpservletrequest);
        buffer = new byte[length];
        InputStream inputstream = httpservletrequest.getInputStream();
        int offset = 0;
        // A read may return fewer bytes than asked, so the loop repeats until length bytes are in
        // or read reports end with -1; for length 10 and reads of 6 then 4, offset goes 0, 6, 10.
        while(offset < length)
        {
            int count = inputstream.read(buffer, offset, length - offset);
            if(count < 0)
                break;
            offset += count;
        }
        // On a short body, say 7 of 10 bytes, the array is cut to 7 so no trailing zero bytes are
        // served.
        if(offset < length)
        {
            byte content[] = new byte[offset];
            System.arraycopy(buffer, 0, content, 0, offset);
            buffer = content;
        }
    }

    public ServletInputStream getInputStream()
    {
        // A new stream on each call means every caller starts at byte 0; callers share the array
        // but not a read position.
        final ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(buffer);
        return new ServletInputStream() {

            public int read()
            {
                return bytearrayinputstream.read();
            }

            public int read(byte b[], int off, int len)
            {
                return bytearrayinputstream.read(b, off, len);
            }

            public boolean isFinished()
            {
                // Finished once every buffered byte has been consumed; an empty body counts as
                // finished from the start.
                return bytearrayinputstream.available() == 0;
            }

            public boolean isReady()
            {
                return true;
            }

            public void setReadListener(ReadListener readlistener)
            {
                throw new IllegalStateException("the body is already read");
            }
        };
    }

    public BufferedReader getReader()
            throws IOException
    {
        String encoding = getCharacterEncoding();
        // With no declared charset the bytes are decoded as ISO-8859-1, the servlet default, so
        // each byte becomes one char.
        if(encoding == null)
            encoding = "ISO-8859-1";
        return new BufferedReader(new InputStreamReader(getInputStream(), encoding));
    }
}
