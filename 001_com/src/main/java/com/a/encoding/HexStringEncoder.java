/*
 * Turns a string into a symbol string in four steps. The characters are reversed, each is written
 * as unpadded lowercase hex, and the hex is cut into two-digit pairs. Each pair then becomes two
 * symbols: its bits are complemented and each 4-bit half is looked up in nibbles to pick the
 * symbol at the same index.
 */
package com.a.encoding;

public final class HexStringEncoder {

	private static String symbols[] = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F",
			"S", "M", "Y" }; // 符号

	private static String nibbles[] = { "0000", "0001", "0010", "0011", "0100", "0101", "0110", "0111", "1000", "1001",
			"1010", "1011", "1100", "1101", "1110", "1111" }; // 半字节

	/**
	 * Hex Encoder
	 * 
	 * @param key
	 *            关键的
	 * @return hex
	 */
	public static String encode(String key) {
		// The string is split into one-character strings and then reversed. For example, "ab"
		// becomes "ba", whose hex "6261" is then handled as the pairs "62" and "61".
		String chars[] = new String[key.length()];
		for (int i = 0; i < key.length(); i++)
			chars[i] = key.substring(i, i + 1);

		String reverse[] = new String[chars.length];
		for (int j = 0; j < chars.length; j++)
			reverse[j] = chars[chars.length - 1 - j];

		String output = "";
		for (int n = 0; n < reverse.length; n++)
			output += reverse[n];

		return encodeHexPairs(toHex(output));
	}

	private static String encodeHexPairs(String hex) {
		String output = "";
		// Integer division drops an odd final hex digit, so only whole pairs are encoded.
		String binary[] = new String[hex.length() / 2];
		for (int n = 0; n < hex.length() / 2; n++) {
			binary[n] = hex.substring(n << 1, (n << 1) + 2);
			output += encodeByte(binary[n]);
		}
		return output;
	}

	private static String toHex(String s) {
		if (s.equals(""))
			return "";

		String output = "";
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			// toHexString writes no leading zeros, so the number of digits per character varies
			// from one to four.
			output += Integer.toHexString(ch);
		}

		return output;
	}

	private static String encodeByte(String hex) {
		String binary = Integer.toBinaryString(Integer.parseInt(hex, 16));

		String[] char_binary = binary.split("");

		String output = "";
		// Missing leading bits are filled with 1s. This matches the complement of the zeros that
		// the loop below would otherwise have written.
		for (int o = 0; o < 8 - binary.length(); o++) {
			output += "1";
		}

		// Skips the leading empty element that older runtimes return from split("").
		for (int i = char_binary.length - binary.length(); i < char_binary.length; i++) {
			if (char_binary[i].equals("1")) {
				output += "0";
			} else {
				output += "1";
			}
		}

		String MSB = "";
		String LSB = "";

		// Each 4-character half of output is matched against nibbles, and the symbol at that index
		// is taken. If no entry matches, that half stays empty.
		for (int j = 0; j < nibbles.length; j++) {
			if (nibbles[j].equals(output.substring(0, 4)))
				MSB = symbols[j];
		}

		for (int k = 0; k < nibbles.length; k++) {
			if (nibbles[k].equals(output.substring(4, 8)))
				LSB = symbols[k];
		}

		return MSB + LSB;
	}
}
