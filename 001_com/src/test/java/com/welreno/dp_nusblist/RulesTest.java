/*
 * Checks the rules the USBFactory jobs rest on: settings clamped to ranges, the alignment, size
 * and spacing tables of EscPosCommands, and the range checks on QR arguments. It also checks how
 * printer replies are matched and that a read thread which has ended is replaced on connect.
 * Expected bytes are compared as hex text through ConnectTest.hex.
 */
package com.welreno.dp_nusblist;

import static com.welreno.dp_nusblist.ConnectTest.hex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.a.encoding.HexStringEncoder;
import com.printer.command.EscPosCommands;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.HostApp;

/** The rules and branches the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private static String text(int align, int size, int spacing) {
        // Formatting the single character "A" leaves only the table bytes to differ between cases.
        return hex(EscPosCommands.buildFormattedText("A", align, size, spacing));
    }

    @Test
    public void settingsAreClamped() {
        HostApp app = HostApp.connected();
        USBFactory factory = app.factory;
        factory.setLableBit(30);
        factory.setLableBit(250);
        factory.setPrintSeep(10);
        factory.setPrintSeep(2000);
        factory.setCursorandLendDistance(500);
        factory.PrintCuerv(0, 0, 0);
        factory.PrintCuerv(150, 0, 0);

        // Traced: label bit 30 rises to 50 (32 00) and 250 falls to 200 (C8 00). Speed 10 rises to
        // 50, and 2000 falls to 1600 (40 06). Distance 500 falls to 300 (2C 01). PrintCuerv's
        // first value 0 rises to 01, and 150 falls to 100 (64).
        assertEquals("1F 2D 66 02 32 00 1F 2D 66 02 C8 00 1F 2D 73 04 32 00 32 00 1F 2D 73 04 40 06 40 06 "
                + "1F 2D 44 04 58 00 2C 01 1B 27 01 00 00 00 00 1B 27 64 00 00 00 00", hex(app.printer.received()));
    }

    @Test
    public void alignmentSizeAndSpacingTables() {
        // Alignment 3 gives 02, 1 and 0 give 00, and 2 gives 01. Sizes 1, 5 and 0 give 00, 3 gives
        // 10 and 4 gives 01. Spacing 35 is not in the table and gives 00, while 30 and 50 give 30
        // and 50.
        assertEquals("1B 40 1B 33 00 1D 21 00 1B 61 02 41 0D 0A", text(3, 1, 0));
        assertEquals("1B 40 1B 33 00 1D 21 00 1B 61 00 41 0D 0A", text(1, 5, 35));
        assertEquals("1B 40 1B 33 30 1D 21 10 1B 61 00 41 0D 0A", text(0, 3, 30));
        assertEquals("1B 40 1B 33 50 1D 21 01 1B 61 01 41 0D 0A", text(2, 4, 50));
    }

    @Test
    public void qrArgumentsAreChecked() {
        // The first value (2 to 6) becomes the 1D 77 byte. The second (0 to 16) and third (1 to 4)
        // follow 1D 6B 61, then comes the data length as two bytes, low byte first.
        assertEquals("1B 40 1D 77 02 1D 6B 61 00 01 01 00 41", hex(EscPosCommands.buildQrCode("A", 2, 0, 1)));
        assertEquals("1B 40 1D 77 06 1D 6B 61 10 04 01 00 41", hex(EscPosCommands.buildQrCode("A", 6, 16, 4)));
        // Each tuple steps one value just outside its range, and a NullPointerException is
        // expected for each.
        for (int[] bad : new int[][] { { 1, 0, 1 }, { 7, 0, 1 }, { 2, -1, 1 }, { 2, 17, 1 }, { 2, 0, 0 }, { 2, 0, 5 } }) {
            assertThrows(NullPointerException.class, () -> EscPosCommands.buildQrCode("A", bad[0], bad[1], bad[2]));
        }
        // Size 8 shows as 31 43 08, and 13 data bytes give a store length of 16 (10 00).
        String thirteen = hex(EscPosCommands.buildQrCodeAligned("ABCDEFGHIJKLM", 8, 1));
        assertTrue(thirteen, thirteen.startsWith("1B 40 1D 28 6B 03 00 31 43 08 1D 28 6B 03 00 31 45 30 1D 28 6B 10 00"));
    }

    @Test
    public void replyPatterns() throws InterruptedException {
        HostApp app = HostApp.connected();
        // Only the first three bytes are matched.
        app.printer.reply((byte) 0, (byte) 0xFC, (byte) 0x4F, (byte) 0x4B);
        assertEquals(4, app.take(USBFactory.BACKDATA).arg1);
        assertEquals(0, app.count(USBFactory.PRINTSTATE));

        // A pending paper check takes the next reply as its answer, whatever that reply is, when
        // the status reply comes in a later read: here the reply is read before the query goes out.
        app.printer.paper = false;
        app.factory.is_connectdevice();
        app.printer.reply((byte) 0xFC, (byte) 0x4F, (byte) 0x4B);
        // Polls the factory's handler for up to 500 x 10 ms without handling its messages, so they
        // are still queued for take.
        for (int i = 0; i < 500 && !app.factory.handler.hasMessages(USBFactory.BACKDATA); i++) {
            Thread.sleep(10);
        }
        assertTrue(app.take(USBFactory.PRINTSTATE).getData().getBoolean("printstate"));
        assertEquals("0", app.take(USBFactory.CHECKPAGE_RESULT).getData().getString("state"));
    }

    @Test
    public void connectReplacesAReadThreadThatHasEnded() {
        HostApp app = HostApp.connected();
        USBFactory.getUsbFactory(null); // the read thread ends on its next reply
        app.printer.reply((byte) 0xFC, (byte) 0x4F, (byte) 0x4B);
        // Waiting until the old thread has ended means the reply below is answered only if the
        // next connect starts a new read thread.
        assertTrue(HostApp.runUntil(() -> !USBFactory.mReadThread.isAlive()));

        app = HostApp.connected();
        app.printer.reply((byte) 0xFC, (byte) 0x4F, (byte) 0x4B);
        assertTrue(app.take(USBFactory.PRINTSTATE).getData().getBoolean("printstate"));
    }

    @Test
    public void keyEncoderComplementsTheReversedText() {
        // "ab" is the bytes 61 62; reversed they are 62 61, and each complemented gives 9D 9E.
        assertEquals("9D9E", HexStringEncoder.encode("ab"));
    }
}
