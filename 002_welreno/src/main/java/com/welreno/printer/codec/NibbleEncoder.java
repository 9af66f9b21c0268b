/*
 * Turns text into a hexadecimal string: encode reverses the characters, charsToHex writes each
 * character code as hex digits, and encodeHexPairs passes every two-digit pair to
 * hexByteToSymbols, which emits the digits of its complement. The two static tables map four-bit
 * strings back to digits. For "ab" the reversed text is "ba", its hex is "6261", and complementing
 * 0x62 and 0x61 gives "9D9E".
 */
package com.welreno.printer.codec;

/**
 * Scrambles a string: the characters are reversed, written as hexadecimal,
 * and every two-digit byte is replaced by the hexadecimal digits of its
 * bitwise complement.
 */
public final class NibbleEncoder {

    /** Output symbols; only the first sixteen are reachable. */
    private static String[] symbolTable = {
            "0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
            "A", "B", "C", "D", "E", "F", "S", "M", "Y"
    };

    /** Four-bit sequences corresponding positionally to {@link #symbolTable}. */
    private static String[] nibbleBits = {
            "0000", "0001", "0010", "0011", "0100", "0101", "0110", "0111",
            "1000", "1001", "1010", "1011", "1100", "1101", "1110", "1111"
    };

    /**
     * Reverses the input, converts it to hexadecimal and complements each byte.
     *
     * @param value text to encode
     * @return the encoded hexadecimal string
     */
    public static String encode(String value) {
        // Works per char, so a surrogate pair ends up reversed as low half then high half.
        String[] characters = new String[value.length()];
        for (int index = 0; index < value.length(); index++) {
            characters[index] = value.substring(index, index + 1);
        }

        String[] reversed = new String[characters.length];
        for (int index = 0; index < characters.length; index++) {
            reversed[index] = characters[characters.length - 1 - index];
        }

        StringBuilder builder = new StringBuilder();
        for (int index = 0; index < reversed.length; index++) {
            builder.append(reversed[index]);
        }

        return encodeHexPairs(charsToHex(builder.toString()));
    }

    /** Converts a hexadecimal string into complemented symbols, two digits at a time. */
    private static String encodeHexPairs(String hex) {
        String out = "";
        // Integer division drops a trailing odd digit, so "626" yields only "9D".
        String[] pairs = new String[hex.length() / 2];
        for (int index = 0; index < hex.length() / 2; index++) {
            pairs[index] = hex.substring(index << 1, (index << 1) + 2);
            out += hexByteToSymbols(pairs[index]);
        }
        return out;
    }

    /** Converts a character sequence to its hexadecimal representation. */
    private static String charsToHex(String text) {
        // Empty text gives empty hex, so encode("") returns "".
        if (text.equals("")) {
            return "";
        }
        String result = "";
        for (int index = 0; index < text.length(); index++) {
            // Digits are not zero-padded, so pairing assumes every character code lies from 0x10
            // to 0xFF; a tab gives one digit and a CJK character four, which shifts all later
            // pairs.
            String digits = Integer.toHexString(text.charAt(index));
            result = result + digits;
        }
        return result;
    }

    /** Returns the two hexadecimal symbols of the bitwise complement of a hexadecimal byte. */
    private static String hexByteToSymbols(String value) {
        String out = "";
        int number = Integer.parseInt(value, 16);
        // toBinaryString drops leading zeros: 0x0F gives "1111", four padding ones plus the four
        // inverted digits make "11110000", and "0F" becomes "F0".
        String bits = Integer.toBinaryString(number);
        String[] digits = bits.split("");

        // Missing leading zeros become ones after complementing
        String padded = "";
        for (int index = 0; index < 8 - bits.length(); index++) {
            padded += "1";
        }

        // Older runtimes return a leading empty element from split("")
        if (digits.length == bits.length()) {
            for (int index = 0; index < bits.length(); index++) {
                if (digits[index].equals("1")) {
                    padded += "0";
                } else {
                    padded += "1";
                }
            }
        } else {
            for (int index = 1; index < digits.length; index++) {
                if (digits[index].equals("1")) {
                    padded += "0";
                } else {
                    padded += "1";
                }
            }
        }

        // The first lookup assigns the high symbol and the second appends the low one, giving
        // exactly two characters per byte.
        for (int index = 0; index < nibbleBits.length; index++) {
            if (nibbleBits[index].equals(padded.substring(0, 4))) {
                out = symbolTable[index];
            }
        }
        for (int index = 0; index < nibbleBits.length; index++) {
            if (nibbleBits[index].equals(padded.substring(4, 8))) {
                out += symbolTable[index];
            }
        }
        return out;
    }
}
