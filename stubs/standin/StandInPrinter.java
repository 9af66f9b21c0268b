/*
 * Stand-in for a USB printer, part 2 of 3 (see the README). It is no printer: it is a UsbDevice
 * with one interface (bulk OUT and bulk IN, 64-byte packets) attached to Robolectric's UsbManager,
 * that keeps every byte written to it and answers the two queries the SDK sends by itself: the
 * status query 10 04 01 with EF 23 1A (paper present) or FE 23 12 (paper out), and the key query
 * 1F 2D 53 with 1F 2D 53 followed by its key. A query counts when a transfer ends with it. Other
 * replies are pushed with reply(). An IN transfer takes one pending reply, else waits out its
 * timeout and returns -1. PrinterConnectionShadow routes the transfers here.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;

public final class StandInPrinter {
    private static final byte[] STATUS_QUERY = { 0x10, 0x04, 0x01 };
    private static final byte[] KEY_QUERY = { 0x1F, 0x2D, 0x53 };
    static volatile StandInPrinter attached;

    public final UsbManager manager;
    public final UsbDevice device;
    /** Whether the status query is answered with paper present. */
    public volatile boolean paper = true;
    public volatile String key = "WP58";
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private final ArrayDeque<byte[]> replies = new ArrayDeque<>();

    private StandInPrinter(UsbManager manager, UsbDevice device) {
        this.manager = manager;
        this.device = device;
    }

    /** Attaches a new printer, in place of any earlier one, with or without the app's permission. */
    public static StandInPrinter attach(boolean permission) {
        UsbEndpoint out = new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbInterface usbInterface = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        usbInterface.setEndpoints(new UsbEndpoint[] { out, in });
        UsbConfiguration configuration = new UsbConfiguration(1, "printer", 0xC0, 50);
        configuration.setInterfaces(new UsbInterface[] { usbInterface });
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0483, 0x5720, 0, 0, 0, "stand-in",
                "stand-in printer", "1.0", new UsbConfiguration[] { configuration }, "0001", false, false, false,
                false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                });
        UsbManager manager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        shadowOf(manager).addOrUpdateUsbDevice(device, permission);
        attached = new StandInPrinter(manager, device);
        return attached;
    }

    /** Every byte written to the printer so far. */
    public synchronized byte[] received() {
        return received.toByteArray();
    }

    /** Forgets the bytes received and the replies not yet read. */
    public synchronized void clear() {
        received.reset();
        replies.clear();
    }

    /** Queues a reply for the next IN transfer. */
    public synchronized void reply(byte... bytes) {
        replies.add(bytes.clone());
        notifyAll();
    }

    synchronized int receive(byte[] buffer, int offset, int length) {
        received.write(buffer, offset, length);
        if (endsWith(buffer, offset, length, STATUS_QUERY)) {
            reply(paper ? new byte[] { (byte) 0xEF, 0x23, 0x1A } : new byte[] { (byte) 0xFE, 0x23, 0x12 });
        } else if (endsWith(buffer, offset, length, KEY_QUERY)) {
            byte[] keyBytes = key.getBytes(StandardCharsets.US_ASCII);
            byte[] answer = Arrays.copyOf(KEY_QUERY, KEY_QUERY.length + keyBytes.length);
            System.arraycopy(keyBytes, 0, answer, KEY_QUERY.length, keyBytes.length);
            reply(answer);
        }
        return length;
    }

    synchronized int send(byte[] buffer, int offset, int length, int timeout) {
        long end = System.currentTimeMillis() + timeout;
        while (replies.isEmpty()) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return -1;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                // A native transfer is not interrupted; the flag stays for the caller to see.
                Thread.currentThread().interrupt();
                return -1;
            }
        }
        byte[] reply = replies.poll();
        int count = Math.min(reply.length, length);
        System.arraycopy(reply, 0, buffer, offset, count);
        if (count < reply.length) {
            replies.addFirst(Arrays.copyOfRange(reply, count, reply.length));
        }
        return count;
    }

    private static boolean endsWith(byte[] buffer, int offset, int length, byte[] query) {
        int end = offset + length;
        return length >= query.length && Arrays.equals(buffer, end - query.length, end, query, 0, query.length);
    }
}
