package com.welreno.dp_nusblist;

import static com.welreno.dp_nusblist.ConnectTest.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.HostApp;

/** The rules and branches the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private static HostApp connected() {
        HostApp app = HostApp.connected();
        app.factory.busy = false; // a print job that an earlier test left busy would hold back paper checks
        return app;
    }

    private static String paperCheck(HostApp app) {
        app.printer.clear();
        app.factory.is_connectdevice();
        HostApp.runFor(0);
        return hex(app.printer.received());
    }

    @Test
    public void settingsAreClampedAndBadQrArgumentsRejected() {
        HostApp app = connected();
        USBFactory factory = app.factory;
        factory.setLableBit(30);
        factory.setLableBit(250);
        factory.setPrintSeep(10);
        factory.setPrintSeep(2000);
        factory.setCursorandLendDistance(500);
        assertThrows(NullPointerException.class, () -> factory.PrintQR("A", 1, 0, 1));

        assertEquals("1F 2D 66 02 32 00 1F 2D 66 02 C8 00 1F 2D 73 04 32 00 32 00 1F 2D 73 04 40 06 40 06 "
                + "1F 2D 44 04 58 00 2C 01", hex(app.printer.received()));
    }

    @Test
    public void alignmentTable() {
        assertArrayEquals(new byte[] { 0x1B, 0x61, 0 }, USBFactory.Align(null));
        assertArrayEquals(new byte[] { 0x1B, 0x61, 0 }, USBFactory.Align("1"));
        assertArrayEquals(new byte[] { 0x1B, 0x61, 1 }, USBFactory.Align("2"));
        assertArrayEquals(new byte[] { 0x1B, 0x61, 2 }, USBFactory.Align("3"));
    }

    @Test
    public void replyPatterns() throws InterruptedException {
        HostApp app = connected();
        // Only the first three bytes are matched.
        app.printer.reply((byte) 0, (byte) 0xFC, (byte) 0x4F, (byte) 0x4B);
        assertEquals(4, app.take(33).arg1);
        assertEquals(0, app.count(USBFactory.PRINTSTATE));

        // A pending paper check takes the next reply as its answer, whatever that reply is, when
        // the status reply comes in a later read: here the reply is read before the query goes out.
        app.printer.paper = false;
        app.factory.is_connectdevice();
        app.printer.reply((byte) 0xFC, (byte) 0x4F, (byte) 0x4B);
        for (int i = 0; i < 500 && !app.factory.handler.hasMessages(33); i++) {
            Thread.sleep(10);
        }
        assertTrue(app.take(USBFactory.PRINTSTATE).getData().getBoolean("printstate"));
        assertEquals("0", app.take(USBFactory.CHECKPAGE_RESULT).getData().getString("state"));
    }

    @Test
    public void connectReplacesAReadThreadThatHasEnded() {
        HostApp app = connected();
        // An interrupt ends the read thread only when it lands after the thread's sleep and before
        // its next check, so interrupts are sent without pause until it has ended.
        ReadThread reader = USBFactory.mReadThread;
        long end = System.currentTimeMillis() + 5000;
        while (reader.isAlive() && System.currentTimeMillis() < end) {
            reader.interrupt();
        }
        assertFalse(reader.isAlive());

        app = connected();
        app.printer.reply((byte) 0xFC, (byte) 0x4F, (byte) 0x4B);
        assertTrue(app.take(USBFactory.PRINTSTATE).getData().getBoolean("printstate"));
    }

    @Test
    public void busyHoldsBackPaperChecksUntilAPrintReply() {
        HostApp app = connected();
        app.factory.PrintText("A", 0, 0, 0);
        assertEquals("", paperCheck(app));
        app.printer.reply((byte) 0x1F, (byte) 0x29, (byte) 0x31);
        assertTrue(app.take(USBFactory.UPLOADIMAGE).getData().getBoolean("uploadimage"));
        assertEquals("", paperCheck(app));
        app.printer.reply((byte) 0xFC, (byte) 0x6E, (byte) 0x6F);
        assertFalse(app.take(USBFactory.PRINTSTATE).getData().getBoolean("printstate", true));
        assertEquals("1B 40 10 04 01", paperCheck(app));

        app.factory.LabelBegin(240, 160);
        app.factory.Printcolumncontent("A", 0, "B", 0, "C", 0, "D", 0);
        assertEquals("", paperCheck(app));
        app.factory.setDeviceName("P1");
        assertEquals("1B 40 10 04 01", paperCheck(app));
    }
}
