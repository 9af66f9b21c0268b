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

    @Test
    public void connectSendsBothQueriesAndReportsThePaperState() {
        HostApp app = new HostApp();
        app.printer = StandInPrinter.attach(true);

        assertTrue(app.factory.connectUsb(app.printer.manager, app.printer.device));

        assertEquals("0", app.take(USBFactory.CHECKPAGE_RESULT).getData().getString("state"));
        assertTrue(HostApp.runUntil(() -> CommandSender.state == 1));
        byte[] sent = app.printer.received();
        assertTrue(ByteDecoder.decode(sent, 0, sent.length).startsWith("1F 2D 53 1B 40 10 04 01 1F 2D 53 "));
        assertTrue(app.factory.getconnectstate());

        app.printer.paper = false;
        app.factory.Check_Paper();
        assertEquals("1", app.take(USBFactory.CHECKPAGE_RESULT).getData().getString("state"));
    }

    @Test
    public void connectWithoutPermissionFails() {
        StandInPrinter printer = StandInPrinter.attach(false);

        assertFalse(new HostApp().factory.connectUsb(printer.manager, printer.device));
    }
}
