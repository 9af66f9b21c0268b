package com.welreno.dp_nusblist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welreno.dp_nusblist.port.CommandSender;
import com.welreno.printer.ByteDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.HostApp;
import standin.StandInPrinter;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    /** The key encoding of the reply text "1F 2D 53 57 50 35 38 EF 23 1A " (key WP58, then paper). */
    static final String ANSWER = "DFBECEDFCCCDDFB9BADFC7CCDFCACCDFCFCADFC8CADFCCCADFBBCDDFB9CE";

    /**
     * Renders bytes as spaced upper-case hex; the other tests import it to compare whole commands
     * as strings.
     */
    static String hex(byte[] bytes) {
        return ByteDecoder.decode(bytes, 0, bytes.length);
    }

    @Test
    public void connectAnswersTheKeyQueryAndReportsThePaperState() {
        HostApp app = new HostApp();
        app.factory.busy = false; // a print job that an earlier test left busy would hold back the paper check
        app.printer = StandInPrinter.attach(true);

        assertTrue(app.factory.connectUsb(app.printer.manager, app.printer.device));
        HostApp.runFor(1000);

        assertEquals("0", app.take(USBFactory.CHECKPAGE_RESULT).getData().getString("state"));
        assertTrue(HostApp.runUntil(() -> CommandSender.state == 1));
        // In order: the key query, the paper query, then the key query bytes followed by the
        // encoded answer.
        assertEquals("1F 2D 53 1B 40 10 04 01 1F 2D 53 " + hex(ANSWER.getBytes()), hex(app.printer.received()));
        assertTrue(app.factory.getconnectstate());

        app.printer.paper = false;
        app.factory.Check_Paper();
        assertEquals("1", app.take(USBFactory.CHECKPAGE_RESULT).getData().getString("state"));
    }

    @Test
    public void connectAnswersAKeyReplyThatFillsTheReadBuffer() {
        HostApp app = new HostApp();
        app.printer = StandInPrinter.attach(true);
        app.printer.key = "K".repeat(57); // with 1F 2D 53, the read thread's 60-byte buffer

        assertTrue(app.factory.connectUsb(app.printer.manager, app.printer.device));
        HostApp.runFor(1000);
        // Passing shows that a key reply filling the whole read buffer is still answered.
        assertTrue(HostApp.runUntil(() -> CommandSender.state == 1));
    }

    @Test
    public void connectWithoutPermissionFails() {
        StandInPrinter printer = StandInPrinter.attach(false);

        // Without USB permission, connectUsb returns false.
        assertFalse(new HostApp().factory.connectUsb(printer.manager, printer.device));
    }
}
