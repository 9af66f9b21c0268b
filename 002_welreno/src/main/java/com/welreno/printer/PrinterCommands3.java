/*
 * Builds byte frames for a printer, one static builder per element. Each frame starts with fixed
 * leading bytes, then coordinates and sizes as 16-bit values written low byte first, then a
 * payload. Text builders encode the string, copy it after an 11-byte header through
 * BytesJoiner.copyPayload and end it with a zero byte. Image builders turn a Bitmap into packed
 * one-bit rows and hand them to buildRasterPacket, and buildTextImageCommand and buildViewCommand
 * first render text or a View into a Bitmap. The only shared state is the mutable encoding field,
 * which the two GBK text builders read.
 */
package com.welreno.printer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.welreno.printer.codec.BytesJoiner;

import java.io.UnsupportedEncodingException;

public final class PrinterCommands3 {
    /**
     * Charset used by buildGbkTextCommand and buildStyledGbkTextCommand; it is public and
     * non-final, so reassigning it changes every later call of both, while buildLabelTextCommand
     * always encodes GBK.
     */
    public static String encoding = "GBK";

    /**
     * Returns a fixed 12-byte frame with bytes 3 to 6 zero; width and height go in low byte first,
     * so values above 65535 lose their upper bits, and rotation keeps only its low eight bits.
     */
    public static byte[] buildSetupCommand(int x, int y, int width, int height, int rotation) {
        byte[] command = new byte[12];
        command[0] = (byte) 26;
        command[1] = (byte) 91;
        command[2] = (byte) 1;
        command[3] = (byte) 0;
        command[4] = (byte) 0;
        command[5] = (byte) 0;
        command[6] = (byte) 0;
        command[7] = (byte) width;
        command[8] = (byte) (width >> 8);
        command[9] = (byte) height;
        command[10] = (byte) (height >> 8);
        command[11] = (byte) rotation;
        return command;
    }

    public static byte[] buildSelectCommand(int index) {
        // Index is sent low byte first, so 300 becomes 44 then 1, placed after the six header
        // bytes for an eight-byte frame.
        byte[] indexBytes = new byte[]{(byte) index, (byte) (index >> 8)};
        byte[] header = new byte[]{(byte) 26, (byte) 93, (byte) 0, (byte) 26, (byte) 79, (byte) 1};
        return BytesJoiner.concat(new byte[][]{header, indexBytes});
    }

    public static byte[] buildResetCommand() {
        byte[] command = new byte[]{(byte) 26, (byte) 93, (byte) 0, (byte) 26, (byte) 79, (byte) 0};
        // concat with a single part copies it into a new array, so each call returns a fresh
        // six-byte frame.
        return BytesJoiner.concat(new byte[][]{command});
    }

    /**
     * Frame is the 11-byte header, the UTF-8 text and a closing zero byte; x and y are written low
     * byte first, while type, level and size take one byte each.
     */
    public static byte[] buildUtf8TextCommand(int x, int y, int type, int level, int size, int reserved, String text) {
        byte[] bytes = null;
        try {
            bytes = text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Sizes above 9 fall back to 5; smaller or negative values pass through unchanged, so 12
        // becomes 5 but -1 is sent as 255.
        if (size > 9) {
            size = 5;
        }
        // One byte beyond header and text holds the terminator; for "AB" the array is 2 + 11 + 1 =
        // 14 bytes.
        byte[] command = new byte[((bytes.length + 11) + 1)];
        command[0] = (byte) 26;
        command[1] = (byte) 49;
        command[2] = (byte) 0;
        command[3] = (byte) type;
        command[4] = (byte) level;
        command[5] = (byte) x;
        command[6] = (byte) (x >> 8);
        command[7] = (byte) y;
        command[8] = (byte) (y >> 8);
        command[9] = (byte) size;
        command[10] = (byte) 0;
        BytesJoiner.copyPayload(bytes, 0, command, 11, bytes.length);
        // New arrays are already zero, so this store only makes the terminator explicit.
        command[(command.length - 1)] = (byte) 0;
        return command;
    }

    /**
     * Scales the bitmap so its width is targetWidth rounded up to a multiple of 8 and its height
     * keeps the aspect ratio, also rounded up to a multiple of 8, then packs it into a raster
     * frame.
     */
    public static byte[] buildBitmapCommand(int x, int y, int targetWidth, Bitmap bitmap) {
        int width;
        int width2 = ((targetWidth + 7) / 8) << 3;
        // For targetWidth 100 the width becomes (107 / 8) << 3 = 104; a 200 x 150 bitmap then gets
        // height ((150 * 104 / 200) + 7) / 8 << 3 = 80.
        int height = ((((bitmap.getHeight() * width2) / bitmap.getWidth()) + 7) / 8) << 3;
        if (bitmap.getWidth() != width2) {
            bitmap = BitmapUtils.scale(bitmap, width2, height);
        }
        bitmap = BitmapUtils.padToByteWidth(bitmap, 8, 1, Color.WHITE);
        // Width and height are read back after padding, so the frame describes the bitmap actually
        // packed rather than the computed sizes.
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        return buildRasterPacket(x, y, width, height, BitmapUtils.toPackedBits(bitmap));
    }

    public static byte[] buildRasterBitmapCommand(int x, int y, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Round the width up to a whole number of bytes
        int byteAlignedWidth = ((width + 7) / 8) << 3;
        // Only the width is stretched to the next multiple of 8 and the height is kept, so a 30 x
        // 20 bitmap is sent as 32 x 20.
        int[] pixels = new int[byteAlignedWidth * height];
        Bitmap scaled = BitmapUtils.scale(bitmap, byteAlignedWidth, height);
        // The stride equals the aligned width, so pixels holds the rows back to back.
        scaled.getPixels(pixels, 0, byteAlignedWidth, 0, 0, byteAlignedWidth, height);
        byte[] pixelsToGray = BitmapUtils.pixelsToGray(pixels);
        boolean[] dots = new boolean[byteAlignedWidth * height];
        BitmapUtils.thresholdToBooleans(byteAlignedWidth, height, pixelsToGray, dots);
        // Gray levels become one flag per dot and are packed eight dots per byte; since the width
        // is a multiple of 8, width * height / 8 is exact.
        return buildRasterPacket(x, y, byteAlignedWidth, height, BitmapUtils.packBooleansToBytes(byteAlignedWidth, height, dots));
    }

    private static byte[] buildRasterPacket(int x, int y, int width, int height, byte[] data) {
        // Sized from width * height / 8, so data must not be longer or arraycopy throws; for 104 x
        // 80 the frame is 11 + 1040 = 1051 bytes.
        byte[] command = new byte[11 + width * height / 8];
        command[0] = (byte) 26;
        command[1] = (byte) 33;
        command[2] = (byte) 0;
        command[3] = (byte) x;
        command[4] = (byte) (x >> 8);
        command[5] = (byte) y;
        command[6] = (byte) (y >> 8);
        command[7] = (byte) width;
        command[8] = (byte) (width >> 8);
        command[9] = (byte) height;
        command[10] = (byte) (height >> 8);
        System.arraycopy(data, 0, command, 11, data.length);
        return command;
    }

    /**
     * Builds a text frame in the current encoding field; byte 9 carries bold and byte 10 a size
     * code chosen from a fixed table.
     */
    public static byte[] buildGbkTextCommand(int x, int y, int fontSize, int bold, String text) {
        byte[] command;
        byte[] bytes = null;
        try {
            bytes = text.getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        command = new byte[(bytes.length + 11) + 1];
        command[0] = (byte) 26;
        command[1] = (byte) 84;
        command[2] = (byte) 1;
        command[3] = (byte) x;
        command[4] = (byte) (x >> 8);
        command[5] = (byte) y;
        command[6] = (byte) (y >> 8);
        // Bytes 7 and 8 get fixed values; assigning them out of order does not change the result.
        command[8] = (byte) 96;
        command[7] = (byte) 0;
        // Any bold value other than 1 counts as not bold.
        if (bold == 1) {
            command[9] = (byte) 16;
        } else {
            command[9] = (byte) 0;
        }
        // Sizes 2 to 6, 12 and 11 have their own codes; every other size, 1 included, gets 17.
        if (fontSize == 2) {
            command[10] = (byte) 34;
        } else if (fontSize == 3) {
            command[10] = (byte) 51;
        } else if (fontSize == 4) {
            command[10] = (byte) 68;
        } else if (fontSize == 5) {
            command[10] = (byte) 85;
        } else if (fontSize == 6) {
            command[10] = (byte) 102;
        } else if (fontSize == 12) {
            command[10] = (byte) 18;
        } else if (fontSize == 11) {
            command[10] = (byte) 32;
        } else {
            command[10] = (byte) 17;
        }
        BytesJoiner.copyPayload(bytes, 0, command, 11, bytes.length);
        command[(command.length - 1)] = (byte) 0;
        return command;
    }

    /**
     * Same frame as buildGbkTextCommand, with underline folded into byte 9 together with bold.
     */
    public static byte[] buildStyledGbkTextCommand(int x, int y, int fontSize, int bold, int underline, String text) {
        byte[] command;
        byte[] bytes = null;
        try {
            bytes = text.getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        command = new byte[(bytes.length + 11) + 1];
        command[0] = (byte) 26;
        command[1] = (byte) 84;
        command[2] = (byte) 1;
        command[3] = (byte) x;
        command[4] = (byte) (x >> 8);
        command[5] = (byte) y;
        command[6] = (byte) (y >> 8);
        command[8] = (byte) 96;
        command[7] = (byte) 0;
        // The checks run in order and the last match wins: bold alone gives 16, underline alone 1,
        // and both together 17.
        if (bold == 1) {
            command[9] = (byte) 16;
        } else {
            command[9] = (byte) 0;
        }
        if (underline == 1) {
            command[9] = (byte) 1;
        }
        if (bold == 1 && underline == 1) {
            command[9] = (byte) 17;
        }
        // The table matches buildGbkTextCommand except that 20, not 11, selects 32; 11 here falls
        // back to 17.
        if (fontSize == 2) {
            command[10] = (byte) 34;
        } else if (fontSize == 3) {
            command[10] = (byte) 51;
        } else if (fontSize == 4) {
            command[10] = (byte) 68;
        } else if (fontSize == 5) {
            command[10] = (byte) 85;
        } else if (fontSize == 6) {
            command[10] = (byte) 102;
        } else if (fontSize == 12) {
            command[10] = (byte) 18;
        } else if (fontSize == 20) {
            command[10] = (byte) 32;
        } else {
            command[10] = (byte) 17;
        }
        BytesJoiner.copyPayload(bytes, 0, command, 11, bytes.length);
        command[(command.length - 1)] = (byte) 0;
        return command;
    }

    /**
     * Type, width, height and rotation take one byte each, so only x and y can carry values above
     * 255.
     */
    public static byte[] buildLabelTextCommand(int x, int y, int type, int width, int height, int rotation, String text) {
        byte[] command;
        byte[] bytes = null;
        try {
            // Always GBK, whatever the encoding field holds.
            bytes = text.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        command = new byte[(bytes.length + 11) + 1];
        command[0] = (byte) 26;
        command[1] = (byte) 48;
        command[2] = (byte) 0;
        command[3] = (byte) x;
        command[4] = (byte) (x >> 8);
        command[5] = (byte) y;
        command[6] = (byte) (y >> 8);
        command[7] = (byte) type;
        command[8] = (byte) width;
        command[9] = (byte) height;
        command[10] = (byte) rotation;
        BytesJoiner.copyPayload(bytes, 0, command, 11, bytes.length);
        command[(command.length - 1)] = (byte) 0;
        return command;
    }

    /**
     * Renders text into a width by height bitmap, which buildBitmapCommand then aligns and packs.
     */
    public static byte[] buildTextImageCommand(int x, int y, int width, int height, String text) {
        Bitmap bitmap = BitmapUtils.renderText(text, width, height);
        if (bitmap != null) {
            return buildBitmapCommand(x, y, width, bitmap);
        }
        // Empty array when rendering yields no bitmap, so callers can concatenate the result
        // without a null check.
        return new byte[0];
    }

    /**
     * Same path as buildTextImageCommand, but the bitmap is captured from the view.
     */
    public static byte[] buildViewCommand(int x, int y, int width, View view) {
        Bitmap bitmap = BitmapUtils.captureView(view);
        if (bitmap != null) {
            return buildBitmapCommand(x, y, width, bitmap);
        }
        return new byte[0];
    }
}
