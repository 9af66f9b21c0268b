/*
 * Builds ESC/POS byte sequences for a receipt printer: styled text lines, print parameters,
 * barcodes, QR codes, raster images and lines of fields at absolute positions. Each builder makes
 * small command arrays and joins them with ByteUtils.concat, so the order inside each concat call
 * is the order the printer receives them. Text is encoded with the shared static charset, while QR
 * payloads use UTF-8. The image builders scale and grayscale a Bitmap, reduce it to one byte per
 * dot through BitmapUtils, and hand that mask to packRasterRows. buildQrCode writes its parameters
 * into static arrays of PrinterCommands2 before joining them, so those arrays hold the values of
 * the last request.
 */
package com.printer.command;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.a.encoding.ByteUtils;
import com.welreno.printer.BitmapUtils;
import com.welreno.printer.PrinterCommands2;

import java.io.UnsupportedEncodingException;

public final class EscPosCommands {

    /**
     * Public and mutable, so changing it alters the encoding of all later text, field and padded
     * field output. The barcode and QR builders don't use it.
     */
    public static String charset = "GBK";
    /**
     * ESC @, placed at the start of each field block so every field line begins from the printer's
     * default state.
     */
    private static byte[] initPrinter = {27, 64};
    /**
     * ESC $, the absolute horizontal position command; each use is followed by the two bytes from
     * toShortBytes.
     */
    private static byte[] absolutePosition = {27, 36};
    private static byte[] lineEnd = {13, 10};

    /**
     * Emits line spacing, character size, alignment, the encoded text and CR LF, in that order.
     * align 3 is right, 2 is centre and anything else is left; size 2, 3 and 4 pick the three
     * enlarged modes and any other value gives normal size.
     */
    public static byte[] buildFormattedText(String text, int align, int size, int spacing) {
        byte[] bytes = null;
        byte[] newLine = new byte[]{13, 10};
        byte[] normalSize = new byte[]{29, 33, 0};
        byte[] largeSize = new byte[]{29, 33, 17};
        byte[] mediumSize = new byte[]{29, 33, 16};
        byte[] smallSize = new byte[]{29, 33, 1};
        byte[] leftAlign = new byte[]{27, 97, 0};
        byte[] centerAlign = new byte[]{27, 97, 1};
        byte[] rightAlign = new byte[]{27, 97, 2};
        byte[] spacingCommand;
        // Only the six listed spacings are mapped, each multiplied by 1.6 into the ESC 3 dot
        // count, so 30 gives 48; any other value gives 0. Every variant begins with ESC @, which
        // resets earlier formatting before the new spacing is set.
        if (spacing == 10) {
            spacingCommand = new byte[]{27, 64, 27, 51, 16};
        } else if (spacing == 20) {
            spacingCommand = new byte[]{27, 64, 27, 51, 32};
        } else if (spacing == 30) {
            spacingCommand = new byte[]{27, 64, 27, 51, 48};
        } else if (spacing == 40) {
            spacingCommand = new byte[]{27, 64, 27, 51, 64};
        } else if (spacing == 50) {
            spacingCommand = new byte[]{27, 64, 27, 51, 80};
        } else if (spacing == 60) {
            spacingCommand = new byte[]{27, 64, 27, 51, 96};
        } else {
            spacingCommand = new byte[]{27, 64, 27, 51, 0};
        }

        // In GS ! the high nibble scales width and the low nibble scales height: 17 doubles both,
        // 16 doubles width only, and 1 doubles height only.
        byte[] sizeCommand;
        if (size == 2) {
            sizeCommand = largeSize;
        } else {
            if (size == 3) {
                sizeCommand = mediumSize;
            } else {
                if (size == 4) {
                    sizeCommand = smallSize;
                } else {
                    sizeCommand = normalSize;
                }
            }
        }

        byte[] alignCommand;
        if (align == 3) {
            alignCommand = rightAlign;
        } else {
            if (align == 2) {
                alignCommand = centerAlign;
            } else {
                alignCommand = leftAlign;
            }
        }

        try {
            bytes = text.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return ByteUtils.concat(new byte[][]{spacingCommand, sizeCommand, alignCommand, bytes, newLine});
    }

    /**
     * Same sequence as buildFormattedText, plus underline (ESC - 1) and reverse (GS B 1), each
     * switched on only when its flag equals exactly 1.
     */
    public static byte[] buildStyledText(String text, int align, int size, int spacing, int underline, int reverse) {
        byte[] bytes = null;
        byte[] newLine = new byte[]{13, 10};
        byte[] normalSize = new byte[]{29, 33, 0};
        byte[] largeSize = new byte[]{29, 33, 17};
        byte[] mediumSize = new byte[]{29, 33, 16};
        byte[] smallSize = new byte[]{29, 33, 1};
        byte[] leftAlign = new byte[]{27, 97, 0};
        byte[] centerAlign = new byte[]{27, 97, 1};
        byte[] rightAlign = new byte[]{27, 97, 2};
        byte[] underlineCommand = new byte[]{27, 45, 1};
        byte[] reverseCommand = new byte[]{29, 66, 1};
        byte[] spacingCommand;
        if (spacing == 10) {
            spacingCommand = new byte[]{27, 64, 27, 51, 16};
        } else if (spacing == 20) {
            spacingCommand = new byte[]{27, 64, 27, 51, 32};
        } else if (spacing == 30) {
            spacingCommand = new byte[]{27, 64, 27, 51, 48};
        } else if (spacing == 40) {
            spacingCommand = new byte[]{27, 64, 27, 51, 64};
        } else if (spacing == 50) {
            spacingCommand = new byte[]{27, 64, 27, 51, 80};
        } else if (spacing == 60) {
            spacingCommand = new byte[]{27, 64, 27, 51, 96};
        } else {
            spacingCommand = new byte[]{27, 64, 27, 51, 0};
        }

        byte[] sizeCommand;
        if (size == 2) {
            sizeCommand = largeSize;
        } else {
            if (size == 3) {
                sizeCommand = mediumSize;
            } else {
                if (size == 4) {
                    sizeCommand = smallSize;
                } else {
                    sizeCommand = normalSize;
                }
            }
        }

        byte[] alignCommand;
        if (align == 3) {
            alignCommand = rightAlign;
        } else {
            if (align == 2) {
                alignCommand = centerAlign;
            } else {
                alignCommand = leftAlign;
            }
        }

        try {
            bytes = text.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Appended after the spacing command rather than before it, because the ESC @ inside that
        // command would otherwise turn them off again.
        if (underline == 1) {
            spacingCommand = ByteUtils.concat(new byte[][]{spacingCommand, underlineCommand});
        }
        if (reverse == 1) {
            spacingCommand = ByteUtils.concat(new byte[][]{spacingCommand, reverseCommand});
        }
        return ByteUtils.concat(new byte[][]{spacingCommand, sizeCommand, alignCommand, bytes, newLine});
    }

    /**
     * Density is clamped to 1..100 and becomes the third byte of its command; both dot counts
     * follow as two little-endian bytes each. For example density 150, dots 384 and spacing 30
     * give 27 39 100, then 0x80 0x01, then 30 0.
     */
    public static byte[] buildPrintParams(int density, int dotsPerLine, int lineSpacing) {
        if (density <= 0) {
            density = 1;
        } else if (density > 100) {
            density = 100;
        }
        byte[] densityCommand = new byte[]{27, 39, 1};
        densityCommand[2] = (byte) density;
        byte[] dotsBytes = toShortBytes(dotsPerLine);
        byte[] spacingBytes = toShortBytes(lineSpacing);
        return ByteUtils.concat(new byte[][]{densityCommand, dotsBytes, spacingBytes});
    }

    public static byte[] buildLineFeed() {
        return new byte[]{10};
    }

    /**
     * Sends reset plus alignment, HRI text position (1..3, otherwise 0), GS h height, GS w width,
     * then GS k with type byte 65..72 for types 1..8 and 73 for anything else, a length byte and
     * the data. Height and width are cast to single bytes, so only their low 8 bits are kept.
     */
    public static byte[] buildBarcode(String data, int width, int height, int barcodeType, int textPosition, int alignment) {
        byte[] alignCommand;
        byte[] leftAlignCommand = new byte[]{27, 64, 27, 97, 0};
        byte[] centerAlignCommand = new byte[]{27, 64, 27, 97, 1};
        byte[] rightAlignCommand = new byte[]{27, 64, 27, 97, 2};

        if (alignment == 3) {
            alignCommand = rightAlignCommand;
        } else if (alignment == 2) {
            alignCommand = centerAlignCommand;
        } else {
            alignCommand = leftAlignCommand;
        }

        byte[] heightCommand = new byte[]{29, 104};
        byte[] widthCommand = new byte[]{29, 119};

        byte[] textPositionCommand;
        if (textPosition == 1) {
            textPositionCommand = new byte[]{29, 72, 1};
        } else if (textPosition == 2) {
            textPositionCommand = new byte[]{29, 72, 2};
        } else if (textPosition == 3) {
            textPositionCommand = new byte[]{29, 72, 3};
        } else {
            textPositionCommand = new byte[]{29, 72, 0};
        }

        // Encoded with the platform default charset, not the shared charset field. The length byte
        // keeps only the low 8 bits, so a payload of 256 bytes or more is not described correctly.
        byte[] barcodeData = data.getBytes();
        byte[] barcodeLengthCommand = new byte[]{(byte) barcodeData.length};

        byte[] barcodeTypeCommand;
        if (barcodeType == 1) {
            barcodeTypeCommand = new byte[]{29, 107, 65};
        } else if (barcodeType == 2) {
            barcodeTypeCommand = new byte[]{29, 107, 66};
        } else if (barcodeType == 3) {
            barcodeTypeCommand = new byte[]{29, 107, 67};
        } else if (barcodeType == 4) {
            barcodeTypeCommand = new byte[]{29, 107, 68};
        } else if (barcodeType == 5) {
            barcodeTypeCommand = new byte[]{29, 107, 69};
        } else if (barcodeType == 6) {
            barcodeTypeCommand = new byte[]{29, 107, 70};
        } else if (barcodeType == 7) {
            barcodeTypeCommand = new byte[]{29, 107, 71};
        } else if (barcodeType == 8) {
            barcodeTypeCommand = new byte[]{29, 107, 72};
        } else {
            barcodeTypeCommand = new byte[]{29, 107, 73};
        }

        byte[] heightBytes = new byte[]{(byte) height};
        byte[] widthBytes = new byte[]{(byte) width};
        return ByteUtils.concat(new byte[][]{alignCommand, textPositionCommand, heightCommand, heightBytes, widthCommand, widthBytes, barcodeTypeCommand, barcodeLengthCommand, barcodeData});
    }

    /**
     * Little-endian low 16 bits of value: 384 becomes 0x80 0x01, and higher bits are dropped, so
     * 65536 becomes 0 0.
     */
    public static byte[] toShortBytes(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8)};
    }

    /**
     * Resets the printer, then appends the sequence from buildQrCodeData, which is null when any
     * parameter is out of range.
     */
    public static byte[] buildQrCode(String message, int dotSize, int version, int errorCorrectionLevel) {
        byte[] initCommand = {0x1B, 0x40};
        byte[] qrCodeData = buildQrCodeData(message, dotSize, version, errorCorrectionLevel);
        return ByteUtils.concat(new byte[][]{initCommand, qrCodeData});
    }

    /**
     * Uses GS ( k to set module size to ver (2 and 4..8 as given, anything else 3), set a fixed
     * error correction level, and store the UTF-8 data. Then it sends alignment and two more GS (
     * k functions, the last of which prints the symbol.
     */
    public static byte[] buildQrCodeAligned(String data, int ver, int alignment) {
        byte[] alignCommand;
        byte[] leftAlign = {0x1B, 0x61, 0x00};
        byte[] centerAlign = {0x1B, 0x61, 0x01};
        byte[] rightAlign = {0x1B, 0x61, 0x02};

        if (alignment == 3) {
            alignCommand = rightAlign;
        } else if (alignment == 2) {
            alignCommand = centerAlign;
        } else {
            alignCommand = leftAlign;
        }

        byte[] paginationCommand = {0x1B, 0x40};
        byte[] sizeCommand;
        if (ver == 2) {
            sizeCommand = new byte[]{0x1D, 0x28, 0x6B, 3, 0x00, 49, 67, 2};
        } else if (ver == 4) {
            sizeCommand = new byte[]{0x1D, 0x28, 0x6B, 3, 0x00, 49, 67, 4};
        } else if (ver == 5) {
            sizeCommand = new byte[]{0x1D, 0x28, 0x6B, 3, 0x00, 49, 67, 5};
        } else if (ver == 6) {
            sizeCommand = new byte[]{0x1D, 0x28, 0x6B, 3, 0x00, 49, 67, 6};
        } else if (ver == 7) {
            sizeCommand = new byte[]{0x1D, 0x28, 0x6B, 3, 0x00, 49, 67, 7};
        } else if (ver == 8) {
            sizeCommand = new byte[]{0x1D, 0x28, 0x6B, 3, 0x00, 49, 67, 8};
        } else {
            sizeCommand = new byte[]{0x1D, 0x28, 0x6B, 3, 0x00, 49, 67, 3};
        }

        byte[] dataBytes = null;
        try {
            dataBytes = data.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        byte[] errorLevelCommand = {0x1D, 0x28, 0x6B, 3, 0x00, 49, 69, 48};
        // The store command's length pL pH is the byte count plus 3, low byte first.
        byte[] dataLengthCommand = {0x1D, 0x28, 0x6B, (byte) (dataBytes.length + 3)};
        // Holds pH of the store command followed by its cn fn m bytes, so it must sit directly
        // after dataLengthCommand and before the data. For 300 data bytes the length 303 splits
        // into pL 47 and pH 1.
        byte[] printCommand = {(byte) ((dataBytes.length + 3) >> 8), 49, 80, 48};
        byte[] checkSumCommand = {0x1D, 0x28, 0x6B, 3, 0x00, 49, 82, 48};
        byte[] flushCommand = {0x1D, 0x28, 0x6B, 3, 0x00, 49, 81, 48};
        return ByteUtils.concat(new byte[][]{paginationCommand, sizeCommand, errorLevelCommand, dataLengthCommand, printCommand, dataBytes, alignCommand, checkSumCommand, flushCommand});
    }

    /**
     * Returns null if dotSize is outside 2..6, errorCorrectionLevel is outside 1..4, version is
     * outside 0..16, or UTF-8 encoding fails. The range flags are combined with bitwise OR, so
     * every check is evaluated.
     */
    private static byte[] buildQrCodeData(String message, int dotSize, int version, int errorCorrectionLevel) {
        int invalid = (dotSize < 2 ? 1 : 0) | (dotSize > 6 ? 1 : 0) | (errorCorrectionLevel <= 0 ? 1 : 0) | (errorCorrectionLevel > 4 ? 1 : 0);

        if (invalid != 0) {
            return null;
        }

        if (version < 0 || version > 0x10) {
            return null;
        }

        byte[] messageBytes;
        try {
            messageBytes = message.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        // These writes go into static arrays reached through PrinterCommands2, and the same arrays
        // are joined below, so the output carries this call's values. The message length goes in
        // as low byte, then high byte.
        PrinterCommands2.barcodeWidthCommand[2] = (byte) dotSize;
        PrinterCommands2.barcodeCommand[3] = (byte) version;
        PrinterCommands2.barcodeCommand[4] = (byte) errorCorrectionLevel;
        PrinterCommands2.barcodeCommand[5] = (byte) messageBytes.length;
        PrinterCommands2.barcodeCommand[6] = (byte) (messageBytes.length >> 8 & 0xFF);

        return ByteUtils.concat(new byte[][]{PrinterCommands2.barcodeWidthCommand, PrinterCommands2.barcodeCommand, messageBytes});
    }

    /**
     * Rounds the target width up to whole bytes and scales the image keeping its aspect ratio. It
     * then converts to grayscale, thresholds each dot by the average and packs the rows with mode
     * 0, after an alignment command.
     */
    public static byte[] buildBitmapImage(Bitmap image, int widthPixels, int mode, int alignment) {
        byte[] alignCommand;
        byte[] leftAlign = {27, 97, 0};
        byte[] centerAlign = {27, 97, 1};
        byte[] rightAlign = {27, 97, 2};

        if (alignment == 3) {
            alignCommand = rightAlign;
        } else if (alignment == 2) {
            alignCommand = centerAlign;
        } else {
            alignCommand = leftAlign;
        }

        // Width and height are rounded up to whole bytes of 8 dots
        int widthBytes = (widthPixels + 7) / 8;
        int width = 8 * widthBytes;
        // Integer division truncates. A 200x100 image at widthPixels 380 gives width 384, height
        // 192 and heightBytes 24, so it is scaled to 384x192.
        int height = image.getHeight() * width / image.getWidth();
        int heightBytes = (height + 7) / 8;
        Bitmap rasterImage = BitmapUtils.toGrayscale(BitmapUtils.scale(image, width, 8 * heightBytes));
        int[] pixels = new int[rasterImage.getWidth() * rasterImage.getHeight()];
        byte[] mask = new byte[rasterImage.getWidth() * rasterImage.getHeight()];
        rasterImage.getPixels(pixels, 0, rasterImage.getWidth(), 0, 0, rasterImage.getWidth(), rasterImage.getHeight());
        BitmapUtils.thresholdByAverage(pixels, rasterImage.getWidth(), rasterImage.getHeight(), mask);
        byte[] normalImage = packRasterRows(mask, width, 0);
        return ByteUtils.concat(new byte[][]{alignCommand, normalImage});
    }

    /**
     * Like buildBitmapImage, but uses ordered dithering, passes mode through to the raster header,
     * and skips scaling when the image already has the rounded width.
     */
    public static byte[] buildDitheredBitmap(Bitmap image, int widthPixels, int mode, int alignment) {
        byte[] alignCommand;
        byte[] leftAlign = {27, 97, 0};
        byte[] centerAlign = {27, 97, 1};
        byte[] rightAlign = {27, 97, 2};

        if (alignment == 3) {
            alignCommand = rightAlign;
        } else if (alignment == 2) {
            alignCommand = centerAlign;
        } else {
            alignCommand = leftAlign;
        }

        int widthBytes = (widthPixels + 7) / 8;
        int width = 8 * widthBytes;
        int height = image.getHeight() * width / image.getWidth();
        int heightBytes = (height + 7) / 8;
        Bitmap rasterImage;
        // Without scaling the height stays as it is, even if it is not a multiple of 8.
        // packRasterRows accepts that because it emits one header per dot row.
        if (image.getWidth() != width) {
            rasterImage = BitmapUtils.scale(image, width, 8 * heightBytes);
        } else {
            rasterImage = image;
        }

        rasterImage = BitmapUtils.toGrayscale(rasterImage);
        int[] pixels = new int[rasterImage.getWidth() * rasterImage.getHeight()];
        byte[] mask = new byte[rasterImage.getWidth() * rasterImage.getHeight()];
        rasterImage.getPixels(pixels, 0, rasterImage.getWidth(), 0, 0, rasterImage.getWidth(), rasterImage.getHeight());
        BitmapUtils.orderedDither(pixels, rasterImage.getWidth(), rasterImage.getHeight(), mask);
        byte[] normalImage = packRasterRows(mask, width, mode);
        return ByteUtils.concat(new byte[][]{alignCommand, normalImage});
    }

    /**
     * Dithers like buildDitheredBitmap but returns the packed rows without any alignment command,
     * always with raster mode 0.
     */
    public static byte[] buildInvertedBitmap(Bitmap image, int widthPixels, int mode) {
        int widthBytes = (widthPixels + 7) / 8;
        int width = 8 * widthBytes;
        int height = image.getHeight() * width / image.getWidth();
        int heightBytes = (height + 7) / 8;
        Bitmap rasterImage;
        if (image.getWidth() != width) {
            rasterImage = BitmapUtils.scale(image, width, 8 * heightBytes);
        } else {
            rasterImage = image;
        }

        rasterImage = BitmapUtils.toGrayscale(rasterImage);
        int[] pixels = new int[rasterImage.getWidth() * rasterImage.getHeight()];
        byte[] mask = new byte[rasterImage.getWidth() * rasterImage.getHeight()];
        rasterImage.getPixels(pixels, 0, rasterImage.getWidth(), 0, 0, rasterImage.getWidth(), rasterImage.getHeight());
        BitmapUtils.orderedDither(pixels, rasterImage.getWidth(), rasterImage.getHeight(), mask);

        // Paint the dithered result back onto the working bitmap
        int rowCount = rasterImage.getHeight();
        int columnCount = rasterImage.getWidth();
        int index = 0;
        // The mask is row-major, so a single running index walks it in the same x-within-y order
        // as the pixels.
        for (int y = 0; y < rowCount; ++y) {
            for (int x = 0; x < columnCount; ++x) {
                if (mask[index] == 0) {
                    rasterImage.setPixel(x, y, Color.WHITE);
                } else {
                    rasterImage.setPixel(x, y, Color.BLACK);
                }
                ++index;
            }
        }

        return packRasterRows(mask, width, 0);
    }

    // Packs one dot per byte into GS v 0 raster rows, each with its own 8-byte header
    private static byte[] packRasterRows(byte[] bytes, int widthPixels, int mode) {

        // Each table maps a dot value of 0 or 1 to its bit weight, with the most significant bit
        // for the leftmost dot. Every mask entry must therefore be 0 or 1, or the lookup goes out
        // of range. The eighth dot is added directly with weight 1.
        int[] xmask = new int[]{0, 128};
        int[] mask2 = new int[]{0, 64};
        int[] mask3 = new int[]{0, 32};
        int[] mask4 = new int[]{0, 16};
        int[] mask5 = new int[]{0, 8};
        int[] mask6 = new int[]{0, 4};
        int[] mask7 = new int[]{0, 2};
        // widthPixels must be a multiple of 8 and the mask length a multiple of widthPixels; the
        // callers ensure the first by rounding. A 384-dot row gives 48 data bytes plus an 8-byte
        // header, 56 bytes per row.
        int rowCount = bytes.length / widthPixels;
        int bytesPerRow = widthPixels / 8;
        byte[] result = new byte[rowCount * (bytesPerRow + 8)];
        int i = 0;
        int row = 0;

        for (int pos = 0; row < rowCount; ++row) {
            pos = row * (bytesPerRow + 8);
            result[pos + 0] = 29;
            result[pos + 1] = 118;
            result[pos + 2] = 48;
            // The header is GS v 0, the mode limited to its low bit, the width in bytes as xL xH,
            // and a height fixed at one dot (yL 1, yH 0). Each row therefore prints as its own
            // one-dot-high image.
            result[pos + 3] = (byte) (mode & 1);
            result[pos + 4] = (byte) (bytesPerRow % 256);
            result[pos + 5] = (byte) (bytesPerRow / 256);
            result[pos + 6] = 1;
            result[pos + 7] = 0;
            for (int x = 0; x < bytesPerRow; ++x) {
                // Reads eight consecutive mask bytes for each output byte. i is never reset
                // between rows because the rows are contiguous in the mask.
                result[pos + 8 + x] = (byte) (xmask[bytes[i]] + mask2[bytes[i + 1]] + mask3[bytes[i + 2]] + mask4[bytes[i + 3]] +
                        mask5[bytes[i + 4]] + mask6[bytes[i + 5]] + mask7[bytes[i + 6]] + bytes[i + 7]);
                i += 8;
            }
        }

        return result;
    }

    /**
     * Resets the printer, then places four strings at the absolute positions x1..x4 on one line.
     * An unsupported charset yields an empty array instead of a partial sequence.
     */
    public static byte[] buildFieldBlock(String label1, int x1, String value1, int x2, String label2, int x3, String value2, int x4) {
        try {
            byte[] positionBytes1 = toShortBytes(x1);
            byte[] positionBytes2 = toShortBytes(x2);
            byte[] positionBytes3 = toShortBytes(x3);
            byte[] positionBytes4 = toShortBytes(x4);
            byte[] label1Bytes = label1.getBytes(charset);
            byte[] value1Bytes = value1.getBytes(charset);
            byte[] label2Bytes = label2.getBytes(charset);
            byte[] value2Bytes = value2.getBytes(charset);
            // The fields are laid out in fixed order, each placed at the absolute horizontal
            // position given after it, and the line ends with CR LF.
            return ByteUtils.concat(new byte[][]{initPrinter, absolutePosition, positionBytes1, label1Bytes, absolutePosition, positionBytes2, value1Bytes, absolutePosition, positionBytes3, label2Bytes, absolutePosition, positionBytes4, value2Bytes, lineEnd});
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return new byte[0];
        }
    }

    /**
     * Same layout as buildFieldBlock, except value2 is shifted right with leading spaces when
     * padWidth exceeds 13.
     */
    public static byte[] buildPaddedFieldBlock(String label1, int x1, String value1, int x2, String label2, int x3, String value2, int x4, int padWidth) {
        try {
            byte[] positionBytes1 = toShortBytes(x1);
            byte[] positionBytes2 = toShortBytes(x2);
            byte[] positionBytes3 = toShortBytes(x3);
            byte[] positionBytes4 = toShortBytes(x4);
            byte[] label1Bytes = label1.getBytes(charset);
            byte[] value1Bytes = value1.getBytes(charset);
            byte[] label2Bytes = label2.getBytes(charset);
            int padCount;
            // Prepend spaces so value2 ends near padWidth, assuming 13 dots per character
            if (padWidth > 13) {
                // Example: padWidth 200 and value2 "12.50" give 200 - 5*13 = 135, so 10 spaces are
                // prepended; a result of 13 or less adds none. The length counts chars, not
                // encoded bytes.
                padCount = padWidth - value2.length() * 13;
                int spaces = 0;
                if (padCount > 13) {
                    spaces = padCount / 13;
                }

                // padCount is reused as the loop counter, since its computed value is no longer
                // needed.
                for (padCount = 0; padCount < spaces; ++padCount) {
                    value2 = " " + value2;
                }
            }

            byte[] value2Bytes = value2.getBytes(charset);
            return ByteUtils.concat(new byte[][]{initPrinter, absolutePosition, positionBytes1, label1Bytes, absolutePosition, positionBytes2, value1Bytes, absolutePosition, positionBytes3, label2Bytes, absolutePosition, positionBytes4, value2Bytes, lineEnd});
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return new byte[0];
        }
    }

    /**
     * Captures the view into a Bitmap and encodes it dithered with mode 0; a null capture yields
     * an empty array.
     */
    public static byte[] buildViewImage(View view, int widthPixels, int alignment) {
        byte[] bytes = null;
        Bitmap bitmap = BitmapUtils.captureView(view);
        if (bitmap != null) {
            bytes = buildDitheredBitmap(bitmap, widthPixels, 0, alignment);
        } else {
            bytes = new byte[0];
        }

        return bytes;
    }

    /**
     * Renders the text into a Bitmap of the given width and font size, then encodes it as
     * buildViewImage does, returning an empty array when rendering returns null.
     */
    public static byte[] buildTextImage(String text, int widthPixels, int fontSize, int alignment) {
        byte[] bytes = null;
        Bitmap bitmap = BitmapUtils.renderText(text, widthPixels, fontSize);
        if (bitmap != null) {
            bytes = buildDitheredBitmap(bitmap, widthPixels, 0, alignment);
        } else {
            bytes = new byte[0];
        }

        return bytes;
    }

}
