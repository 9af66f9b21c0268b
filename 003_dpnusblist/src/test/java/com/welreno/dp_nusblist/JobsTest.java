package com.welreno.dp_nusblist;

import static com.welreno.dp_nusblist.ConnectTest.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Message;
import android.util.TypedValue;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.HostApp;

/** One test per job of USBFactory, as an app calls it, against a connected stand-in printer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JobsTest {
    /**
     * One raster row of halfDark: 1D 76 30, a mode byte, width 02 00 in bytes (16 dots / 8),
     * height 01 00, then FF for the eight black dots and 00 for the eight white ones.
     */
    static final String ROW = " 1D 76 30 00 02 00 01 00 FF 00";
    private HostApp app;
    private USBFactory factory;

    @Before
    public void connect() {
        app = HostApp.connected();
        factory = app.factory;
        factory.busy = false; // a print job that an earlier test left busy would hold back paper checks
    }

    /**
     * Clears the printer's record first, so the hex holds only what this job sent.
     */
    private String sent(Runnable job) {
        app.printer.clear();
        job.run();
        return hex(app.printer.received());
    }

    /**
     * Takes ints so values such as 0xFC need no casts; each is narrowed to a byte before the
     * printer replies, then the first message with the given what is taken.
     */
    private Message replied(int what, int... reply) {
        byte[] bytes = new byte[reply.length];
        for (int i = 0; i < reply.length; i++) {
            bytes[i] = (byte) reply[i];
        }
        app.printer.reply(bytes);
        return app.take(what);
    }

    /** 16 x 2 dots, the left half black. */
    static Bitmap halfDark() {
        Bitmap bitmap = Bitmap.createBitmap(16, 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint black = new Paint();
        black.setColor(Color.BLACK);
        canvas.drawRect(0, 0, 8, 2, black);
        return bitmap;
    }

    /** A laid-out 64 x 32 TextView, black text and no background of its own. */
    static TextView view() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        view.setText("HI");
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28);
        view.setTextColor(Color.BLACK);
        view.measure(MeasureSpec.makeMeasureSpec(64, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(32, MeasureSpec.EXACTLY));
        view.layout(0, 0, 64, 32);
        return view;
    }

    /** The raster of a 64-dot-wide image: its header, and dark dots and light dots in its data. */
    static void assertDrawn(String header, String bytes) {
        assertTrue(bytes, bytes.startsWith(header));
        // Strips the row headers that repeat before each row, leaving only pixel bytes. A nonzero
        // hex digit proves some dark dots and a 00 some light ones, without fixing the glyph
        // shapes.
        String data = bytes.substring(header.length()).replace(" 1D 76 30 00 08 00 01 00", "");
        assertTrue(bytes, data.matches(".*[1-9A-F].*") && data.contains("00"));
    }

    @Test
    public void connectAgainWhileOpenReopensAndRunsTheHandshakeAgain() {
        app.printer.clear();
        assertTrue(factory.connectUsb(app.printer.manager, app.printer.device));
        // connectUsb returns true at once, but the connection reads as down until the handshake is
        // answered again.
        assertFalse(factory.getconnectstate());
        HostApp.runFor(1000);

        assertEquals("0", app.take(USBFactory.CHECKPAGE_RESULT).getData().getString("state"));
        assertTrue(hex(app.printer.received()).startsWith("1F 2D 53 1B 40 10 04 01 1F 2D 53"));
        assertTrue(factory.getconnectstate());
    }

    @Test
    public void paperCheck() {
        // PaperCut leaves the factory busy, so the next Check_Paper sends nothing until the print
        // reply below clears it.
        factory.PaperCut();
        assertEquals("", sent(() -> {
            factory.Check_Paper();
            HostApp.runFor(300);
        }));
        assertTrue(replied(USBFactory.PRINTSTATE, 0xFC, 0x4F, 0x4B).getData().getBoolean("printstate"));
        assertEquals("1B 40 10 04 01", sent(() -> {
            factory.is_connectdevice();
            HostApp.runFor(0);
        }));
        assertEquals("0", app.take(USBFactory.CHECKPAGE_RESULT).getData().getString("state"));

        app.messages.clear();
        app.printer.paper = false;
        // With the paper out, the same check answers "1".
        factory.Check_Paper();
        assertEquals("1", app.take(USBFactory.CHECKPAGE_RESULT).getData().getString("state"));

        // The write blocks reads for a second, so Check_Paper2 reads nothing and returns zeros.
        app.printer.clear();
        assertEquals("00 00 00 00 00 00 00 00 00 00 00 00 00", factory.Check_Paper2());
        assertEquals("1B 40 10 04 01", hex(app.printer.received()));
    }

    @Test
    public void printerRepliesReachTheApp() {
        assertTrue(replied(USBFactory.PRINTSTATE, 0xFC, 0x4F, 0x4B).getData().getBoolean("printstate"));
        // Every reply also arrives raw as message 33, with the read bytes in obj and their count
        // in arg1; only the first bytes are compared, because obj can be longer than the reply.
        Message raw = app.take(33);
        assertEquals("FC 4F 4B", hex((byte[]) raw.obj).substring(0, 8));
        assertEquals(3, raw.arg1);
        // FC 6E 6F gives printstate false; 1F 29 31 and 1F 29 30 give uploadimage true and false.
        assertFalse(replied(USBFactory.PRINTSTATE, 0xFC, 0x6E, 0x6F).getData().getBoolean("printstate", true));
        assertTrue(replied(USBFactory.UPLOADIMAGE, 0x1F, 0x29, 0x31).getData().getBoolean("uploadimage"));
        assertFalse(replied(USBFactory.UPLOADIMAGE, 0x1F, 0x29, 0x30).getData().getBoolean("uploadimage", true));
    }

    @Test
    public void text() {
        // Spacing 10 becomes 0x10, size 2 becomes 0x11 and alignment 2 becomes 1B 61 01; the
        // six-argument form adds 1B 2D 01 and 1D 42 01 for its two extra flags.
        assertEquals("1B 40 1B 33 10 1D 21 11 1B 61 01 41 42 0D 0A", sent(() -> factory.PrintText("AB", 2, 2, 10)));
        assertEquals("1B 40 1B 33 60 1B 2D 01 1D 42 01 1D 21 01 1B 61 02 41 42 0D 0A",
                sent(() -> factory.PrintText("AB", 3, 4, 60, 1, 1)));
        assertEquals("1B 61 01", sent(() -> factory.Align_Type("2")));
        assertArrayEquals(new byte[] { 0x1B, 0x61, 2 }, USBFactory.Align("3"));
        // The default GBK coding turns the character into D6 D0; UTF-8 gives E4 B8 AD.
        assertEquals("1B 40 1B 33 00 1D 21 00 1B 61 00 D6 D0 0D 0A", sent(() -> factory.PrintText("中", 0, 0, 0)));
        try {
            factory.setCoding("UTF-8");
            assertEquals("1B 40 1B 33 00 1D 21 00 1B 61 00 E4 B8 AD 0D 0A", sent(() -> factory.PrintText("中", 0, 0, 0)));
        } finally {
            // Restored in finally so the UTF-8 coding does not carry into later tests.
            factory.setCoding("GBK");
        }
    }

    @Test
    public void columns() {
        // Each column starts with 1B 24 and its position as two little-endian bytes: 100 is 64 00,
        // 200 is C8 00 and 300 is 2C 01.
        assertEquals("1B 40 1B 24 00 00 41 1B 24 64 00 42 1B 24 C8 00 43 1B 24 2C 01 44 0D 0A",
                sent(() -> factory.Printcolumncontent("A", 0, "B", 100, "C", 200, "D", 300)));
        // The extra argument 60 adds three spaces before the last column's text.
        assertEquals("1B 40 1B 24 00 00 41 1B 24 64 00 42 1B 24 C8 00 43 1B 24 2C 01 20 20 20 44 0D 0A",
                sent(() -> factory.Printcolumncontent("A", 0, "B", 100, "C", 200, "D", 300, 60)));
    }

    @Test
    public void barcode() {
        // 80 goes out as 0x50 after 1D 68, and the data length 03 comes before 31 32 33.
        assertEquals("1B 40 1B 61 01 1D 48 02 1D 68 50 1D 77 02 1D 6B 44 03 31 32 33",
                sent(() -> factory.PrintBarcode("123", 2, 80, 4, 2, 2)));
    }

    @Test
    public void qrCode() {
        String end = " 1D 28 6B 03 00 31 52 30 1D 28 6B 03 00 31 51 30";
        String store = " 1D 28 6B 03 00 31 45 30 1D 28 6B 05 00 31 50 30 41 42 1B 61 0";
        assertEquals("1B 40 1D 28 6B 03 00 31 43 04" + store + "1" + end, sent(() -> factory.PrintQR("AB", 4)));
        String longer = sent(() -> factory.PrintQR("A".repeat(300), 4));
        // The store command's length counts three header bytes plus the data, so 300 characters
        // give 2F 01 (303).
        assertTrue(longer, longer.contains(" 1D 28 6B 2F 01 31 50 30 41 "));
        // Module size 4 goes out as 04 while 9 falls back to 03; the argument 3 ends the store
        // part with 1B 61 02 instead of 01.
        assertEquals("1B 40 1D 28 6B 03 00 31 43 03" + store + "2" + end, sent(() -> factory.PrintQR("AB", 9, 3)));
        // The four-argument form uses the shorter 1D 77 and 1D 6B 61 commands instead of the 1D 28
        // 6B sequence.
        assertEquals("1B 40 1D 77 03 1D 6B 61 05 02 02 00 41 42", sent(() -> factory.PrintQR("AB", 3, 5, 2)));
    }

    @Test
    public void images() {
        Bitmap bitmap = halfDark();
        // The arguments 1 and 2 give 1B 61 01 and a row mode byte of 01; the bitmap's two dot rows
        // give two raster rows.
        assertEquals("1B 61 01" + ROW.replace("30 00", "30 01") + ROW.replace("30 00", "30 01"),
                sent(() -> factory.PrintImage(bitmap, 16, 1, 2)));
        assertEquals((ROW + ROW).trim(), sent(() -> factory.PrintImage(bitmap, 16)));
        // With 3, PrintPicture adds 1B 61 02 and sends eight rows for the same bitmap.
        assertEquals("1B 61 02" + ROW.repeat(8), sent(() -> factory.PrintPicture(bitmap, 16, 3)));
        // PrintImageByte only returns the bytes; the printer receives nothing.
        assertEquals("", sent(() -> assertEquals("1B 61 00" + ROW + ROW, hex(factory.PrintImageByte(bitmap, 16, 0, 1)))));
    }

    @Test
    public void viewAndTextImages() {
        assertDrawn("1B 61 00 1D 76 30 00 08 00 01 00", sent(() -> factory.PrintViewImage(view(), 64, 0)));
        assertDrawn("1B 61 01 1D 76 30 00 08 00 01 00", sent(() -> factory.PrintTextImage("HI", 64, 24, 2)));
    }

    @Test
    public void settings() {
        // Print mode 2 goes out as 02, but 0 goes out as 01.
        assertEquals("1F 2D 4D 01 02", sent(() -> factory.setprintmode(2)));
        assertEquals("1F 2D 4D 01 01", sent(() -> factory.setprintmode(0)));
        // 9600 is 0x2580, sent low byte first.
        assertEquals("1F 2D 55 01 80 25", sent(() -> factory.setBaudRate(9600)));
        // The first value, 58 00, is fixed; only the second follows the argument.
        assertEquals("1F 2D 44 04 58 00 78 00", sent(() -> factory.setCursorandLendDistance(120)));
        assertEquals("1F 2D 66 02 78 00", sent(() -> factory.setLableBit(120)));
        assertEquals("1F 2D 30 02 50 31 0D 0A 0D 0A 0D 0A", sent(() -> factory.setDeviceName("P1")));
        assertEquals("1F 2D 34 02 50 31 0D 0A 0D 0A 0D 0A", sent(() -> factory.setbtname("P1")));
        assertEquals("1F 2D 73 04 20 03 20 03", sent(() -> factory.setPrintSeep(800)));
        // 50 takes one byte, 300 takes two bytes as 2C 01, and 5 takes two bytes.
        assertEquals("1B 27 32 2C 01 05 00", sent(() -> factory.PrintCuerv(50, 300, 5)));
    }

    @Test
    public void paperHandling() {
        assertEquals("1B 40 12 54", sent(factory::PrintTestPage));
        assertEquals("0A", sent(factory::PrintBlankLine));
        assertEquals("1D 56 42 00", sent(factory::GapCut));
        assertEquals("1F 63", sent(factory::Calibration));
        assertEquals("1B 6D", sent(factory::PaperCut));
        assertEquals("1B 69", sent(factory::PaperAllCut));
    }

    @Test
    public void rawBytes() {
        assertEquals("01 02 03", sent(() -> factory.Sendbyte(new byte[] { 1, 2, 3 })));
        assertEquals("02 03", sent(() -> factory.Sendbyte(new byte[] { 1, 2, 3, 4 }, 1, 2)));
        assertArrayEquals(new byte[] { 1, 2, 3 }, USBFactory.byteArraysToBytes(new byte[][] { { 1 }, { 2, 3 } }));
    }

    @Test
    public void wholeLabel() {
        // 240 and 160 go out as F0 00 and A0 00; the last byte is the optional third argument, 0
        // when left out.
        assertEquals("1A 5B 01 00 00 00 00 F0 00 A0 00 00", sent(() -> factory.LabelBegin(240, 160)));
        assertEquals("1A 5B 01 00 00 00 00 F0 00 A0 00 01", sent(() -> factory.LabelBegin(240, 160, 1)));
        // The short form fills in 04 03 before the coordinates, and the text ends with a 00 byte.
        assertEquals("1A 31 00 04 03 0A 00 14 00 05 00 51 00", sent(() -> factory.LabelQRCode(10, 20, 5, "Q")));
        assertEquals("1A 31 00 02 06 0A 00 14 00 07 00 51 00", sent(() -> factory.LabelQRCode(10, 20, 2, 6, 7, "Q")));
        // Here the fourth argument 6 goes to the last field, and the second field takes 03.
        assertEquals("1A 31 00 02 03 0A 00 14 00 06 00 51 00", sent(() -> factory.LabelQRCode(10, 20, 2, 6, "Q")));
        assertEquals("1A 54 01 01 00 02 00 00 60 10 33 54 00", sent(() -> factory.LableText(1, 2, 3, 1, "T")));
        assertEquals("1A 54 01 01 00 02 00 00 60 11 20 54 00", sent(() -> factory.LableText(1, 2, 20, 1, 1, "T")));
        assertEquals("1A 21 00 00 00 00 00 10 00 02 00 FF 00 FF 00", sent(() -> factory.LableImage(0, 0, 16, halfDark())));
        assertEquals("1A 30 00 05 00 06 00 0C 50 01 02 31 32 33 00", sent(() -> factory.LableBarcode(5, 6, 80, 1, 2, "123")));
        // The seven-argument form replaces the 0C default with its third argument, 8.
        assertEquals("1A 30 00 05 00 06 00 08 50 01 02 31 32 33 00", sent(() -> factory.LableBarcode(5, 6, 8, 80, 1, 2, "123")));
        assertDrawn("1A 21 00 00 00 00 00 40 00 20 00", sent(() -> factory.LableViewImage(0, 0, 64, view())));
        assertDrawn("1A 21 00 00 00 00 00 40 00 20 00", sent(() -> factory.LableTextImage(0, 0, 64, 24, "HI")));
        assertEquals("1A 5D 00 1A 4F 00", sent(factory::Labelend));
    }

    @Test
    public void closeThenConnectAgain() {
        factory.CloseUSB();

        assertFalse(factory.getconnectstate());
        assertEquals(-1, USBFactory.port.write(new byte[] { 0x0A }, 0, 1));
        // After CloseUSB, the port write returns -1 and jobs send nothing.
        assertEquals("", sent(factory::PrintBlankLine));
        // The key reply and the paper-out reply reach the handler in one read.
        app.printer.paper = false;
        assertTrue(factory.connectUsb(app.printer.manager, app.printer.device));
        HostApp.runFor(1000);
        assertEquals("1", app.take(USBFactory.CHECKPAGE_RESULT).getData().getString("state"));
    }
}
