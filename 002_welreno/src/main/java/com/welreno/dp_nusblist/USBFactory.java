/*
 * Drives a printer over a USB bulk port through one process-wide object: getUsbFactory hands out
 * the single instance, connectUsb opens the shared static port and starts a UsbReadThread, and the
 * print and setting methods build byte commands and write them to that port. Setting methods
 * assemble fixed byte headers plus small payloads themselves. Text, barcode, image and label
 * methods get their bytes from PrinterCommands or PrinterCommands3 and pass them to CommandSender,
 * which uses send for receipt output and sendLabel for label elements. Replies flow back from the
 * read thread into UsbMessageHandler, which updates the static connectstate and forwards results
 * to the handler in mcallbackHandler. Because the port, flags and callback are static, every
 * caller shares them.
 */
package com.welreno.dp_nusblist;

import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.view.View;

import com.welreno.dp_nusblist.port.CommandSender;
import com.welreno.dp_nusblist.port.BulkUsbPort;
import com.welreno.printer.ByteDecoder;
import com.welreno.printer.PrinterCommands3;
import com.welreno.printer.PrinterCommands;
import com.welreno.printer.codec.BytesJoiner;

import java.util.Random;

public class USBFactory {
	/**
	 * Created in the constructor with no looper argument, so it runs on the thread that first
	 * called getUsbFactory; the delayed steps scheduled here and the replies posted by the read
	 * thread are handled there.
	 */
	Handler messageHandler;
	private static USBFactory instance;
	public static final int BACKDATA = 33;
	public static final int CHECKPAPER = 49;
	/**
	 * One port shared by every caller and by the read thread; being static final, it is reopened
	 * on reconnect rather than replaced.
	 */
	static final BulkUsbPort connection = new BulkUsbPort();
	private static final ByteDecoder byteSink = new ByteDecoder();
	/**
	 * Set once, to a random value from 1 to 100, when the first instance is created.
	 */
	public static int randomprintcount = 0;
	public static final int CHECKPAGE_RESULT = 25;
	public static final int UPLOADIMAGE = 281;
	public static final int PRINTSTATE = 34;
	/**
	 * Set false before each open and true when a reply with data arrives, so it reports that the
	 * printer has answered rather than merely that the port is open (compare IsOpened).
	 */
	public static boolean connectstate = false;
	/**
	 * Replaced on every getUsbFactory call, so replies go to the handler passed most recently; the
	 * read thread posts to it directly, and if it is null when data arrives the resulting
	 * exception ends that thread.
	 */
	public static Handler mcallbackHandler = null;
	/**
	 * Static so a reconnect can tell whether a reader from an earlier connection is still running
	 * and keep it.
	 */
	public static UsbReadThread mReadThread;

	/**
	 * Returns the one shared instance, creating it on the first call; the callback argument is
	 * stored on every call, even when the instance already exists.
	 */
	public static USBFactory getUsbFactory(Handler callback) {

		mcallbackHandler = callback;
		if (instance == null) {
			instance = new USBFactory();
			randomprintcount = new Random().nextInt(100) + 1;
		}
		return instance;
	}

	private USBFactory() {
		this.messageHandler = new UsbMessageHandler(this);
	}

	/**
	 * Reopens the shared port and makes sure a reader is running. An already open port is closed
	 * first, with a 500 ms pause before reopening. On success, message 54 is queued for 500 ms
	 * later; the handler then resets CommandSender and sends the CHECKPAPER command 300 ms after
	 * that, so the first check goes out about 800 ms after open. Returns the open result; on
	 * failure nothing is queued and the reader is left as it was.
	 */
	public boolean connectUsb(UsbManager usb_manager, UsbDevice mDevice) {
		if (connection.isOpen()) {
			connection.close();
			try {
				Thread.sleep(500);
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Cleared before opening so a true left over from the last connection cannot survive a
		// failed or silent reopen.
		connectstate = false;
		boolean bool = connection.open(usb_manager, mDevice);
		if (bool) {
			this.messageHandler.sendEmptyMessageDelayed(54, 500L);

			// A reader that is still alive is kept, since it reads from the same static port that
			// was just reopened.
			if (mReadThread != null) {
				if (!mReadThread.isAlive()) {
					try {
						Thread.sleep(300);
					}
					catch (InterruptedException e) {
						e.printStackTrace();
					}

					// a finished thread cannot be started again
					mReadThread = new UsbReadThread(this);
					mReadThread.start();
				}
			}
			else {
				
				// No reader has existed yet in this process, so one is created and started.
				mReadThread = new UsbReadThread(this);
				mReadThread.start();
			}
		}
		return bool;
	}

	/**
	 * Sends the CHECKPAPER command as soon as the handler runs, without cancelling a pending one
	 * as Check_Paper does.
	 */
	public void is_connectdevice() {
		this.messageHandler.sendEmptyMessageDelayed(CHECKPAPER, 0L);
	}

	/**
	 * Writes a five-byte command whose last byte is 2 when printmode is 2 and 1 for any other
	 * value, including 0 or negatives.
	 */
	public void setprintmode(int printmode) {
		byte[] a;
		if (printmode == 2) {
			a = new byte[] { 31, 45, 77, 1, 2 };
		}
		else
			a = new byte[] { 31, 45, 77, 1, 1 };
		if (connection != null)
			connection.write(a, 0, a.length);
	}

	public void setBaudRate(int baudrate) {
		byte[] headBytes = { 31, 45, 85, 1 };
		// The rate is converted by PrinterCommands.toShortBytes and appended after the four-byte
		// header.
		byte[] payBytes = PrinterCommands.toShortBytes(baudrate);
		byte[] contents = BytesJoiner.concat(new byte[][] { headBytes, payBytes });

		if (connection != null) {
			connection.write(contents, 0, contents.length);
		}
	}

	/**
	 * Caps the distance at 300 (450 is sent as 300) with no lower bound, then sends the header,
	 * the converted constant 88 and the converted distance.
	 */
	public void setCursorandLendDistance(int mCursorDistance) {
		byte[] headBytes = { 31, 45, 68, 4 };
		if (mCursorDistance > 300)
			mCursorDistance = 300;
		byte[] codeBytes = PrinterCommands.toShortBytes(88);
		byte[] payBytes = PrinterCommands.toShortBytes(mCursorDistance);
		byte[] contents = BytesJoiner.concat(new byte[][] { headBytes, codeBytes,
				payBytes });

		if (connection != null)
			connection.write(contents, 0, contents.length);
	}

	/**
	 * Clamps the value to 50..200 before sending: 30 becomes 50, 250 becomes 200, 120 is sent
	 * unchanged.
	 */
	public void setLableBit(int aa) {
		if (aa < 50)
			aa = 50;
		else if (aa > 200) {
			aa = 200;
		}

		byte[] headBytes = { 31, 45, 102, 2 };
		byte[] payBytes = PrinterCommands.toShortBytes(aa);

		byte[] all = BytesJoiner.concat(new byte[][] { headBytes, payBytes });
		if (connection != null)
			connection.write(all, 0, all.length);
	}

	/**
	 * Changes the static encoding of both command builders, so it affects every later text command
	 * from any caller.
	 */
	public void setCoding(String Coding) {
		PrinterCommands.encoding = Coding;
		PrinterCommands3.encoding = Coding;
	}

	/**
	 * The cast keeps only the low 8 bits of value: 300 becomes 44.
	 */
	private static byte[] singleByte(int value) {
		return new byte[] { (byte) value };
	}

	/**
	 * openAutoAllCutter and openAutoCutter send the same six-byte command and differ only in the
	 * last byte, 1 here and 0 there; closeAutoCutter puts 0 in the last two positions.
	 */
	public void openAutoAllCutter() {
		byte cutMode = 01;
		byte[] CommandBytes = { 31, 45, 97, 2, 1, cutMode };
		Sendbyte(CommandBytes);
	}

	public void openAutoCutter() {
		byte cutMode = 00;
		byte[] CommandBytes = new byte[] { 31, 45, 97, 2, 1, cutMode };
		Sendbyte(CommandBytes);
	}

	public void closeAutoCutter() {
		byte[] CommandBytes = new byte[] { 31, 45, 97, 2, 00, 00 };
		Sendbyte(CommandBytes);
	}

	/**
	 * closeAutoPaperFeed and openAutoPaperFeed differ only in the fifth byte, 1 versus 0.
	 */
	public void closeAutoPaperFeed() {
		byte[] CommandBytes = new byte[] { 31, 45, 53, 4, 1, 5, (byte) 200, 00 };
		Sendbyte(CommandBytes);
	}

	public void openAutoPaperFeed() {
		byte[] CommandBytes = new byte[] { 31, 45, 53, 4, 00, 5, (byte) 200, 00 };
		Sendbyte(CommandBytes);
	}

	/**
	 * Appends areAPaperFeed as one byte and pageline as two bytes, low byte first, to the fixed
	 * command: pageline 300 adds 44 then 1. Higher bits of either value are dropped.
	 */
	public void openAutoPaperFeed(int areAPaperFeed, int pageline) {

		byte[] CommandBytes = new byte[] { 31, 45, 53, 4, 00, 5, (byte) 200, 00 };
		byte[] byte2 = singleByte(areAPaperFeed);
		byte[] byte3 = new byte[] { (byte) pageline, (byte) (pageline >> 8) };
		Sendbyte(byteArraysToBytes(new byte[][] { CommandBytes, byte2, byte3 }));
	}

	/**
	 * Builds a three-byte prefix, one length byte, the name encoded with the platform default
	 * charset, then three CR LF pairs. The length byte counts encoded bytes, not characters, and
	 * wraps past 255 through singleByte.
	 */
	public void setDeviceName(String name) {
		byte[] btnamefront = new byte[] { 31, 45, 48 };
		byte[] nameBytes = name.getBytes();
		byte[] btnamelength = singleByte(nameBytes.length);
		byte[] btnameend = new byte[] { 13, 10, 13, 10, 13, 10 };

		byte[] pp = byteArraysToBytes(new byte[][] { btnamefront, btnamelength,
				nameBytes, btnameend });
		Sendbyte(pp);
	}

	/**
	 * Sums the part lengths, then copies each part in order into one new array: parts of 3, 1, 4
	 * and 6 bytes give 14. An empty outer array yields an empty result; a null part throws
	 * NullPointerException.
	 */
	public static byte[] byteArraysToBytes(byte[][] data) {
		int length = 0;
		for (int i = 0; i < data.length; i++) {
			length += data[i].length;
		}
		byte[] send = new byte[length];
		int k = 0;
		for (int i = 0; i < data.length; i++) {
			for (int j = 0; j < data[i].length; j++) {
				send[k++] = data[i][j];
			}
		}
		return send;
	}

	/**
	 * Same layout as setDeviceName, with 52 instead of 48 as the third prefix byte.
	 */
	public void setbtname(String name) {
		byte[] btnamefront = new byte[] { 31, 45, 52 };
		byte[] nameBytes = name.getBytes();
		byte[] btnamelength = singleByte(nameBytes.length);
		byte[] btnameend = new byte[] { 13, 10, 13, 10, 13, 10 };

		byte[] pp = byteArraysToBytes(new byte[][] { btnamefront,
				btnamelength, nameBytes, btnameend });
		Sendbyte(pp);
	}

	/**
	 * Clamps the speed to 50..1600 (2000 becomes 1600, 10 becomes 50) and sends the converted
	 * value twice after the header.
	 */
	public void setPrintSeep(int Speep) {
		byte[] headBytes = { 31, 45, 115, 4 };
		if (Speep > 1600)
			Speep = 1600;
		else if (Speep < 50) {
			Speep = 50;
		}
		byte[] payBytes = PrinterCommands.toShortBytes(Speep);
		byte[] payBytes1 = PrinterCommands.toShortBytes(Speep);
		byte[] contents = BytesJoiner.concat(new byte[][] { headBytes, payBytes,
				payBytes1 });
		if (connection != null)
			connection.write(contents, 0, contents.length);
	}

	/**
	 * Reflects replies rather than port state, so it is false right after connectUsb until data
	 * comes back.
	 */
	public boolean getconnectstate() {
		return connectstate;
	}

	/**
	 * True once the port is open, whether or not the printer has answered.
	 */
	public boolean IsOpened() {
		return connection.isOpen();
	}

	/**
	 * These fixed commands are written straight to the port, bypassing CommandSender.
	 */
	public void PrintTestPage() {
		byte[] CommandBytes = { 27, 64, 18, 84 };
		connection.write(CommandBytes, 0, CommandBytes.length);
	}

	public void PrintBlankLine() {
		byte[] CommandBytes = PrinterCommands.newLine();
		connection.write(CommandBytes, 0, CommandBytes.length);
	}

	public void GapCut() {
		byte[] CommandBytes = { 29, 86, 66, 0 };
		connection.write(CommandBytes, 0, CommandBytes.length);
	}

	public void Calibration() {
		byte[] CommandBytes = { 31, 99 };
		connection.write(CommandBytes, 0, CommandBytes.length);
	}

	/**
	 * Removing the pending CHECKPAPER first means several calls within 200 ms send the command
	 * once, 200 ms after the last call.
	 */
	public void Check_Paper() {
		this.messageHandler.removeMessages(CHECKPAPER);
		this.messageHandler.sendEmptyMessageDelayed(CHECKPAPER, 200L);
	}

	/**
	 * Raw write to the shared port; the settings, cutter, column and label begin/end methods all
	 * send through here rather than CommandSender.
	 */
	public void Sendbyte(byte[] con) {
		connection.write(con, 0, con.length);
	}

	public void Sendbyte(byte[] con, int be, int end) {
		connection.write(con, be, end);
	}

	/**
	 * Maps "3" to a last byte of 2, "2" to 1, and any other value, including null, to 0, then
	 * sends the result through CommandSender.
	 */
	public void Align_Type(String align_Type) {
		byte[] align_ctl = new byte[] { 27, 97, 0 };
		byte[] align_Left = new byte[] { 27, 97, 1 };
		byte[] align_right = new byte[] { 27, 97, 2 };
		byte[] align_central = align_ctl;

		byte[] cc = null;
		if (align_Type != null) {
			if (align_Type.equals("3"))
				cc = align_right;
			else if (align_Type.equals("2"))
				cc = align_Left;
			else {
				cc = align_central;
			}

		}
		else {
			cc = align_central;
		}
		CommandSender.send(cc, connection);
	}

	/**
	 * Same mapping as Align_Type, but it only returns the command so callers can combine it with
	 * other bytes; each call builds new arrays.
	 */
	public static byte[] Align(String state) {
		byte[] aa = new byte[] { 27, 97, 0 };
		byte[] bb = new byte[] { 27, 97, 1 };
		byte[] cc = new byte[] { 27, 97, 2 };
		byte[] compieByts = aa;

		if (state != null) {
			if (state.equals("3"))
				compieByts = cc;
			else if (state.equals("2"))
				compieByts = bb;
			else
				compieByts = aa;
		}
		else {
			compieByts = aa;
		}
		return compieByts;
	}

	public void PrintCuerv(int type, int xpos, int ypos) {
		byte[] CommandBytes = PrinterCommands.buildPrintSettings(type, xpos,
				ypos);
		CommandSender.send(CommandBytes, connection);
	}

	public void PrintText(String desc, int textdensity, int textTypeface,
			int lineDistance) {
		byte[] CommandBytes = PrinterCommands.formatText(desc, textdensity,
				textTypeface, lineDistance);
		CommandSender.send(CommandBytes, connection);
	}

	public void PrintText(String desc, int textdensity, int textTypeface,
			int lineDistance, int align, int model) {
		byte[] CommandBytes = PrinterCommands.formatTextWithExtras(desc,
				textdensity, textTypeface, lineDistance, align, model);
		CommandSender.send(CommandBytes, connection);
	}

	public void PrintBarcode(String barcodeNumber, int barcodemode,
			int barcodewidth, int barcodehigh, int codesize, int align) {
		byte[] CommandBytes = PrinterCommands.buildBarcode(barcodeNumber,
				barcodemode, barcodewidth, barcodehigh, codesize, align);
		CommandSender.send(CommandBytes, connection);
	}

	public void PrintQR(String barcodeNumber, int unitavges, int correctionlevel) {
		byte[] CommandBytes = PrinterCommands.buildQrCode(barcodeNumber,
				unitavges, correctionlevel);
		CommandSender.send(CommandBytes, connection);
	}

	/**
	 * Passes height as the second argument of buildQrCode and fixes the third at 2.
	 */
	public void PrintQR(String barcodeNumber, int height) {

		byte[] CommandBytes = PrinterCommands.buildQrCode(barcodeNumber,
				height, 2);
		CommandSender.send(CommandBytes, connection);
	}

	public void PrintQR(String barcodeNumber, int height, int unitavges,
			int correctionlevel, int align) {
		byte[] CommandBytes = PrinterCommands.buildQrCodeWithAlign(
				barcodeNumber, height, unitavges, correctionlevel, align);
		CommandSender.send(CommandBytes, connection);
	}

	/**
	 * Builds the same raster bytes as PrintImage without sending them; pass them to Sendbyte to
	 * write them later.
	 */
	public byte[] PrintImageByte(Bitmap bitmap, int imageType, int option, int mBeepLine) {
		return PrinterCommands.bitmapToRasterWithMode(bitmap, imageType, option,
				mBeepLine);
	}

	public void PrintImage(Bitmap bitmap, int imageType, int option, int mBeepLine) {
		byte[] CommandBytes = PrinterCommands.bitmapToRasterWithMode(bitmap, imageType,
				option, mBeepLine);
		ByteDecoder.decode(CommandBytes, 0, CommandBytes.length);
		CommandSender.send(CommandBytes, connection);
	}

	/**
	 * Converts with the third builder argument fixed at 0.
	 */
	public void PrintImage(Bitmap bitmap, int bw_image) {
		byte[] CommandBytes = PrinterCommands.bitmapToRaster(bitmap,
				bw_image, 0);
		CommandSender.send(CommandBytes, connection);
	}

	public void PrintPicture(Bitmap bitmap, int imageType, int option) {
		byte[] CommandBytes = PrinterCommands.bitmapToRasterDirect(bitmap, imageType, 0, option);
		CommandSender.send(CommandBytes, connection);
	}

	public void PrintViewImage(View view, int bw_image, int option) {
		byte[] CommandBytes = PrinterCommands.viewToRaster(view, bw_image, option);
		CommandSender.send(CommandBytes, connection);
	}

	public void PrintTextImage(String mTextString, int mTextFont,
			int textStyle, int align) {
		byte[] CommandBytes = PrinterCommands.textToRaster(mTextString,
				mTextFont, textStyle, align);
		CommandSender.send(CommandBytes, connection);
	}

	/**
	 * Each Printcolumncontent overload writes its builder output raw through Sendbyte rather than
	 * through CommandSender like the other Print methods.
	 */
	public void Printcolumncontent(String content_1, int beginform_1,
			String content_2, int beginform_2, String content_3,
			int beginform_3, String content_4, int beginform_4) {
		byte[] temp = PrinterCommands.buildLabeledFields(content_1, beginform_1,
				content_2, beginform_2, content_3, beginform_3, content_4,
				beginform_4);
		Sendbyte(temp);

	}

	public void Printcolumncontent(int cursorLeftShift_1, int cursorRightShift_1,
			String content_1, int beginform_1, String content_2,
			int beginform_2, String content_3, int beginform_3,
			String content_4, int beginform_4) {
		byte[] temp = PrinterCommands.buildStyledFields(cursorLeftShift_1,
				cursorRightShift_1, content_1, beginform_1, content_2,
				beginform_2, content_3, beginform_3, content_4, beginform_4);
		Sendbyte(temp);

	}

	public void Printcolumncontent(String content_1, int size, String content_2,
			int size1, String content_3, int size2, String content_4,
			int size3, int dis) {

		byte[] temp = PrinterCommands.buildPaddedFields(content_1, size,
				content_2, size1, content_3, size2, content_4, size3, dis);
		Sendbyte(temp);
	}

	/**
	 * Closes the port but leaves mReadThread and connectstate as they are.
	 */
	public void CloseUSB() {
		connection.close();
	}

	/**
	 * PaperCut and PaperAllCut send two-byte commands that differ only in the second byte.
	 */
	public void PaperCut() {
		byte[] CommandBytes = { 27, 109 };
		Sendbyte(CommandBytes);
	}

	public void PaperAllCut() {
		byte[] CommandBytes = { 27, 105 };
		Sendbyte(CommandBytes);
	}

	/**
	 * Sets up a label with origin 0,0 and mode 0 and writes it raw; the label element methods
	 * below go through CommandSender.sendLabel instead.
	 */
	public void LabelBegin(int width, int height) {
		byte[] CommandBytes = PrinterCommands3.buildSetupCommand(0, 0, width, height, 0);
		ByteDecoder.decode(CommandBytes, 0, CommandBytes.length);
		ByteDecoder.decode(CommandBytes, 0, CommandBytes.length);
		Sendbyte(CommandBytes);
	}

	public void LabelBegin(int width, int height, int mode) {
		byte[] CommandBytes = PrinterCommands3.buildSetupCommand(0, 0, width, height, mode);
		ByteDecoder.decode(CommandBytes, 0, CommandBytes.length);
		Sendbyte(CommandBytes);
	}

	/**
	 * Fixes the third and fourth builder arguments at 4 and 3; the other overloads let the caller
	 * choose them.
	 */
	public void LabelQRCode(int x, int y, int qr_size, String qrcode) {
		byte[] CommandBytes = PrinterCommands3.buildUtf8TextCommand(x, y, 4, 3, qr_size, 0,
				qrcode);
		CommandSender.sendLabel(CommandBytes, connection);
	}

	public void LabelQRCode(int x, int y, int Unitlength, int xsize, int ysize,
			String qrcode) {
		byte[] CommandBytes = PrinterCommands3.buildUtf8TextCommand(x, y, Unitlength, xsize,
				ysize, 0, qrcode);
		CommandSender.sendLabel(CommandBytes, connection);
	}

	public void LabelQRCode(int x, int y, int Unitlength, int ysize,
			String qrcode) {
		byte[] CommandBytes = PrinterCommands3.buildUtf8TextCommand(x, y, Unitlength, 3, ysize,
				0, qrcode);
		CommandSender.sendLabel(CommandBytes, connection);
	}

	public void LableText(int x, int y, int xsize, int ysize, String content) {
		byte[] CommandBytes = PrinterCommands3.buildGbkTextCommand(x, y, xsize, ysize, content);
		CommandSender.sendLabel(CommandBytes, connection);
	}

	public void LableText(int x, int y, int xsize, int ysize, int mode,
			String content) {
		byte[] CommandBytes = PrinterCommands3.buildStyledGbkTextCommand(x, y, xsize, ysize, mode,
				content);
		ByteDecoder.decode(CommandBytes, 0, CommandBytes.length);
		CommandSender.sendLabel(CommandBytes, connection);
	}

	public void LableImage(int x, int y, int mode, Bitmap bmp) {
		byte[] CommandBytes = PrinterCommands3.buildBitmapCommand(x, y, mode, bmp);
		ByteDecoder.decode(CommandBytes, 0, CommandBytes.length);
		CommandSender.sendLabel(CommandBytes, connection);
	}

	public void LableBWPic(int x, int y, int mode, Bitmap bmp) {
		byte[] CommandBytes = PrinterCommands3.buildRasterBitmapCommand(x, y, bmp);
		ByteDecoder.decode(CommandBytes, 0, CommandBytes.length);
		CommandSender.sendLabel(CommandBytes, connection);
	}

	/**
	 * Passes 12 as the third builder argument and shifts mode, unitlength and ysize one position
	 * later, unlike the seven-argument overload, which passes all its values through in order.
	 */
	public void LableBarcode(int x, int y, int mode, int unitlength, int ysize,
			String content) {
		byte[] CommandBytes = PrinterCommands3.buildLabelTextCommand(x, y, 12, mode, unitlength,
				ysize, content);
		CommandSender.sendLabel(CommandBytes, connection);
	}

	public void LableViewImage(int x, int y, int mode, View view) {
		byte[] CommandBytes = PrinterCommands3.buildViewCommand(x, y, mode, view);
		CommandSender.sendLabel(CommandBytes, connection);
	}

	public void LableTextImage(int x, int y, int fontsize, int style,
			String content) {
		byte[] CommandBytes = PrinterCommands3.buildTextImageCommand(x, y, fontsize, style,
				content);
		CommandSender.sendLabel(CommandBytes, connection);
	}

	public void LableBarcode(int x, int y, int Unitlength, int xsize,
			int ysize, int style, String content) {
		byte[] CommandBytes = PrinterCommands3.buildLabelTextCommand(x, y, Unitlength, xsize,
				ysize, style, content);
		CommandSender.sendLabel(CommandBytes, connection);
	}

	/**
	 * Writes the builder's reset command raw; Labelend(option) sends buildSelectCommand(option)
	 * instead.
	 */
	public void Labelend() {
		byte[] CommandBytes = PrinterCommands3.buildResetCommand();
		ByteDecoder.decode(CommandBytes, 0, CommandBytes.length);
		Sendbyte(CommandBytes);
	}

	public void Labelend(int option) {
		byte[] CommandBytes = PrinterCommands3.buildSelectCommand(option);
		ByteDecoder.decode(CommandBytes, 0, CommandBytes.length);
		Sendbyte(CommandBytes);
	}

}
