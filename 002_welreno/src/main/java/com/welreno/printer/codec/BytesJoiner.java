/*
 * Joins command sections into one array and copies text payloads into frames after their 11-byte
 * header. PrinterCommands3 uses concat for the select and reset frames and copyPayload for every
 * text frame.
 */
package com.welreno.printer.codec;

/**
 * Low-level byte assembly helpers used to build printer command frames.
 */
public final class BytesJoiner {

    /** Numeric values of the hexadecimal digits, indexed by character minus '0'. */
    private static byte[] charToByte = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 0, 0, 0, 0, 0, 0,
            0, 10, 11, 12, 13, 14, 15};

    /** The hexadecimal digit characters. */
    private static char[] persentByte = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Concatenates an arbitrary number of byte arrays into one contiguous array,
     * in the order they are supplied.
     *
     * @param parts sequential command sections
     * @return a single array containing every section's bytes in order
     */
    public static byte[] concat(byte[][] parts) {
        // The total length is summed first so the result is allocated once; an empty parts array
        // yields a zero-length array.
        int length = 0;
        for (int index = 0; index < parts.length; index++) {
            length += parts[index].length;
        }

        byte[] result = new byte[length];
        int position = 0;
        for (int index = 0; index < parts.length; index++) {
            for (int offset = 0; offset < parts[index].length; offset++) {
                result[position++] = parts[index][offset];
            }
        }
        return result;
    }

    /**
     * Copies {@code count} bytes from the start of {@code source} into
     * {@code target} starting at index 11; {@code sourceStart} and
     * {@code targetStart} are ignored.
     */
    public static void copyPayload(byte[] source, int sourceStart, byte[] target,
                                   int targetStart, int count) {
        // Target must hold at least 11 + count bytes; the text builders allocate payload length +
        // 12, which leaves the last byte for the terminator.
        for (int index = 0; index < count; index++) {
            target[index + 11] = source[index];
        }
    }
}
