package cn.norvotix.sounddetection.image;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A network stream whose skip goes on until it has skipped what was asked or the stream ends,
 * since a plain skip may stop at 0 before the end and the bitmap decoder then gives up.
 */
final class WrappedInputStream extends FilterInputStream {

    WrappedInputStream(InputStream inputStream) {
        super(inputStream);
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = 0L;
        while (skipped < n) {
            long step = in.skip(n - skipped);
            if (step == 0L) {
                // Reads one byte to tell a stalled stream from its end.
                if (read() < 0)
                    break;
                step = 1L;
            }
            skipped += step;
        }
        return skipped;
    }
}
