package com.valnotix.adr.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Lets BitmapFactory skip as far as it asks: a plain stream may skip fewer bytes than asked
 * before its end, and the decoder then reads from the wrong place.
 */
public class PatchInputStream extends FilterInputStream {

    public PatchInputStream(InputStream in) {
        super(in);
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = 0L;
        while (skipped < n) {
            long step = in.skip(n - skipped);
            if (step == 0L) {
                // skip may return 0 before the end; a read tells the end apart
                if (in.read() < 0) {
                    break;
                }
                step = 1L;
            }
            skipped += step;
        }
        return skipped;
    }
}
