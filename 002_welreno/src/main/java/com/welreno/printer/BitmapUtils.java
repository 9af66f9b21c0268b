/*
 * Turns Android bitmaps, rendered text and captured views into monochrome pixel data, one bit or
 * one flag per pixel, with a set value meaning dark. Pixels are reduced to gray either by a
 * saturation-zero color filter or by a weighted sum of the color channels. They are then split
 * into dark and light by comparing each value with the image's mean, or with a 16x16 threshold
 * table that is filled once in the static initializer and only read afterwards. padToByteWidth
 * widens an image to a multiple of eight columns, which toPackedBits needs for its
 * eight-pixels-per-byte rows to line up; packBooleansToBytes pads each row itself.
 */
package com.welreno.printer;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Has only static members; its one piece of shared state is the threshold table, written during
 * class initialization and read by orderedDither.
 */
public final class BitmapUtils {
    // 16x16 ordered-dither threshold matrix.
    private static int[][] ditherMatrix16 = new int[][]{new int[16], new int[16], new int[16], new int[16], new int[16], new int[16], new int[16], new int[16], new int[16], new int[16], new int[16], new int[16], new int[16], new int[16], new int[16], new int[16]};

    static {
        // Every entry assigned here lies between 1 and 254, and [0][0] keeps Java's default 0, so
        // orderedDither always turns a gray of 255 into 0 and a gray of 0 into 1, whatever the
        // pixel position.
        ditherMatrix16[0][1] = 128;
        ditherMatrix16[0][2] = 32;
        ditherMatrix16[0][3] = 160;
        ditherMatrix16[0][4] = 8;
        ditherMatrix16[0][5] = 136;
        ditherMatrix16[0][6] = 40;
        ditherMatrix16[0][7] = 168;
        ditherMatrix16[0][8] = 2;
        ditherMatrix16[0][9] = 130;
        ditherMatrix16[0][10] = 34;
        ditherMatrix16[0][11] = 162;
        ditherMatrix16[0][12] = 10;
        ditherMatrix16[0][13] = 138;
        ditherMatrix16[0][14] = 42;
        ditherMatrix16[0][15] = 170;
        ditherMatrix16[1][0] = 192;
        ditherMatrix16[1][1] = 64;
        ditherMatrix16[1][2] = 224;
        ditherMatrix16[1][3] = 96;
        ditherMatrix16[1][4] = 200;
        ditherMatrix16[1][5] = 72;
        ditherMatrix16[1][6] = 232;
        ditherMatrix16[1][7] = 104;
        ditherMatrix16[1][8] = 194;
        ditherMatrix16[1][9] = 66;
        ditherMatrix16[1][10] = 226;
        ditherMatrix16[1][11] = 98;
        ditherMatrix16[1][12] = 202;
        ditherMatrix16[1][13] = 74;
        ditherMatrix16[1][14] = 234;
        ditherMatrix16[1][15] = 106;
        ditherMatrix16[2][0] = 48;
        ditherMatrix16[2][1] = 176;
        ditherMatrix16[2][2] = 16;
        ditherMatrix16[2][3] = 144;
        ditherMatrix16[2][4] = 56;
        ditherMatrix16[2][5] = 184;
        ditherMatrix16[2][6] = 24;
        ditherMatrix16[2][7] = 152;
        ditherMatrix16[2][8] = 50;
        ditherMatrix16[2][9] = 178;
        ditherMatrix16[2][10] = 18;
        ditherMatrix16[2][11] = 146;
        ditherMatrix16[2][12] = 58;
        ditherMatrix16[2][13] = 186;
        ditherMatrix16[2][14] = 26;
        ditherMatrix16[2][15] = 154;
        ditherMatrix16[3][0] = 240;
        ditherMatrix16[3][1] = 112;
        ditherMatrix16[3][2] = 208;
        ditherMatrix16[3][3] = 80;
        ditherMatrix16[3][4] = 248;
        ditherMatrix16[3][5] = 120;
        ditherMatrix16[3][6] = 216;
        ditherMatrix16[3][7] = 88;
        ditherMatrix16[3][8] = 242;
        ditherMatrix16[3][9] = 114;
        ditherMatrix16[3][10] = 210;
        ditherMatrix16[3][11] = 82;
        ditherMatrix16[3][12] = 250;
        ditherMatrix16[3][13] = 122;
        ditherMatrix16[3][14] = 218;
        ditherMatrix16[3][15] = 90;
        ditherMatrix16[4][0] = 12;
        ditherMatrix16[4][1] = 140;
        ditherMatrix16[4][2] = 44;
        ditherMatrix16[4][3] = 172;
        ditherMatrix16[4][4] = 4;
        ditherMatrix16[4][5] = 132;
        ditherMatrix16[4][6] = 36;
        ditherMatrix16[4][7] = 164;
        ditherMatrix16[4][8] = 14;
        ditherMatrix16[4][9] = 142;
        ditherMatrix16[4][10] = 46;
        ditherMatrix16[4][11] = 174;
        ditherMatrix16[4][12] = 6;
        ditherMatrix16[4][13] = 134;
        ditherMatrix16[4][14] = 38;
        ditherMatrix16[4][15] = 166;
        ditherMatrix16[5][0] = 204;
        ditherMatrix16[5][1] = 76;
        ditherMatrix16[5][2] = 236;
        ditherMatrix16[5][3] = 108;
        ditherMatrix16[5][4] = 196;
        ditherMatrix16[5][5] = 68;
        ditherMatrix16[5][6] = 228;
        ditherMatrix16[5][7] = 100;
        ditherMatrix16[5][8] = 206;
        ditherMatrix16[5][9] = 78;
        ditherMatrix16[5][10] = 238;
        ditherMatrix16[5][11] = 110;
        ditherMatrix16[5][12] = 198;
        ditherMatrix16[5][13] = 70;
        ditherMatrix16[5][14] = 230;
        ditherMatrix16[5][15] = 102;
        ditherMatrix16[6][0] = 60;
        ditherMatrix16[6][1] = 188;
        ditherMatrix16[6][2] = 28;
        ditherMatrix16[6][3] = 156;
        ditherMatrix16[6][4] = 52;
        ditherMatrix16[6][5] = 180;
        ditherMatrix16[6][6] = 20;
        ditherMatrix16[6][7] = 148;
        ditherMatrix16[6][8] = 62;
        ditherMatrix16[6][9] = 190;
        ditherMatrix16[6][10] = 30;
        ditherMatrix16[6][11] = 158;
        ditherMatrix16[6][12] = 54;
        ditherMatrix16[6][13] = 182;
        ditherMatrix16[6][14] = 22;
        ditherMatrix16[6][15] = 150;
        ditherMatrix16[7][0] = 252;
        ditherMatrix16[7][1] = 124;
        ditherMatrix16[7][2] = 220;
        ditherMatrix16[7][3] = 92;
        ditherMatrix16[7][4] = 244;
        ditherMatrix16[7][5] = 116;
        ditherMatrix16[7][6] = 212;
        ditherMatrix16[7][7] = 84;
        ditherMatrix16[7][8] = 254;
        ditherMatrix16[7][9] = 126;
        ditherMatrix16[7][10] = 222;
        ditherMatrix16[7][11] = 94;
        ditherMatrix16[7][12] = 246;
        ditherMatrix16[7][13] = 118;
        ditherMatrix16[7][14] = 214;
        ditherMatrix16[7][15] = 86;
        ditherMatrix16[8][0] = 3;
        ditherMatrix16[8][1] = 131;
        ditherMatrix16[8][2] = 35;
        ditherMatrix16[8][3] = 163;
        ditherMatrix16[8][4] = 11;
        ditherMatrix16[8][5] = 139;
        ditherMatrix16[8][6] = 43;
        ditherMatrix16[8][7] = 171;
        ditherMatrix16[8][8] = 1;
        ditherMatrix16[8][9] = 129;
        ditherMatrix16[8][10] = 33;
        ditherMatrix16[8][11] = 161;
        ditherMatrix16[8][12] = 9;
        ditherMatrix16[8][13] = 137;
        ditherMatrix16[8][14] = 41;
        ditherMatrix16[8][15] = 169;
        ditherMatrix16[9][0] = 195;
        ditherMatrix16[9][1] = 67;
        ditherMatrix16[9][2] = 227;
        ditherMatrix16[9][3] = 99;
        ditherMatrix16[9][4] = 203;
        ditherMatrix16[9][5] = 75;
        ditherMatrix16[9][6] = 235;
        ditherMatrix16[9][7] = 107;
        ditherMatrix16[9][8] = 193;
        ditherMatrix16[9][9] = 65;
        ditherMatrix16[9][10] = 225;
        ditherMatrix16[9][11] = 97;
        ditherMatrix16[9][12] = 201;
        ditherMatrix16[9][13] = 73;
        ditherMatrix16[9][14] = 233;
        ditherMatrix16[9][15] = 105;
        ditherMatrix16[10][0] = 51;
        ditherMatrix16[10][1] = 179;
        ditherMatrix16[10][2] = 19;
        ditherMatrix16[10][3] = 147;
        ditherMatrix16[10][4] = 59;
        ditherMatrix16[10][5] = 187;
        ditherMatrix16[10][6] = 27;
        ditherMatrix16[10][7] = 155;
        ditherMatrix16[10][8] = 49;
        ditherMatrix16[10][9] = 177;
        ditherMatrix16[10][10] = 17;
        ditherMatrix16[10][11] = 145;
        ditherMatrix16[10][12] = 57;
        ditherMatrix16[10][13] = 185;
        ditherMatrix16[10][14] = 25;
        ditherMatrix16[10][15] = 153;
        ditherMatrix16[11][0] = 243;
        ditherMatrix16[11][1] = 115;
        ditherMatrix16[11][2] = 211;
        ditherMatrix16[11][3] = 83;
        ditherMatrix16[11][4] = 251;
        ditherMatrix16[11][5] = 123;
        ditherMatrix16[11][6] = 219;
        ditherMatrix16[11][7] = 91;
        ditherMatrix16[11][8] = 241;
        ditherMatrix16[11][9] = 113;
        ditherMatrix16[11][10] = 209;
        ditherMatrix16[11][11] = 81;
        ditherMatrix16[11][12] = 249;
        ditherMatrix16[11][13] = 121;
        ditherMatrix16[11][14] = 217;
        ditherMatrix16[11][15] = 89;
        ditherMatrix16[12][0] = 15;
        ditherMatrix16[12][1] = 143;
        ditherMatrix16[12][2] = 47;
        ditherMatrix16[12][3] = 175;
        ditherMatrix16[12][4] = 7;
        ditherMatrix16[12][5] = 135;
        ditherMatrix16[12][6] = 39;
        ditherMatrix16[12][7] = 167;
        ditherMatrix16[12][8] = 13;
        ditherMatrix16[12][9] = 141;
        ditherMatrix16[12][10] = 45;
        ditherMatrix16[12][11] = 173;
        ditherMatrix16[12][12] = 5;
        ditherMatrix16[12][13] = 133;
        ditherMatrix16[12][14] = 37;
        ditherMatrix16[12][15] = 165;
        ditherMatrix16[13][0] = 207;
        ditherMatrix16[13][1] = 79;
        ditherMatrix16[13][2] = 239;
        ditherMatrix16[13][3] = 111;
        ditherMatrix16[13][4] = 199;
        ditherMatrix16[13][5] = 71;
        ditherMatrix16[13][6] = 231;
        ditherMatrix16[13][7] = 103;
        ditherMatrix16[13][8] = 205;
        ditherMatrix16[13][9] = 77;
        ditherMatrix16[13][10] = 237;
        ditherMatrix16[13][11] = 109;
        ditherMatrix16[13][12] = 197;
        ditherMatrix16[13][13] = 69;
        ditherMatrix16[13][14] = 229;
        ditherMatrix16[13][15] = 101;
        ditherMatrix16[14][0] = 63;
        ditherMatrix16[14][1] = 191;
        ditherMatrix16[14][2] = 31;
        ditherMatrix16[14][3] = 159;
        ditherMatrix16[14][4] = 55;
        ditherMatrix16[14][5] = 183;
        ditherMatrix16[14][6] = 23;
        ditherMatrix16[14][7] = 151;
        ditherMatrix16[14][8] = 61;
        ditherMatrix16[14][9] = 189;
        ditherMatrix16[14][10] = 29;
        ditherMatrix16[14][11] = 157;
        ditherMatrix16[14][12] = 53;
        ditherMatrix16[14][13] = 181;
        ditherMatrix16[14][14] = 21;
        ditherMatrix16[14][15] = 149;
        ditherMatrix16[15][0] = 254;
        ditherMatrix16[15][1] = 127;
        ditherMatrix16[15][2] = 223;
        ditherMatrix16[15][3] = 95;
        ditherMatrix16[15][4] = 247;
        ditherMatrix16[15][5] = 119;
        ditherMatrix16[15][6] = 215;
        ditherMatrix16[15][7] = 87;
        ditherMatrix16[15][8] = 253;
        ditherMatrix16[15][9] = 125;
        ditherMatrix16[15][10] = 221;
        ditherMatrix16[15][11] = 93;
        ditherMatrix16[15][12] = 245;
        ditherMatrix16[15][13] = 117;
        ditherMatrix16[15][14] = 213;
        ditherMatrix16[15][15] = 85;
        // Smaller dither matrices, built but not kept.
        int[][] ditherMatrix8 = new int[][]{new int[8], new int[8], new int[8], new int[8], new int[8], new int[8], new int[8], new int[8]};
        // As in the large table, position [0][0] here and in the 4x4 table below is left at 0; the
        // 8x8 entries run up to 63 and the 4x4 entries up to 15.
        ditherMatrix8[0][1] = 32;
        ditherMatrix8[0][2] = 8;
        ditherMatrix8[0][3] = 40;
        ditherMatrix8[0][4] = 2;
        ditherMatrix8[0][5] = 34;
        ditherMatrix8[0][6] = 10;
        ditherMatrix8[0][7] = 42;
        ditherMatrix8[1][0] = 48;
        ditherMatrix8[1][1] = 16;
        ditherMatrix8[1][2] = 56;
        ditherMatrix8[1][3] = 24;
        ditherMatrix8[1][4] = 50;
        ditherMatrix8[1][5] = 18;
        ditherMatrix8[1][6] = 58;
        ditherMatrix8[1][7] = 26;
        ditherMatrix8[2][0] = 12;
        ditherMatrix8[2][1] = 44;
        ditherMatrix8[2][2] = 4;
        ditherMatrix8[2][3] = 36;
        ditherMatrix8[2][4] = 14;
        ditherMatrix8[2][5] = 46;
        ditherMatrix8[2][6] = 6;
        ditherMatrix8[2][7] = 38;
        ditherMatrix8[3][0] = 60;
        ditherMatrix8[3][1] = 28;
        ditherMatrix8[3][2] = 52;
        ditherMatrix8[3][3] = 20;
        ditherMatrix8[3][4] = 62;
        ditherMatrix8[3][5] = 30;
        ditherMatrix8[3][6] = 54;
        ditherMatrix8[3][7] = 22;
        ditherMatrix8[4][0] = 3;
        ditherMatrix8[4][1] = 35;
        ditherMatrix8[4][2] = 11;
        ditherMatrix8[4][3] = 43;
        ditherMatrix8[4][4] = 1;
        ditherMatrix8[4][5] = 33;
        ditherMatrix8[4][6] = 9;
        ditherMatrix8[4][7] = 41;
        ditherMatrix8[5][0] = 51;
        ditherMatrix8[5][1] = 19;
        ditherMatrix8[5][2] = 59;
        ditherMatrix8[5][3] = 27;
        ditherMatrix8[5][4] = 49;
        ditherMatrix8[5][5] = 17;
        ditherMatrix8[5][6] = 57;
        ditherMatrix8[5][7] = 25;
        ditherMatrix8[6][0] = 15;
        ditherMatrix8[6][1] = 47;
        ditherMatrix8[6][2] = 7;
        ditherMatrix8[6][3] = 39;
        ditherMatrix8[6][4] = 13;
        ditherMatrix8[6][5] = 45;
        ditherMatrix8[6][6] = 5;
        ditherMatrix8[6][7] = 37;
        ditherMatrix8[7][0] = 63;
        ditherMatrix8[7][1] = 31;
        ditherMatrix8[7][2] = 55;
        ditherMatrix8[7][3] = 23;
        ditherMatrix8[7][4] = 61;
        ditherMatrix8[7][5] = 29;
        ditherMatrix8[7][6] = 53;
        ditherMatrix8[7][7] = 21;
        int[][] ditherMatrix4 = new int[][]{new int[4], new int[4], new int[4], new int[4]};
        ditherMatrix4[0][1] = 8;
        ditherMatrix4[0][2] = 2;
        ditherMatrix4[0][3] = 10;
        ditherMatrix4[1][0] = 12;
        ditherMatrix4[1][1] = 4;
        ditherMatrix4[1][2] = 14;
        ditherMatrix4[1][3] = 6;
        ditherMatrix4[2][0] = 3;
        ditherMatrix4[2][1] = 11;
        ditherMatrix4[2][2] = 1;
        ditherMatrix4[2][3] = 9;
        ditherMatrix4[3][0] = 15;
        ditherMatrix4[3][1] = 7;
        ditherMatrix4[3][2] = 13;
        ditherMatrix4[3][3] = 5;
    }

    /**
     * Draws the source through a color matrix with saturation 0 onto a new bitmap of the same
     * size, which strips the color. RGB_565 stores no alpha, so transparency in the source is not
     * carried into the result, and its 5- and 6-bit channels make the gray steps coarser than 256
     * levels.
     */
    public static Bitmap toGrayscale(Bitmap bmpOriginal) {
        int width = bmpOriginal.getWidth();
        Bitmap bmpGrayscale = Bitmap.createBitmap(width, bmpOriginal.getHeight(), Config.RGB_565);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0.0f);
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        c.drawBitmap(bmpOriginal, 0.0f, 0.0f, paint);
        return bmpGrayscale;
    }

    /**
     * Stretches each axis independently by width/srcWidth and height/srcHeight, so the aspect
     * ratio is kept only if the caller passes matching sizes; 200x100 to 384x192 scales both axes
     * by 1.92. The filter flag asks for smoothed sampling, which yields intermediate grays along
     * edges.
     */
    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        Matrix matrix = new Matrix();
        matrix.postScale(((float) width) / bitmap.getWidth(), ((float) height) / bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Compares the low 8 bits of each gray value with the table entry for its position, repeating
     * the 16x16 tile across the image; the table is indexed by x first, then y. A value above its
     * threshold becomes 0, any other becomes 1, and both arrays need width*height entries in row
     * order. For gray 100, position (2,0) has threshold 48 and gives 0, while (1,0) has 192 and
     * gives 1, so the share of 1s falls as the gray rises.
     */
    public static void orderedDither(int[] gray, int width, int height, byte[] out) {
        int i = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if ((gray[i] & 255) > ditherMatrix16[x & 15][y & 15]) {
                    out[i] = 0;
                } else {
                    out[i] = 1;
                }
                i++;
            }
        }
    }

    /**
     * Makes two passes: the first sums the low 8 bits of every value to get the mean, the second
     * writes 0 above the mean and 1 at or below it. With raw ARGB ints, as toPackedBits passes,
     * the low byte is the blue channel, which equals the gray only for colorless pixels. Example:
     * {10, 200, 90, 120} at 2x2 sums to 420, giving mean 105 and output {1, 0, 1, 0}.
     */
    public static void thresholdByAverage(int[] gray, int width, int height, byte[] out) {
        int sum = 0;
        int i = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                sum += gray[i] & 255;
                i++;
            }
        }
        // Integer division truncates the mean, so a sum of 7 over 2x2 gives 1, not 1.75; a zero
        // width or height throws ArithmeticException here.
        int average = (sum / height) / width;
        i = 0;
        for (int y2 = 0; y2 < height; y2++) {
            for (int x2 = 0; x2 < width; x2++) {
                if ((gray[i] & 255) > average) {
                    out[i] = 0;
                } else {
                    out[i] = 1;
                }
                i++;
            }
        }
    }

    public static Bitmap padToByteWidth(Bitmap bmp, int minWidth, int minHeight, int padColor) {
        // Returns the very same Bitmap object when the width is already a multiple of 8, so the
        // result may not be a separate bitmap from the input.
        if (bmp.getWidth() % 8 == 0 && bmp.getHeight() % 1 == 0) {
            return bmp;
        }
        int w0 = bmp.getWidth();
        int h0 = bmp.getHeight();
        int[] pix0 = new int[(w0 * h0)];
        bmp.getPixels(pix0, 0, w0, 0, 0, w0, h0);
        // Rounds the width up to the next multiple of 8: for 100, (107/8) is 13 and shifting left
        // by 3 gives 104, so four columns are added on the right, while the height is unchanged.
        int w1 = ((((w0 + 8) - 1) / 8) << 3);
        int h1 = h0;
        int[] pix1 = new int[(w1 * h1)];
        Bitmap output = Bitmap.createBitmap(w1, h1, Config.ARGB_8888);
        int y = 0;
        while (y < h1) {
            for (int x = 0; x < w1; x++) {
                // Columns at or beyond the source width are padding; source pixels are copied row
                // by row with the row stride changing from w0 to w1.
                if (y >= h0 || x >= w0) {
                    // Padding is opaque white, so it reads as light and never lowers the average
                    // used later for thresholding.
                    pix1[(y * w1) + x] = Color.WHITE;
                } else {
                    pix1[(y * w1) + x] = pix0[(y * w0) + x];
                }
            }
            y++;
        }
        output.setPixels(pix1, 0, w1, 0, 0, w1, h1);
        return output;
    }

    /**
     * Reads the bitmap's ARGB ints, splits them at their mean with thresholdByAverage, then packs
     * each run of eight flags into one byte, with the first pixel in the top bit and 1 meaning
     * dark. An image row maps onto whole bytes only when the width is a multiple of 8, such as 384
     * pixels giving 48 bytes per row, which is the kind of width padToByteWidth produces.
     */
    public static byte[] toPackedBits(Bitmap bitmap) {
        int[] gray = new int[(bitmap.getWidth() * bitmap.getHeight())];
        byte[] bw = new byte[(bitmap.getWidth() * bitmap.getHeight())];
        bitmap.getPixels(gray, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        thresholdByAverage(gray, bitmap.getWidth(), bitmap.getHeight(), bw);
        // Value of a set pixel at each bit position, most significant bit first.
        int[] bit7 = {0, 128};
        int[] bit6 = {0, 64};
        int[] bit5 = {0, 32};
        int[] bit4 = {0, 16};
        int[] bit3 = {0, 8};
        int[] bit2 = {0, 4};
        int[] bit1 = {0, 2};
        // Pixels past the last full group of eight are dropped, so 20 pixels give 2 bytes.
        byte[] out = new byte[(bw.length / 8)];
        int i = 0;
        for (int r = 0; r < out.length; r++) {
            // The eighth flag is added as it is, since it is already 0 or 1; flags
            // {1,0,0,0,0,0,0,1} sum to 129, which the byte cast stores as -127.
            out[r] = (byte) (bit7[bw[i]] + bit6[bw[i + 1]] + bit5[bw[i + 2]] + bit4[bw[i + 3]] + bit3[bw[i + 4]]
                    + bit2[bw[i + 5]] + bit1[bw[i + 6]] + bw[i + 7]);
            i += 8;
        }
        return out;
    }

    /**
     * Computes a fixed-point weighted sum of red, green and blue and shifts it right by 16. The
     * three weights add up to 65536, so white gives 255 and pure red gives 255*19595>>16 = 76.
     * Alpha is ignored. Results of 128 and above are negative as Java bytes, so readers mask them
     * with & 255, as thresholdToBooleans does.
     */
    public static byte[] pixelsToGray(int[] pixels) {
        int count = pixels.length;
        byte[] data = new byte[count];
        for (int i = 0; i < count; i++) {
            data[i] = (byte) ((((((pixels[i] >> 16) & 255) * 19595) + (((pixels[i] >> 8) & 255) * 38469)) + ((pixels[i] & 255) * 7472)) >> 16);
        }
        return data;
    }

    /**
     * Applies the same mean split as thresholdByAverage, but to a gray byte array such as
     * pixelsToGray returns, writing true at or below the mean and false above it. Width and height
     * must be nonzero, and both arrays need width*height entries.
     */
    public static void thresholdToBooleans(int width, int height, byte[] gray, boolean[] bits) {
        int sum = 0;
        int i = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                sum += gray[i] & 255;
                i++;
            }
        }
        int average = (sum / height) / width;
        i = 0;
        for (int y2 = 0; y2 < height; y2++) {
            for (int x2 = 0; x2 < width; x2++) {
                if ((gray[i] & 255) > average) {
                    bits[i] = false;
                } else {
                    bits[i] = true;
                }
                i++;
            }
        }
    }

    /**
     * Packs each row separately into ceil(width/8) bytes, most significant bit first, so every row
     * starts on a byte boundary; the variable rows holds that bytes-per-row count. For width 10, x
     * 0 to 7 fill the first byte, and x 8 and 9 set bits 7 and 6 of the second, whose low six bits
     * stay 0, giving 2 bytes per row.
     */
    public static byte[] packBooleansToBytes(int width, int height, boolean[] bool) {
        int rows = ((width + 8) - 1) / 8;
        int index = 0;
        byte[] bytes = new byte[(rows * height)];
        byte b1 = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = (y * width) + x;
                // At every eighth column a new byte is started by assigning rather than OR-ing,
                // which clears whatever the previous byte left in b1.
                if (x % 8 == 0) {
                    b1 = (byte) ((bool[i] ? 1 : 0) << (7 - (x % 8)));
                } else {
                    b1 = (byte) (b1 | ((bool[i] ? 1 : 0) << (7 - (x % 8))));
                }
                // A byte is stored once its eighth bit is placed or the row ends, so a partial
                // last byte is never carried into the next row.
                if (x % 8 == 7 || x == width - 1) {
                    bytes[index++] = b1;
                }
            }
        }
        return bytes;
    }

    /**
     * Renders the view through its drawing cache, then copies the cache by encoding it to PNG and
     * decoding it back, so the result stays valid after destroyDrawingCache frees the cache. Focus
     * and pressed state are cleared first so they are not drawn, and the view's cache settings are
     * saved and put back after the copy. Returns null if no cache is produced or if any exception
     * is thrown.
     */
    public static Bitmap captureView(View v) {
        try {
            v.clearFocus();
            v.setPressed(false);
            // Caching must be allowed for buildDrawingCache to produce a bitmap, and the old flag
            // is kept so it can be restored at the end.
            boolean willNotCache = v.willNotCacheDrawing();
            v.setWillNotCacheDrawing(false);
            int color = v.getDrawingCacheBackgroundColor();
            // The cache is drawn on white, as paper is, so a view without its own background does
            // not read as black. A cache built with another background is destroyed so the rebuild
            // uses white.
            v.setDrawingCacheBackgroundColor(Color.WHITE);
            if (color != Color.WHITE) {
                v.destroyDrawingCache();
            }
            v.buildDrawingCache();
            Bitmap cacheBitmap = v.getDrawingCache();
            if (cacheBitmap == null) {
                return null;
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            cacheBitmap.compress(CompressFormat.PNG, 100, baos);
            Bitmap output = BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, null);
            v.destroyDrawingCache();
            v.setWillNotCacheDrawing(willNotCache);
            v.setDrawingCacheBackgroundColor(color);
            return output;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Draws one line of black anti-aliased text, left aligned from x 0, on a white bitmap of the
     * given width; text wider than that is cut off. The height is size+3, plus 5 more below size
     * 48: size 24 gives 32 rows, size 48 gives 51, and size 64 gives 67.
     */
    public static Bitmap renderText(String text, int width, int size) {
        int height = size + 3;
        if (size < 48) {
            height += 5;
        }
        Bitmap output = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        Canvas cv = new Canvas(output);
        cv.drawColor(Color.WHITE);
        Typeface tpf = Typeface.create("\u4eff\ufffd??", Typeface.NORMAL);
        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(size);
        textPaint.setTypeface(tpf);
        textPaint.setTextAlign(Align.LEFT);
        textPaint.setColor(Color.BLACK);
        // drawText takes y as the baseline. Above 48 it sits at 80% of size, so 64 gives 51 and
        // leaves 16 rows below. Otherwise it sits at size itself, leaving 8 rows below for size 24
        // and 3 rows for size 48.
        if (size > 48) {
            cv.drawText(text, 0.0f, (int) (size * 0.8d), textPaint);
        } else {
            cv.drawText(text, 0.0f, size, textPaint);
        }
        cv.save();
        cv.restore();
        return output;
    }
}
