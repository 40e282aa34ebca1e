package com.alrivel.lib.storage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

    /**
     * Copies in 1024-byte chunks until end of stream; a read or write error is thrown to the
     * caller, and neither stream is closed.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] b = new byte[1024];
        int length;
        while ((length = in.read(b, 0, b.length)) != -1) {
            out.write(b, 0, length);
        }
    }

}
