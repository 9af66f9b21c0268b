/*
 * Holds raw printer command byte sequences as static byte arrays. Two of them are public fields,
 * barcodeWidthCommand and barcodeCommand, and every reader gets the same array objects. The static
 * initializer fills further sequences into local arrays when the class is first loaded.
 */
package com.welreno.printer;

/**
 * Has no instance members. Its state is the two public arrays, which are not final and whose
 * elements any code can overwrite, and every later reader of the field sees such a change.
 */
public final class PrinterCommands2 {
    public static byte[] barcodeWidthCommand = new byte[]{29, 119, 3};
    /**
     * Seven bytes, the last four being 0, 2, 0, 0 as written here; since the array is shared, copy
     * it before altering bytes for a single use.
     */
    public static byte[] barcodeCommand = new byte[]{29, 107, 97, 0, 2, 0, 0};

    // Command templates that are built here but not kept.
    static {
        // Arrays made with new byte[n] start as all zeros, so every index not assigned below is 0;
        // here those are indexes 2 and 4 of the 13 bytes.
        byte[] vendorCommandLong = new byte[13];
        vendorCommandLong[0] = 31;
        vendorCommandLong[1] = 31;
        vendorCommandLong[3] = 8;
        vendorCommandLong[5] = 1;
        vendorCommandLong[6] = 1;
        vendorCommandLong[7] = 1;
        vendorCommandLong[8] = 1;
        vendorCommandLong[9] = 1;
        vendorCommandLong[10] = 1;
        vendorCommandLong[11] = 1;
        vendorCommandLong[12] = 1;
        // Sequences whose bytes are all fixed are written as array literals; the others are sized
        // up front and filled by index, which leaves their unassigned slots at 0.
        byte[] vendorCommandShort = {31, 31, 1};
        byte[] initPrinter = {27, 64};
        byte[] pageMode = {27, 76};
        (new byte[1])[0] = 24;
        (new byte[1])[0] = 12;
        byte[] printPageData = {27, 12};
        byte[] standardMode = {27, 83};
        byte[] motionUnits = new byte[4];
        motionUnits[0] = 29;
        motionUnits[1] = 80;
        byte[] internationalCharset = new byte[3];
        internationalCharset[0] = 27;
        internationalCharset[1] = 82;
        byte[] codePage = new byte[3];
        codePage[0] = 27;
        codePage[1] = 116;
        (new byte[1])[0] = 10;
        (new byte[1])[0] = 13;
        byte[] lineSpacing = new byte[3];
        lineSpacing[0] = 27;
        lineSpacing[1] = 51;
        byte[] charRightSpacing = new byte[3];
        charRightSpacing[0] = 27;
        charRightSpacing[1] = 32;
        // Five bytes, with index 3 left at 0.
        byte[] cashDrawerPulse = new byte[5];
        cashDrawerPulse[0] = 16;
        cashDrawerPulse[1] = 20;
        cashDrawerPulse[2] = 1;
        cashDrawerPulse[4] = 1;
        byte[] cutPaper = new byte[3];
        cutPaper[0] = 29;
        cutPaper[1] = 86;
        byte[] feedAndCut = new byte[4];
        feedAndCut[0] = 29;
        feedAndCut[1] = 86;
        feedAndCut[2] = 66;
        byte[] printAreaWidth = {29, 87, 118, 2};
        byte[] absolutePosition = new byte[4];
        absolutePosition[0] = 27;
        absolutePosition[1] = 36;
        byte[] alignment = new byte[3];
        alignment[0] = 27;
        alignment[1] = 97;
        byte[] charSize = new byte[3];
        charSize[0] = 29;
        charSize[1] = 33;
        byte[] font = new byte[3];
        font[0] = 27;
        font[1] = 77;
        byte[] bold = new byte[3];
        bold[0] = 27;
        bold[1] = 69;
        byte[] underline = new byte[3];
        underline[0] = 27;
        underline[1] = 45;
        byte[] upsideDown = new byte[3];
        upsideDown[0] = 27;
        upsideDown[1] = 123;
        byte[] reversePrint = new byte[3];
        reversePrint[0] = 29;
        reversePrint[1] = 66;
        byte[] rotate90 = new byte[3];
        rotate90[0] = 27;
        rotate90[1] = 86;
        byte[] printDownloadedImage = new byte[3];
        printDownloadedImage[0] = 29;
        printDownloadedImage[1] = 47;
        byte[] printStoredImage = new byte[4];
        printStoredImage[0] = 28;
        printStoredImage[1] = 112;
        printStoredImage[2] = 1;
        byte[] barcodeTextPosition = new byte[3];
        barcodeTextPosition[0] = 29;
        barcodeTextPosition[1] = 72;
        byte[] barcodeTextFont = new byte[3];
        barcodeTextFont[0] = 29;
        barcodeTextFont[1] = 102;
        // -94 is the Java signed byte for unsigned 162, since a byte holds -128 to 127; -80 in
        // pageModeArea below likewise stands for 176.
        byte[] barcodeHeight = {29, 104, -94};
        byte[] barcodeUpcA = {29, 107, 65, 12};
        // Of its ten bytes only indexes 0, 1 and 6 to 9 are set, so indexes 2 to 5 stay 0.
        byte[] pageModeArea = new byte[10];
        pageModeArea[0] = 27;
        pageModeArea[1] = 87;
        pageModeArea[6] = 72;
        pageModeArea[7] = 2;
        pageModeArea[8] = -80;
        pageModeArea[9] = 4;
        byte[] pageDirection = new byte[3];
        pageDirection[0] = 27;
        pageDirection[1] = 84;
        byte[] absoluteVerticalPosition = new byte[4];
        absoluteVerticalPosition[0] = 29;
        absoluteVerticalPosition[1] = 36;
        byte[] relativeVerticalPosition = new byte[4];
        relativeVerticalPosition[0] = 29;
        relativeVerticalPosition[1] = 92;
        byte[] kanjiUnderline = new byte[3];
        kanjiUnderline[0] = 28;
        kanjiUnderline[1] = 45;
        // The four 8-byte arrays from here on share the bytes 29, 40, 107, 3, 0, 49 at indexes 0
        // to 5 and differ only at indexes 6 and 7.
        byte[] qrModuleSize = new byte[8];
        qrModuleSize[0] = 29;
        qrModuleSize[1] = 40;
        qrModuleSize[2] = 107;
        qrModuleSize[3] = 3;
        qrModuleSize[5] = 49;
        qrModuleSize[6] = 67;
        qrModuleSize[7] = 3;
        byte[] qrErrorLevel = new byte[8];
        qrErrorLevel[0] = 29;
        qrErrorLevel[1] = 40;
        qrErrorLevel[2] = 107;
        qrErrorLevel[3] = 3;
        qrErrorLevel[5] = 49;
        qrErrorLevel[6] = 69;
        qrErrorLevel[7] = 48;
        byte[] qrStoreData = new byte[8];
        qrStoreData[0] = 29;
        qrStoreData[1] = 40;
        qrStoreData[2] = 107;
        qrStoreData[3] = 3;
        qrStoreData[5] = 49;
        qrStoreData[6] = 80;
        qrStoreData[7] = 48;
        byte[] qrPrint = new byte[8];
        qrPrint[0] = 29;
        qrPrint[1] = 40;
        qrPrint[2] = 107;
        qrPrint[3] = 3;
        qrPrint[5] = 49;
        qrPrint[6] = 81;
        qrPrint[7] = 48;
    }
}
