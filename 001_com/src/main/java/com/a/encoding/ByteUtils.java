/*
 * Byte-array helpers: concat joins several arrays in order into one new array, and copy writes a
 * run of bytes into another array.
 */
package com.a.encoding;

public final class ByteUtils {

	static final char HEX_CHAR_TABLE[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E',
			'F' };

	static final byte HEX_CHAR_INV_TABLE[] = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 0, 0, 0, 0, 0, 0, 0, 10, 11, 12, 13, 14,
			15 };

	/**
	 * The lengths are summed first so the result is sized exactly. An empty outer array gives a
	 * zero-length result, and a null inner array throws NullPointerException.
	 */
	public static byte[] concat(byte[] arrays[]) {
		int length = 0;
		for (int i = 0; i < arrays.length; i++) {
			length += arrays[i].length;
		}
		byte[] result = new byte[length];
		int k = 0;
		for (int j = 0; j < arrays.length; j++) {
			for (int n = 0; n < arrays[j].length; n++) {
				result[k++] = arrays[j][n];
			}
		}

		return result;
	}

	// Copies length bytes from src at srcPos into dest at destPos
	public static void copy(byte[] src, int srcPos, byte[] dest, int destPos, int length) {
		for (int l = 0; l < length; l++) {
			dest[destPos + l] = src[srcPos + l];
		}
	}
}
