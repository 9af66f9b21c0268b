/*
 * Checks the rules the SDK applies beneath single jobs: how out-of-range settings are clamped,
 * which bytes PrinterCommands builds for text and QR codes, and how printer replies become app
 * messages. It also checks that a read thread ended by a missing handler is replaced on the next
 * connect. The helpers print the single letter A, so whole commands compare as hex strings and
 * only the argument bytes differ.
 */
package com.welreno.dp_nusblist;

import static com.welreno.dp_nusblist.ConnectTest.hex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welreno.printer.PrinterCommands;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.HostApp;

/** The rules and branches the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private static String text(int align, int size, int spacing) {
        return hex(PrinterCommands.formatText("A", align, size, spacing));
    }

    private static String qr(int moduleSize, int eccLevel, int align) {
        return hex(PrinterCommands.buildQrCodeWithAlign("A", moduleSize, eccLevel, align, 1));
    }

    @Test
    public void settingsAreClamped() {
        HostApp app = HostApp.connected();
        USBFactory factory = app.factory;
        // The expected bytes show the ranges. Label values 30 and 250 become 0x32 (50) and 0xC8
        // (200). Speeds 10 and 2000 become 50 and 0x0640 (1600). Distance 500 becomes 0x012C
        // (300). The first curve argument 0 becomes 1, and 150 becomes 0x64 (100).
        factory.setLableBit(30);
        factory.setLableBit(250);
        factory.setPrintSeep(10);
        factory.setPrintSeep(2000);
        factory.setCursorandLendDistance(500);
        factory.PrintCuerv(0, 0, 0);
        factory.PrintCuerv(150, 0, 0);

        assertEquals("1F 2D 66 02 32 00 1F 2D 66 02 C8 00 1F 2D 73 04 32 00 32 00 1F 2D 73 04 40 06 40 06 "
                + "1F 2D 44 04 58 00 2C 01 1B 27 01 00 00 00 00 1B 27 64 00 00 00 00", hex(app.printer.received()));
    }

    @Test
    public void alignmentSizeAndSpacingTables() {
        // Alignments 0 and 1 give 00, 2 gives 01 and 3 gives 02. Size 5 and spacing 35 give 00,
        // while spacings 30 and 50 come out as 0x30 and 0x50.
        assertEquals("1B 40 1B 33 00 1D 21 00 1B 61 02 41 0D 0A", text(3, 1, 0));
        assertEquals("1B 40 1B 33 00 1D 21 00 1B 61 00 41 0D 0A", text(1, 5, 35));
        assertEquals("1B 40 1B 33 30 1D 21 10 1B 61 00 41 0D 0A", text(0, 3, 30));
        assertEquals("1B 40 1B 33 50 1D 21 01 1B 61 01 41 0D 0A", text(2, 4, 50));
    }

    @Test
    public void qrArgumentsAreClampedThenChecked() {
        // Module size 1 is raised to 02 and 8 is lowered to 06; after 1D 6B 61, the arguments 20
        // and 5 give 0F 04, while the other three calls give 02 01.
        assertEquals("1B 40 1B 61 00 1D 77 02 1D 6B 61 02 01 01 00 41", qr(1, 1, 1));
        assertEquals("1B 40 1B 61 00 1D 77 06 1D 6B 61 0F 04 01 00 41", qr(6, 20, 5));
        assertEquals("1B 40 1B 61 00 1D 77 06 1D 6B 61 02 01 01 00 41", qr(8, 2, 1));
        assertEquals("1B 40 1B 61 00 1D 77 02 1D 6B 61 02 01 01 00 41", qr(2, 2, 0));
        // Here module size 8 is kept and 1 is raised to 03.
        assertTrue(hex(PrinterCommands.buildQrCode("A", 8, 1)).startsWith("1B 40 1D 28 6B 03 00 31 43 08 "));
        assertTrue(hex(PrinterCommands.buildQrCode("A", 1, 1)).startsWith("1B 40 1D 28 6B 03 00 31 43 03 "));
    }

    @Test
    public void replyPatternsMatchAnywhereInTheHexText() {
        HostApp app = HostApp.connected();
        // Two bytes FC 4F are enough for a print-state message, and a single longer reply yields
        // both a print state and a paper state.
        app.printer.reply((byte) 0xFC, (byte) 0x4F);
        assertTrue(app.take(USBFactory.PRINTSTATE).getData().getBoolean("printstate"));
        assertEquals(0, app.count(USBFactory.CHECKPAGE_RESULT));

        app.printer.reply((byte) 0x01, (byte) 0x12);
        assertEquals("1", app.take(USBFactory.CHECKPAGE_RESULT).getData().getString("state"));

        app.printer.reply((byte) 0xFC, (byte) 0x6E, (byte) 0x6F, (byte) 0xEF, (byte) 0x23, (byte) 0x1A);
        assertFalse(app.take(USBFactory.PRINTSTATE).getData().getBoolean("printstate", true));
        assertEquals("0", app.take(USBFactory.CHECKPAGE_RESULT).getData().getString("state"));
    }

    @Test
    public void readThreadEndsWithoutACallbackHandlerAndConnectStartsANewOne() {
        HostApp app = HostApp.connected();
        // With a null handler, the next reply ends the read thread and no message reaches the app.
        USBFactory.getUsbFactory(null);
        app.printer.reply((byte) 0xFC, (byte) 0x4F, (byte) 0x4B);
        assertTrue(HostApp.runUntil(() -> !USBFactory.mReadThread.isAlive()));
        assertEquals(0, app.count(USBFactory.PRINTSTATE));

        app = HostApp.connected();
        app.printer.reply((byte) 0xFC, (byte) 0x4F, (byte) 0x4B);
        assertTrue(app.take(USBFactory.PRINTSTATE).getData().getBoolean("printstate"));
    }
}
