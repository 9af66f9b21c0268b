/*
 * Builds byte sequences of ESC/POS-style printer commands for text, positioned fields, barcodes,
 * QR codes and raster images, and each public method returns one array ready to send. Every method
 * assembles small command arrays and joins them in order with BytesJoiner.concat, so the byte
 * order in that final call is the order the printer receives them. Text methods encode strings
 * through the shared static encoding field. The image methods scale the bitmap to a width rounded
 * up to eight dots, reduce it to one byte per pixel through BitmapUtils and pack it with
 * packRaster. The QR path with an explicit error-correction level writes into static arrays of
 * PrinterCommands2, so each call overwrites the values the previous call left there.
 */
package com.welreno.printer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.welreno.printer.codec.BytesJoiner;

import java.io.UnsupportedEncodingException;

/**
 * Holds only static members. Many methods open with 0x1B 0x40 (ESC @), which resets printer
 * settings, so a style meant to survive must be sent after that reset in the same array.
 */
public final class PrinterCommands {

    /**
     * Charset for every text-to-bytes conversion here except barcode content, which uses the
     * platform default, and QR content, which uses UTF-8. Because the field is public and static,
     * a change affects all later calls on every thread.
     */
    public static String encoding = "GBK";
    /**
     * ESC @ reset, sent as the first bytes of the positioned-field methods.
     */
    private static byte[] initCommand = {0x1B, 0x40};
    /**
     * ESC $ absolute horizontal position; each use must be followed by the two bytes from
     * toShortBytes.
     */
    private static byte[] positionCommand = {0x1B, 0x24};
    /**
     * CR LF that ends a positioned-field line, unlike newLine, which sends LF alone.
     */
    private static byte[] lineBreak = {0x0D, 0x0A};

    /**
     * Returns spacing, size, alignment, the encoded text and CR LF, in that order; values outside
     * the recognized choices fall back to the defaults set on the lines below.
     */
    public static byte[] formatText(String text, int alignment, int textSize, int lineSpacing) {
        byte[] breakLine = { 0x0D, 0x0A };
        byte[] normalText = { 0x1D, 0x21, 0 };
        byte[] twoInchText = { 0x1D, 0x21, 17 };
        byte[] threeInchText = { 0x1D, 0x21, 16 };
        byte[] fourInchText = { 0x1D, 0x21, 1 };
        byte[] leftAlign = { 0x1B, 0x61, 0 };
        byte[] centerAlign = { 0x1B, 0x61, 1 };
        byte[] rightAlign = { 0x1B, 0x61, 2 };
        // Each spacing prefix starts with ESC @, so every call resets the printer before applying
        // its own ESC 3 spacing. lineSpacing 10..60 maps to 16..96 (the value times 1.6), for
        // example 30 gives 48.
        byte[] lineSpacing10 = { 0x1B, 0x40, 0x1B, 0x33, 16 };
        byte[] lineSpacing20 = { 0x1B, 0x40, 0x1B, 0x33, 32 };
        byte[] lineSpacing30 = { 0x1B, 0x40, 0x1B, 0x33, 48 };
        byte[] lineSpacing40 = { 0x1B, 0x40, 0x1B, 0x33, 64 };
        byte[] lineSpacing50 = { 0x1B, 0x40, 0x1B, 0x33, 80 };
        byte[] lineSpacing60 = { 0x1B, 0x40, 0x1B, 0x33, 96 };
        // Default when lineSpacing is not exactly one of 10, 20, ..., 60: spacing byte 0, so both
        // 25 and 0 end here.
        byte[] line = new byte[] { 0x1B, 0x40, 0x1B, 0x33, 0 };
        byte[] textBytes = null;
        if (lineSpacing == 10)
            line = lineSpacing10;
        else if (lineSpacing == 20)
            line = lineSpacing20;
        else if (lineSpacing == 30)
            line = lineSpacing30;
        else if (lineSpacing == 40)
            line = lineSpacing40;
        else if (lineSpacing == 50)
            line = lineSpacing50;
        else if (lineSpacing == 60) {
            line = lineSpacing60;
        }
        // textSize 2, 3 and 4 swap in the GS ! size bytes 17, 16 and 1; any other value, including
        // 1, keeps byte 0.
        if (textSize == 2)
            normalText = twoInchText;
        else if (textSize == 3)
            normalText = threeInchText;
        else if (textSize == 4) {
            normalText = fourInchText;
        }
        // alignment 3 gives right, 2 gives center, and anything else gives left, through the ESC a
        // byte held in leftAlign.
        if (alignment == 3)
            leftAlign = rightAlign;
        else if (alignment == 2) {
            leftAlign = centerAlign;
        }
        try {
            // A null text throws NullPointerException here, before any bytes are joined.
            textBytes = text.getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Spacing goes first because its ESC @ would otherwise cancel any size and alignment sent
        // before it.
        return BytesJoiner.concat(new byte[][] { line, normalText, leftAlign, textBytes, breakLine });
    }

    /**
     * Same as formatText, plus optional bold and underline when the flags equal exactly 1.
     */
    public static byte[] formatTextWithExtras(String text, int alignment, int textSize, int lineSpacing, int isBold, int isUnderline) {
        byte[] breakLine = { 0x0D, 0x0A };
        byte[] normalText = { 0x1D, 0x21, 0 };
        byte[] twoInchText = { 0x1D, 0x21, 17 };
        byte[] threeInchText = { 0x1D, 0x21, 16 };
        byte[] fourInchText = { 0x1D, 0x21, 1 };
        byte[] leftAlign = { 0x1B, 0x61, 0 };
        byte[] centerAlign = { 0x1B, 0x61, 1 };
        byte[] rightAlign = { 0x1B, 0x61, 2 };
        byte[] boldStyle = { 0x1B, 0x21, 8 };
        byte[] underlineStyle = { 0x1B, 0x2D, 1 };
        byte[] lineSpacing10 = { 0x1B, 0x40, 0x1B, 0x33, 16 };
        byte[] lineSpacing20 = { 0x1B, 0x40, 0x1B, 0x33, 32 };
        byte[] lineSpacing30 = { 0x1B, 0x40, 0x1B, 0x33, 48 };
        byte[] lineSpacing40 = { 0x1B, 0x40, 0x1B, 0x33, 64 };
        byte[] lineSpacing50 = { 0x1B, 0x40, 0x1B, 0x33, 80 };
        byte[] lineSpacing60 = { 0x1B, 0x40, 0x1B, 0x33, 96 };
        byte[] line = new byte[] { 0x1B, 0x40, 0x1B, 0x33, 0 };
        byte[] textBytes = null;
        if (lineSpacing == 10)
            line = lineSpacing10;
        else if (lineSpacing == 20)
            line = lineSpacing20;
        else if (lineSpacing == 30)
            line = lineSpacing30;
        else if (lineSpacing == 40)
            line = lineSpacing40;
        else if (lineSpacing == 50)
            line = lineSpacing50;
        else if (lineSpacing == 60) {
            line = lineSpacing60;
        }
        if (textSize == 2)
            normalText = twoInchText;
        else if (textSize == 3)
            normalText = threeInchText;
        else if (textSize == 4) {
            normalText = fourInchText;
        }
        if (alignment == 3)
            leftAlign = rightAlign;
        else if (alignment == 2) {
            leftAlign = centerAlign;
        }
        try {
            textBytes = text.getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Bold and underline are appended after the spacing prefix, so its ESC @ runs first and
        // cannot clear them; any flag value other than 1 leaves the style off.
        if (isBold == 1)
            line = BytesJoiner.concat(new byte[][] { line, boldStyle });
        if (isUnderline == 1)
            line = BytesJoiner.concat(new byte[][] { line, underlineStyle });
        return BytesJoiner.concat(new byte[][] { line, normalText, leftAlign, textBytes, breakLine });
    }

    /**
     * Returns three bytes for copies, then two little-endian bytes each for cutDistance and
     * feedLength, seven bytes in all.
     */
    public static byte[] buildPrintSettings(int copies, int cutDistance, int feedLength) {
        // copies is clamped to 1..100 so it fits the single count byte: 0 or -5 become 1, and 250
        // becomes 100.
        if (copies <= 0) {
            copies = 1;
        } else if (copies > 100) {
            copies = 100;
        }
        byte[] copyCommand = { 0x1B, 39, 1 };
        copyCommand[2] = (byte) copies;
        // Values above 65535 lose their high bits, for example 70000 becomes 0x70, 0x11.
        byte[] cutBytes = toShortBytes(cutDistance);
        byte[] feedBytes = toShortBytes(feedLength);
        return BytesJoiner.concat(new byte[][] { copyCommand, cutBytes, feedBytes });
    }

    /**
     * A single LF, with no CR and no reset.
     */
    public static byte[] newLine() {
        return new byte[] { 0x0A };
    }

    /**
     * Byte order is alignment, HRI position, GS h height, GS w width, the GS k type byte, a length
     * byte and the content, so the printer has every setting before the data arrives.
     */
    public static byte[] buildBarcode(String content, int width, int height, int type, int hri, int alignment) {
        // Each alignment prefix opens with ESC @, which resets any earlier text style.
        byte[] left = { 0x1B, 0x40, 0x1B, 0x61, 0 };
        byte[] center = { 0x1B, 0x40, 0x1B, 0x61, 1 };
        byte[] right = { 0x1B, 0x40, 0x1B, 0x61, 2 };
        byte[] alignBytes = left;
        if (alignment == 3)
            alignBytes = right;
        else if (alignment == 2)
            alignBytes = center;
        byte[] barcodeCmd = { 0x1D, 0x68 };
        byte[] widthCmd = { 0x1D, 0x77 };
        byte[] positionCmd = { 0x1D, 0x48, 0x00 };
        // hri 1, 2 and 3 are passed as the GS H argument; any other value sends 0.
        if (hri == 1)
            positionCmd = new byte[] { 0x1D, 0x48, 0x01 };
        else if (hri == 2)
            positionCmd = new byte[] { 0x1D, 0x48, 0x02 };
        else if (hri == 3) {
            positionCmd = new byte[] { 0x1D, 0x48, 0x03 };
        }
        // Uses the platform default charset, not the encoding field.
        byte[] contentBytes = content.getBytes();
        byte[] lengthBytes = new byte[1];
        // Only the low eight bits of the length are kept, so content must stay under 256 bytes:
        // 300 bytes would announce 44.
        lengthBytes[0] = (byte) contentBytes.length;
        // type 1..8 selects 0x41..0x48; any other type, including 0, sends 0x49. These GS k forms
        // take the explicit length byte that follows.
        byte[] typeCmd = { 0x1D, 0x6B, 0x49 };
        if (type == 1)
            typeCmd = new byte[] { 0x1D, 0x6B, 0x41 };
        else if (type == 2)
            typeCmd = new byte[] { 0x1D, 0x6B, 0x42 };
        else if (type == 3)
            typeCmd = new byte[] { 0x1D, 0x6B, 0x43 };
        else if (type == 4)
            typeCmd = new byte[] { 0x1D, 0x6B, 0x44 };
        else if (type == 5)
            typeCmd = new byte[] { 0x1D, 0x6B, 0x45 };
        else if (type == 6)
            typeCmd = new byte[] { 0x1D, 0x6B, 0x46 };
        else if (type == 7)
            typeCmd = new byte[] { 0x1D, 0x6B, 0x47 };
        else if (type == 8) {
            typeCmd = new byte[] { 0x1D, 0x6B, 0x48 };
        }
        // height and width are each cut to one byte, so 300 is sent as 44.
        byte[] heightBytes = { (byte) height };
        byte[] widthBytes = { (byte) width };
        return BytesJoiner.concat(new byte[][] { alignBytes, positionCmd, barcodeCmd, heightBytes, widthCmd, widthBytes, typeCmd, lengthBytes, contentBytes });
    }

    // Low byte first, then high byte
    public static byte[] toShortBytes(int value) {
        // Little-endian split: 300 gives 0x2C, 0x01, and -1 gives 0xFF, 0xFF. No range check is
        // made.
        byte[] result = new byte[2];
        result[0] = (byte) value;
        result[1] = (byte) (value >> 8);
        return result;
    }

    /**
     * Clamps its numeric inputs, then prepends ESC @ and the ESC a choice to the payload from
     * buildQrPayload.
     */
    public static byte[] buildQrCodeWithAlign(String content, int moduleSize, int eccLevel, int align, int printPosition) {
        byte[] initCmd = { 0x1B, 64 };
        byte[] leftAlign = { 0x1B, 0x61, 0 };
        byte[] centerAlign = { 0x1B, 0x61, 1 };
        byte[] rightAlign = { 0x1B, 0x61, 2 };
        byte[] alignCmd = leftAlign;
        if (printPosition == 3)
            alignCmd = rightAlign;
        else if (printPosition == 2)
            alignCmd = centerAlign;
        // The three clamps keep values inside the ranges buildQrPayload accepts, so its range
        // checks never return null from here: moduleSize 9 becomes 6, eccLevel 0 becomes 2, and
        // align 7 becomes 4.
        if (moduleSize < 2)
            moduleSize = 2;
        else if (moduleSize > 6)
            moduleSize = 6;
        if (eccLevel < 2)
            eccLevel = 2;
        else if (eccLevel > 15)
            eccLevel = 15;
        if (align < 1)
            align = 1;
        else if (align > 4)
            align = 4;
        // printPosition drives the ESC a command, while align is a separate value written into the
        // payload.
        byte[] qrContent = buildQrPayload(content, moduleSize, eccLevel, align);
        return BytesJoiner.concat(new byte[][] { initCmd, alignCmd, qrContent });
    }

    /**
     * Sends reset, module size, a fixed GS ( k setting, the stored data, then alignment and two
     * more GS ( k function commands. Alignment sits after the data so it is in force when the
     * symbol is printed.
     */
    public static byte[] buildQrCode(String content, int moduleSize, int printPosition) {
        byte[] leftAlign = { 0x1B, 0x61, 0 };
        byte[] centerAlign = { 0x1B, 0x61, 1 };
        byte[] rightAlign = { 0x1B, 0x61, 2 };
        byte[] alignCmd = leftAlign;
        if (printPosition == 3)
            alignCmd = rightAlign;
        else if (printPosition == 2)
            alignCmd = centerAlign;
        byte[] cmd0 = { 0x1B, 64 };
        byte[] cmd1 = null;
        // moduleSize 2 and 4..8 are used as given; anything else, including 3, 1 or 9, falls to
        // the final branch and sends 3.
        if (moduleSize == 2) {
            cmd1 = new byte[] { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, 0x02 };
        } else if (moduleSize == 4) {
            cmd1 = new byte[] { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, 0x04 };
        } else if (moduleSize == 5) {
            cmd1 = new byte[] { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, 0x05 };
        } else if (moduleSize == 6) {
            cmd1 = new byte[] { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, 0x06 };
        } else if (moduleSize == 7) {
            cmd1 = new byte[] { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, 0x07 };
        } else if (moduleSize == 8) {
            cmd1 = new byte[] { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, 0x08 };
        } else {
            cmd1 = new byte[] { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, 0x03 };
        }
        byte[] cmd2 = null;
        byte[] contentBytes = null;
        try {
            // If UTF-8 were unsupported, contentBytes would stay null and the store length below
            // would throw NullPointerException.
            contentBytes = content.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] storeTagCode = { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x45, 0x30 };
        // The store command's length pL pH is the byte count plus 3, low byte first.
        cmd2 = new byte[] { 29, 40, 107, (byte) (contentBytes.length + 3) };
        // Second half of the store header: the high byte pH, then 49 80 48. For 300 content bytes
        // the total 303 splits into pL 47 and pH 1; for 20 bytes it splits into 23 and 0.
        byte[] dataSegment = { (byte) ((contentBytes.length + 3) >> 8), 49, 80, 48 };
        byte[] printTagCode = { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x52, 0x30 };
        byte[] offQRCode = { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30 };

        return BytesJoiner.concat(new byte[][] { cmd0, cmd1, storeTagCode, cmd2, dataSegment, contentBytes,
                alignCmd, printTagCode, offQRCode });
    }

    /**
     * Returns the two PrinterCommands2 arrays followed by the UTF-8 content, or null when a value
     * is out of range or the content cannot be encoded as UTF-8.
     */
    private static byte[] buildQrPayload(String content, int moduleSize, int eccLevel, int align) {
        // The non-short-circuit | evaluates every comparison, but the outcome is the same as with
        // ||.
        if ((moduleSize < 2) | (moduleSize > 6) | (align <= 0) | (align > 4)) {
            return null;
        }
        if (eccLevel < 0 || eccLevel > 16) {
            return null;
        }
        byte[] input = null;
        try {
            input = content.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        // These writes change static arrays shared by every caller; the returned bytes reflect
        // this call only if no other call rewrites them before concat runs.
        PrinterCommands2.barcodeWidthCommand[2] = (byte) moduleSize;
        PrinterCommands2.barcodeCommand[3] = (byte) eccLevel;
        PrinterCommands2.barcodeCommand[4] = (byte) align;
        // Content length is stored low byte, then high byte: 300 bytes gives 44 and 1, and lengths
        // over 65535 lose bits.
        PrinterCommands2.barcodeCommand[5] = (byte) input.length;
        PrinterCommands2.barcodeCommand[6] = (byte) (input.length >> 8 & 0xFF);
        return BytesJoiner.concat(new byte[][] { PrinterCommands2.barcodeWidthCommand, PrinterCommands2.barcodeCommand, input });
    }

    /**
     * Thresholds instead of dithering and always rescales, even when the bitmap already has the
     * target width; the raster mode is fixed at 0.
     */
    public static byte[] bitmapToRasterDirect(Bitmap bitmap, int printWidth, int offset, int layout) {
        byte[] leftAlign = { 0x1B, 0x61, 0 };
        byte[] centerAlign = { 0x1B, 0x61, 1 };
        byte[] rightAlign = { 0x1B, 0x61, 2 };
        byte[] alignCmd = leftAlign;
        if (layout == 3)
            alignCmd = rightAlign;
        else if (layout == 2)
            alignCmd = centerAlign;
        // Rounds the width up to whole bytes of eight dots: 380 becomes 384, and 384 stays 384.
        int alignedWidth = (printWidth + 7) / 8 * 8;
        // Keeps the aspect ratio, then rounds up to a multiple of eight: a 200x150 bitmap at width
        // 384 gives 288. A bitmap of width 0 throws ArithmeticException.
        int alignedHeight = alignedWidth * bitmap.getHeight() / bitmap.getWidth();
        alignedHeight = (alignedHeight + 7) / 8 * 8;
        Bitmap alignedBitmap = BitmapUtils.toGrayscale(BitmapUtils.scale(bitmap, alignedWidth, alignedHeight));
        int[] pixels = new int[alignedBitmap.getWidth() * alignedBitmap.getHeight()];
        byte[] binary = new byte[alignedBitmap.getWidth() * alignedBitmap.getHeight()];
        alignedBitmap.getPixels(pixels, 0, alignedBitmap.getWidth(), 0, 0, alignedBitmap.getWidth(), alignedBitmap.getHeight());
        // Fills binary with one byte per pixel in row-major order, the layout packRaster reads.
        BitmapUtils.thresholdByAverage(pixels, alignedBitmap.getWidth(), alignedBitmap.getHeight(), binary);
        byte[] rasterData = packRaster(binary, alignedWidth, 0);
        return BytesJoiner.concat(new byte[][] { alignCmd, rasterData });
    }

    /**
     * Dithers the image and prefixes ESC @ with the ESC a choice; rasterMode reaches the raster
     * header, where only its lowest bit is kept.
     */
    public static byte[] bitmapToRasterWithMode(Bitmap bitmap, int printWidth, int rasterMode, int layout) {
        byte[] leftAlign = { 0x1B, 64, 0x1B, 0x61, 0 };
        byte[] centerAlign = { 0x1B, 64, 0x1B, 0x61, 1 };
        byte[] rightAlign = { 0x1B, 64, 0x1B, 0x61, 2 };
        byte[] alignCmd = leftAlign;
        if (layout == 3)
            alignCmd = rightAlign;
        else if (layout == 2)
            alignCmd = centerAlign;
        int alignedWidth = (printWidth + 7) / 8 * 8;
        int alignedHeight = bitmap.getHeight() * alignedWidth / bitmap.getWidth();
        alignedHeight = (alignedHeight + 7) / 8 * 8;
        Bitmap resizedBitmap = bitmap;
        // When the width already matches, the bitmap is used unscaled and keeps its own height
        // rather than the rounded alignedHeight. packRaster derives the row count from the pixel
        // array, so either height works.
        if (bitmap.getWidth() != alignedWidth) {
            resizedBitmap = BitmapUtils.scale(bitmap, alignedWidth, alignedHeight);
        }
        Bitmap ditheredBitmap = BitmapUtils.toGrayscale(resizedBitmap);
        int[] pixels = new int[ditheredBitmap.getWidth() * ditheredBitmap.getHeight()];
        byte[] dithered = new byte[ditheredBitmap.getWidth() * ditheredBitmap.getHeight()];
        ditheredBitmap.getPixels(pixels, 0, ditheredBitmap.getWidth(), 0, 0, ditheredBitmap.getWidth(), ditheredBitmap.getHeight());
        // Ordered dithering writes the one-byte-per-pixel 0/1 values that packRaster requires.
        BitmapUtils.orderedDither(pixels, ditheredBitmap.getWidth(), ditheredBitmap.getHeight(), dithered);
        byte[] rasterData = packRaster(dithered, alignedWidth, rasterMode);
        return BytesJoiner.concat(new byte[][] { alignCmd, rasterData });
    }

    /**
     * Same scaling and dithering as bitmapToRasterWithMode, with no alignment or reset prefix and
     * raster mode 0 in every header.
     */
    public static byte[] bitmapToRaster(Bitmap bitmap, int printWidth, int rasterMode) {
        int alignedWidth = (printWidth + 7) / 8 * 8;
        int alignedHeight = bitmap.getHeight() * alignedWidth / bitmap.getWidth();
        alignedHeight = (alignedHeight + 7) / 8 * 8;
        Bitmap resizedBitmap = bitmap;
        if (bitmap.getWidth() != alignedWidth) {
            resizedBitmap = BitmapUtils.scale(bitmap, alignedWidth, alignedHeight);
        }
        Bitmap ditheredBitmap = BitmapUtils.toGrayscale(resizedBitmap);
        int[] pixels = new int[ditheredBitmap.getWidth() * ditheredBitmap.getHeight()];
        byte[] dithered = new byte[ditheredBitmap.getWidth() * ditheredBitmap.getHeight()];
        ditheredBitmap.getPixels(pixels, 0, ditheredBitmap.getWidth(), 0, 0, ditheredBitmap.getWidth(), ditheredBitmap.getHeight());
        BitmapUtils.orderedDither(pixels, ditheredBitmap.getWidth(), ditheredBitmap.getHeight(), dithered);
        // Paints each pixel of ditheredBitmap from the dithered array, 0 as white and anything
        // else as black. It walks rows in the same order getPixels used, so idx matches x and y.
        int idx = 0;
        int height = ditheredBitmap.getHeight();
        int width = ditheredBitmap.getWidth();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (dithered[idx] == 0) {
                    ditheredBitmap.setPixel(x, y, Color.WHITE);
                } else {
                    ditheredBitmap.setPixel(x, y, Color.BLACK);
                }
                idx++;
            }
        }
        return packRaster(dithered, alignedWidth, 0);
    }

    // Packs one byte per pixel (0 or 1) into GS v 0 raster commands, one dot row per command
    private static byte[] packRaster(byte[] dithered, int width, int mode) {
        // These arrays map a pixel value of 0 or 1 to its bit, from 128 for the leftmost pixel
        // down to 2; the eighth pixel is added as is. Any value other than 0 or 1 indexes past
        // these two-element arrays and throws.
        int[] weights = new int[2];
        weights[1] = 128;
        int[] weights2 = new int[2];
        weights2[1] = 64;
        int[] weights3 = new int[2];
        weights3[1] = 32;
        int[] weights4 = new int[2];
        weights4[1] = 16;
        int[] weights5 = new int[2];
        weights5[1] = 8;
        int[] weights6 = new int[2];
        weights6[1] = 4;
        int[] weights7 = new int[2];
        weights7[1] = 2;

        // width must be a multiple of eight for every row to consume exactly width pixels; callers
        // round it that way.
        int height = dithered.length / width;
        int widthBytes = width / 8;
        // Every dot row gets an 8-byte header plus its packed bytes: a 384x288 image gives 288
        // rows of 56 bytes, 16128 bytes in all.
        byte[] rasterData = new byte[height * (widthBytes + 8)];
        int srcIdx = 0;
        for (int y = 0; y < height; y++) {
            int offset = y * (widthBytes + 8);
            rasterData[offset] = 29;
            rasterData[offset + 1] = 118;
            rasterData[offset + 2] = 48;
            // The header is GS v 0, the mode with only bit 0 kept (3 becomes 1), xL xH as the byte
            // width (48 gives 48, 0), and yL yH fixed at 1, 0, so each command prints one dot row.
            rasterData[offset + 3] = (byte) (mode & 0x1);
            rasterData[offset + 4] = (byte) (widthBytes % 256);
            rasterData[offset + 5] = (byte) (widthBytes / 256);
            rasterData[offset + 6] = 1;
            rasterData[offset + 7] = 0;
            for (int x = 0; x < widthBytes; x++) {
                // Pixels 1,0,0,0,0,0,0,1 pack to 128 + 1 = 129, stored as the byte -127; a pixel
                // value of 1 becomes a set bit.
                rasterData[(offset + 8 + x)] = (byte) (
                        weights[dithered[srcIdx]] + weights2[dithered[(srcIdx + 1)]] +
                                weights3[dithered[(srcIdx + 2)]] + weights4[dithered[(srcIdx + 3)]] +
                                weights5[dithered[(srcIdx + 4)]] + weights6[dithered[(srcIdx + 5)]] +
                                weights7[dithered[(srcIdx + 6)]] + dithered[(srcIdx + 7)]);
                srcIdx += 8;
            }
        }
        return rasterData;
    }

    /**
     * Prints two label/value pairs on one line, each text placed at the absolute position given by
     * the int that follows it; x1..x4 are encoded little-endian by toShortBytes.
     */
    public static byte[] buildLabeledFields(String label1, int x1, String value1, int x2, String label2, int x3, String value2, int x4) {
        try {
            byte[] n1 = toShortBytes(x1);
            byte[] v1 = toShortBytes(x2);
            byte[] n2 = toShortBytes(x3);
            byte[] v2 = toShortBytes(x4);

            byte[] l1 = label1.getBytes(encoding);
            byte[] lv1 = value1.getBytes(encoding);
            byte[] l2 = label2.getBytes(encoding);
            byte[] lv2 = value2.getBytes(encoding);

            // positionCommand needs its two-byte position straight after it, the first one too.
            return BytesJoiner.concat(new byte[][] {
                    initCommand,
                    positionCommand,
                    n1, l1,
                    positionCommand,
                    v1, lv1,
                    positionCommand,
                    n2, l2,
                    positionCommand,
                    v2, lv2,
                    lineBreak
            });
        } catch (UnsupportedEncodingException e) {
            // Any charset failure yields an empty array rather than a partial line.
            e.printStackTrace();
            return new byte[0];
        }
    }

    /**
     * Like buildLabeledFields, but inserts an optional bold style and a size byte after the reset.
     * textSize 2, 3 and 4 select 17, 16 and 1 as in formatText, and any other value selects 0.
     */
    public static byte[] buildStyledFields(int isBold, int textSize, String label1, int x1, String value1, int x2, String label2, int x3, String value2, int x4) {
        try {
            byte[] normalFont = new byte[] { 0x1D, 0x21, 0 };
            byte[] sizeBig = new byte[] { 0x1D, 0x21, 17 };
            byte[] sizeMedium = new byte[] { 0x1D, 0x21, 16 };
            byte[] sizeSmall = new byte[] { 0x1D, 0x21, 1 };
            byte[] boldStyle = new byte[] { 0x1B, 0x21, 8 };
            byte[] styleCmd = normalFont;
            if (textSize == 2)
                styleCmd = sizeBig;
            else if (textSize == 3)
                styleCmd = sizeMedium;
            else if (textSize == 4) {
                styleCmd = sizeSmall;
            }
            // Bold is appended after ESC @ so the reset does not clear it; an isBold other than 1
            // leaves it off.
            byte[] header = initCommand;
            if (isBold == 1) {
                header = BytesJoiner.concat(new byte[][] { initCommand, boldStyle });
            }
            byte[] n1 = toShortBytes(x1);
            byte[] v1 = toShortBytes(x2);
            byte[] n2 = toShortBytes(x3);
            byte[] v2 = toShortBytes(x4);

            byte[] l1 = label1.getBytes(encoding);
            byte[] lv1 = value1.getBytes(encoding);
            byte[] l2 = label2.getBytes(encoding);
            byte[] lv2 = value2.getBytes(encoding);

            return BytesJoiner.concat(new byte[][] {
                    header,
                    styleCmd,
                    positionCommand,
                    n1, l1,
                    positionCommand,
                    v1, lv1,
                    positionCommand,
                    n2, l2,
                    positionCommand,
                    v2, lv2,
                    lineBreak
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return new byte[0];
        }
    }

    /**
     * Like buildLabeledFields, but prepends spaces to value2 to push it right within padWidth.
     */
    public static byte[] buildPaddedFields(String label1, int x1, String value1, int x2, String label2, int x3, String value2, int x4, int padWidth) {
        try {
            byte[] n1 = toShortBytes(x1);
            byte[] v1 = toShortBytes(x2);
            byte[] n2 = toShortBytes(x3);
            byte[] v2 = toShortBytes(x4);

            byte[] l1 = label1.getBytes(encoding);
            byte[] lv1 = value1.getBytes(encoding);
            byte[] l2 = label2.getBytes(encoding);
            String pad = value2;
            if (padWidth > 13) {
                // Budgets 13 per character of value2, counting UTF-16 chars rather than encoded
                // bytes, and adds one space per further 13 left over. With padWidth 100 and
                // "12.50": 100 - 65 = 35, giving 2 spaces. A remainder of 13 or less adds none,
                // and a padWidth of 13 or below skips padding.
                int paddingNeeded = padWidth - value2.length() * 13;
                int padCount = 0;
                if (paddingNeeded > 13)
                    padCount = paddingNeeded / 13;
                for (int i = 0; i < padCount; i++) {
                    pad = " " + pad;
                }
            }
            byte[] lv2 = pad.getBytes(encoding);
            return BytesJoiner.concat(new byte[][] {
                    initCommand,
                    positionCommand,
                    n1, l1,
                    positionCommand,
                    v1, lv1,
                    positionCommand,
                    n2, l2,
                    positionCommand,
                    v2, lv2,
                    lineBreak
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return new byte[0];
        }
    }

    /**
     * Renders the view to a bitmap and rasterizes it with mode 0; a null capture gives an empty
     * array.
     */
    public static byte[] viewToRaster(View view, int printWidth, int layout) {
        Bitmap capturedBitmap = BitmapUtils.captureView(view);
        if (capturedBitmap != null)
            return bitmapToRasterWithMode(capturedBitmap, printWidth, 0, layout);
        return new byte[0];
    }

    /**
     * Draws the text into a bitmap of printWidth at fontSize and rasterizes it the same way; a
     * null bitmap gives an empty array.
     */
    public static byte[] textToRaster(String text, int printWidth, int fontSize, int layout) {
        Bitmap textBitmap = BitmapUtils.renderText(text, printWidth, fontSize);
        if (textBitmap != null)
            return bitmapToRasterWithMode(textBitmap, printWidth, 0, layout);
        return new byte[0];
    }
}
