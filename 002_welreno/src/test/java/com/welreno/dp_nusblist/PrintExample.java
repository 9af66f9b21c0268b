package com.welreno.dp_nusblist;

import android.os.Message;

import com.welreno.dp_nusblist.port.CommandSender;
import com.welreno.printer.ByteDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.HostApp;
import standin.StandInPrinter;

/**
 * The start of this part: what an app does to print a line of text and a QR code and to check the
 * paper, against the stand-in printer. Run it with
 * mvn -q -pl 002_welreno test -Dtest=PrintExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class PrintExample {

    @Test
    public void printTextAndQrCode() {
        StandInPrinter printer = StandInPrinter.attach(true);
        HostApp app = new HostApp();
        USBFactory factory = USBFactory.getUsbFactory(app.handler);

        factory.connectUsb(printer.manager, printer.device);
        HostApp.runUntil(() -> CommandSender.state == 1);
        factory.PrintText("Hello, printer", 1, 0, 0);
        factory.PrintQR("https://example.com/receipt/42", 4);
        printer.reply((byte) 0xFC, (byte) 0x4F, (byte) 0x4B); // the printer reports the job printed
        HostApp.runUntil(() -> app.count(USBFactory.PRINTSTATE) > 0);
        int checks = app.count(USBFactory.CHECKPAGE_RESULT);
        factory.Check_Paper();
        HostApp.runUntil(() -> app.count(USBFactory.CHECKPAGE_RESULT) > checks);

        byte[] received = printer.received();
        System.out.println("printer received: " + ByteDecoder.decode(received, 0, received.length));
        for (Message msg : app.messages) {
            System.out.println("app got what=" + msg.what + " data=" + msg.peekData()
                    + (msg.obj instanceof byte[] ? " bytes=" + ByteDecoder.decode((byte[]) msg.obj, 0, msg.arg1) : ""));
        }
    }
}
