package com.welreno.printer;

import com.welreno.dp_nusblist.core.Initializer;

public class ByteDecoder {
    /**
     * Formats the first count bytes as uppercase two-digit hex joined by spaces, so {10, -1} gives
     * "0A FF". offset is not read.
     */
    public static String decode(byte[] data, int offset, int count) {
        StringBuffer sb = new StringBuffer(data.length << 1);
        for (int i = 0; i < count; i++) {
            if ((data[i] & 0xff) < 16) {
                sb.append("0");
            }
            sb.append(Long.toString(data[i] & 0xff, 16));
            if (i < count - 1) {
                sb.append(" ");
            }
        }
        return sb.toString().toUpperCase();
    }

    public ByteDecoder() {
        // Created only for the side effects of its constructor.
        new Initializer();
    }
}
