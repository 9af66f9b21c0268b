/*
 * Stand-in for a USB printer, part 1 of 3 (see the README): a Robolectric shadow of
 * UsbDeviceConnection that hands both bulkTransfer forms to the attached StandInPrinter instead of
 * Robolectric's one shared pipe. Claiming and releasing interfaces stay with the shadow it extends.
 */
package standin;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

@Implements(UsbDeviceConnection.class)
public class PrinterConnectionShadow extends ShadowUsbDeviceConnection {

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        StandInPrinter printer = StandInPrinter.attached;
        if (printer == null) {
            return -1;
        }
        if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
            return printer.send(buffer, offset, length, timeout);
        }
        return printer.receive(buffer, offset, length);
    }
}
