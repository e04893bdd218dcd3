/*
 * Reads several streams one after another as if they were one, moving to the next stream whenever
 * the current one returns -1 and reporting -1 only after the last. close closes every stream, read
 * or not.
 */
package com.renrilor.binder.android.importing;

import java.io.IOException;
import java.io.InputStream;

public class MultiInputStream extends InputStream {

    private final InputStream[] streams;
    private int streamIndex = 0;

    public MultiInputStream(InputStream... streams) {
        this.streams = streams;
    }

    @Override
    public int read() throws IOException {
        if(streamIndex >= streams.length) return -1;
        int ret = streams[streamIndex].read();
        if(ret == -1) {
            streamIndex++;
            return read();
        } else {
            return ret;
        }
    }

    /**
     * This loops until count bytes are filled or all streams end; with a 3-byte stream then a
     * 5-byte stream and count 6, it takes 3, moves on, takes 3 more and returns 6.
     */
    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        if(streamIndex >= streams.length) return -1;
        int pos = 0;
        while(pos < count) {
            int bytesRead = streams[streamIndex].read(buffer, offset+pos, count-pos);
            if(bytesRead == -1) {
                streamIndex++;
                if(streamIndex == streams.length) return pos == 0 ? -1 : pos;
            } else {
                pos += bytesRead;
            }
        }
        return pos;
    }

    @Override
    public void close() throws IOException {
        super.close();
        for(InputStream stream : streams) {
            stream.close();
        }
    }
}
