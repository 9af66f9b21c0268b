/*
 * A single shared front end for a USB-attached printer. Each public method builds a command byte
 * array, either itself or through EscPosCommands or PrinterCommands3, and hands it to the one
 * static BulkUsbPort, directly or through CommandSender. connectUsb opens the port, starts the
 * shared ReadThread and schedules a connect-status message on handler. UsbMessageHandler then
 * resets CommandSender, queues a paper check, and turns later replies into messages for
 * mcallbackHandler. Callers get the instance from getUsbFactory, which also records that callback
 * handler; connectstate and the message codes are static and shared with the handler.
 */
package com.welreno.dp_nusblist;

import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.view.View;

import com.welreno.dp_nusblist.port.BulkUsbPort;
import com.welreno.dp_nusblist.port.CommandSender;
import com.welreno.printer.ByteDecoder;
import com.printer.command.EscPosCommands;
import com.welreno.printer.PrinterCommands3;
import com.a.encoding.ByteUtils;

import java.util.Random;

public class USBFactory {
	
	/**
	 * The one port shared by every method here and by UsbMessageHandler. connectUsb opens it,
	 * CloseUSB closes it, and every print or setting method writes through it.
	 */
	static final BulkUsbPort connection = new BulkUsbPort(); // USB通道


	/**
	 * If the port is already open, it is closed first and the thread pauses 300 ms before
	 * reopening it for the given device. The return value is open's result; the read thread and
	 * the status message are set up only when open succeeds.
	 */
	public boolean connectUsb(UsbManager manager, UsbDevice device) {
		boolean connectingstate = false;
		if (connection.isOpen()) {
			connection.close();
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// connectstate stays false until UsbMessageHandler sees a BACKDATA message with a positive
		// arg1, so getconnectstate can report false for a while after a successful open.
		connectstate = false;
		connectingstate = connection.open(manager, device);
		if (connectingstate) {
			// 500 ms after opening, UsbMessageHandler resets CommandSender and queues the first
			// paper check for 200 ms after that.
			handler.sendEmptyMessageDelayed(UsbConnectStatu, 500);// 等待500ms
			// A thread that is not alive, the constructor's unstarted one or one that ended when the
			// port closed, is replaced by a new one started here after a further 300 ms pause, since
			// a thread starts only once. While the thread is alive, start is not called again.
			if (mReadThread != null) {
				if (!(mReadThread.isAlive())) {
					// 启动读打印机信息的读打印机线程
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mReadThread = new ReadThread(this);
					mReadThread.start();
				}
			} else {
				mReadThread = new ReadThread(this);
				mReadThread.start();
			}
		}

		return connectingstate;
	}

	/**
	 * Queues CHECKPAPER with no delay. The handler marks a check as pending and sends the status
	 * query, and the next reply is reported to mcallbackHandler as CHECKPAGE_RESULT.
	 */
	public void is_connectdevice() {
		handler.sendEmptyMessageDelayed(CHECKPAPER, 0);
	}

	/**
	 * Set print mode, Typesetting printing, Direct stitching printing
	 * 设置打印模式，排版打印 ，直接拼接打印
	 */
	public void setprintmode(int val) {

		byte[] buffer = {};
		// Only val == 2 selects 2 as the last byte; every other value, including 0 and 1, selects
		// 1.
		if (val == 2) {
			buffer = new byte[] { 31, 45, 77, 01, 02 };

		} else {
			buffer = new byte[] { 31, 45, 77, 01, 01 };
		}
		if (connection != null)
			connection.write(buffer, 0, buffer.length);

	}

	/**
	 * Set page printing or continuous printing, Set label paper length
	 * 设置分页打印或者连续打印 ，设置标签纸长度
	 */
	public void setCursorandLendDistance(int lend) {
		// lend is capped at 300 but has no lower bound, so zero or negative values reach
		// toShortBytes unchanged.
		if (lend > 300) {
			lend = 300;
		}
		byte[] buffertype1 = new byte[] { 31, 45, 68, 04 };
		byte[] buffertype2 = EscPosCommands.toShortBytes(88);
		byte[] buffertype3 = EscPosCommands.toShortBytes(lend);
		// The command is the four-byte header, then the value 88, then lend, with both numbers
		// encoded by EscPosCommands.toShortBytes.
		byte[] datatype = ByteUtils.concat(new byte[][] { buffertype1, buffertype2, buffertype3 });
		if (connection != null)
			connection.write(datatype, 0, datatype.length);
	}

	/**
	 * Set Mags thresh value, Mags value is 50-200
	 * 设置热敏阀值,热敏的值为50-200
	 * 
	 * @param Lable_bit
	 */
	public void setLableBit(int Lable_bit) {

		// The threshold is clamped to 50..200: for example, 30 is sent as 50 and 250 as 200.
		if (Lable_bit < 50) {
			Lable_bit = 50;
		} else if (Lable_bit > 200) {
			Lable_bit = 200;
		}
		byte[] buffertype1 = new byte[] { 31, 45, 102, 02 };

		byte[] buffertype2 = EscPosCommands.toShortBytes(Lable_bit);

		byte[] datatype = ByteUtils.concat(new byte[][] { buffertype1, buffertype2 });
		if (connection != null)
			connection.write(datatype, 0, datatype.length);

	}

	/**
	 * Set the printing code page 设置打印的编码页
	 * 
	 * @param str
	 */
	public void setCoding(String str) {
		// Both builders keep charset in a static field, so this affects every later text and label
		// command from any caller, not only this instance.
		EscPosCommands.charset = str;
		PrinterCommands3.encoding = str;
	}

	/**
	 * Only the low 8 bits are kept. For example, 300 becomes 44, so a length above 255 wraps
	 * around in the single length byte.
	 */
	private static byte[] toByteArray(int iSource) {
		byte[] bLocalArr = new byte[1];
		bLocalArr[0] = (byte) iSource;
		return bLocalArr;
	}

	/**
	 * Set device name 设置设备的名称
	 * 
	 * @param str
	 */
	public void setDeviceName(String str) {
		// getBytes uses the platform default charset, so the length byte counts encoded bytes, not
		// characters; a multi-byte name counts more than its character count.
		byte[] bufferName = str.getBytes();
		byte[] buffertype1 = new byte[] { 31, 45, 48 };

		byte[] buffertype2 = toByteArray(bufferName.length);

		byte[] buffertype3 = new byte[] { 13, 10, 13, 10, 13, 10 };
		// The layout is the three header bytes, one length byte, the name bytes, then the six
		// fixed trailing bytes. The array is sent raw through Sendbyte, not through CommandSender.
		byte[] datatype = byteArraysToBytes(new byte[][] { buffertype1, buffertype2, bufferName, buffertype3 });
		Sendbyte(datatype);

	}

	/**
	 * Gives the same result as ByteUtils.concat: it sums the lengths, allocates once, then copies
	 * each array in order. An empty outer array yields an empty result.
	 */
	public static byte[] byteArraysToBytes(byte[][] data) {
		int length = 0;
		for (int i = 0; i < data.length; i++) {
			length += data[i].length;
		}
		byte[] send = new byte[length];
		int k = 0;
		for (int i = 0; i < data.length; i++) {
			byte[] temp = data[i];
			for (int j = 0; j < temp.length; j++) {
				send[k++] = temp[j];
			}
		}
		return send;
	}

	/**
	 * set up bluetooth name 设置蓝牙的名称
	 * 
	 * @param str
	 */
	public void setbtname(String str) {
		// Uses the same layout and length rules as setDeviceName, differing only in the third
		// header byte.
		byte[] bufferName = str.getBytes();
		byte[] buffertype1 = new byte[] { 31, 45, 52 };

		byte[] buffertype2 = toByteArray(bufferName.length);

		byte[] buffertype3 = new byte[] { 13, 10, 13, 10, 13, 10 };
		byte[] datatype = byteArraysToBytes(new byte[][] { buffertype1, buffertype2, bufferName, buffertype3 });

		Sendbyte(datatype);

	}

	/**
	 * Set print speed 设置打印机的快慢速
	 * 
	 * @param seep
	 */
	public void setPrintSeep(int seep) {

		// The speed is clamped to 50..1600: for example, 2000 becomes 1600 and 10 becomes 50.
		if (seep > 1600) {
			seep = 1600;
		} else if (seep < 50) {
			seep = 50;
		}
		byte[] buffertype1 = new byte[] { 31, 45, 115, 04 };
		byte[] buffertype2 = EscPosCommands.toShortBytes(seep);
		byte[] datatype = ByteUtils.concat(new byte[][] { buffertype1, buffertype2, buffertype2 });
		if (connection != null)
			connection.write(datatype, 0, datatype.length);

	}

	/**
	 * Connection state 判断连接状态
	 * 
	 * @return 连接状态
	 */
	public boolean getconnectstate() {
		// Returns the static flag. connectUsb clears it, and UsbMessageHandler sets it true on a
		// BACKDATA message with positive arg1 and false on one with zero or less.
		return connectstate;
	}

	/**
	 * print a test page 打印测试页
	 */
	public void PrintTestPage() {
		byte[] cupsj = { 0x1B, '@', 0x12, 'T' };
		connection.write(cupsj, 0, cupsj.length);

	}

	/**
	 * print a blank line 打印空行
	 */
	public void PrintBlankLine() {
		// The bytes come from EscPosCommands.buildLineFeed and are written straight to the port
		// without CommandSender.
		byte[] cupsj = EscPosCommands.buildLineFeed();
		connection.write(cupsj, 0, cupsj.length);
	}

	/**
	 * Cut the paper 切纸
	 */
	public void GapCut() {
		// With a length of 4, the last byte keeps its default value of zero.
		byte datatype[] = new byte[4];
		datatype[0] = '\35';
		datatype[1] = 'V';
		datatype[2] = 'B';
		connection.write(datatype, 0, datatype.length);
	}
	
	public void Calibration() {
		byte[] buffer = new byte[2];
		buffer[0] = 31;
		buffer[1] = 99;
		connection.write(buffer, 0, buffer.length);

	}

	public void Check_Paper() {
		// Removing any queued CHECKPAPER first means repeated calls within 200 ms collapse into a
		// single status query.
		handler.removeMessages(CHECKPAPER);
		handler.sendEmptyMessageDelayed(CHECKPAPER, 200);
	}

	/**
	 * Unlike Check_Paper, this does not go through the handler. It sends the status query, waits
	 * 200 ms, reads up to 13 bytes with a 200 ms timeout, and returns them decoded by ByteDecoder
	 * and trimmed.
	 */
	public String Check_Paper2() {
		byte[] buffer3 = new byte[] { 27, 64, 16, 04, 01 };
		Sendbyte(buffer3);
		try {
			Thread.sleep(200);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		byte[] buffer = new byte[13];
		connection.readWithTimeout(buffer, 0, buffer.length, 200);
		return ByteDecoder.decode(buffer, 0, buffer.length).trim();

	}

	/**
	 * send order 发送指令到打印机
	 * 
	 * @param buffer
	 */
	public void Sendbyte(byte[] buffer) {
		// The raw write path: the whole array goes to the port with no framing. setDeviceName,
		// setbtname, Check_Paper2, Printcolumncontent and the CHECKPAPER case in UsbMessageHandler
		// all use it.
		connection.write(buffer, 0, buffer.length);

	}

	/**
	 * Passes only the slice from offset for count bytes.
	 */
	public void Sendbyte(byte[] buffer, int offset, int count) {
		connection.write(buffer, offset, count);
	}

	/**
	 * @param str
	 *            str: 1: 居左; 2：居中 ; 3: 居右
	 */
	public void Align_Type(String str) {
		// "3" selects the third value byte 2 and "2" selects 1. null, "1" or any other text falls
		// back to 0. The chosen three bytes go through CommandSender.send.
		byte[] str1 = new byte[] { 27, 97, 00 };
		byte[] str3 = new byte[] { 27, 97, 01 };
		byte[] str4 = new byte[] { 27, 97, 02 };
		byte[] str2 = str1;
		if (str != null) {
			if (str.equals("3")) {
				str2 = str4;
			} else if (str.equals("2")) {
				str2 = str3;
			}
		}

		CommandSender.send(str2, connection);
	}

	/**
	 * Align 1 2 3 accord to Alignback,Alignleft,Alignright
	 * 根据对齐Alignback,Alignleft,Alignright对齐1 2 3
	 */
	public static byte[] Align(String str) {
		// Uses the same string-to-bytes mapping as Align_Type but returns the array instead of
		// sending it, so a caller can prepend it to other data.
		byte[] str1 = new byte[] { 27, 97, 00 };
		byte[] str3 = new byte[] { 27, 97, 01 };
		byte[] str4 = new byte[] { 27, 97, 02 };
		byte[] str2 = str1;
		if (str != null) {
			if (str.equals("3")) {
				str2 = str4;
			} else if (str.equals("2")) {
				str2 = str3;
			}
		}

		return str2;
	}

	/**
	 * Start cable box, Set height when cutting paper, Set the height of the
	 * paper cutter
	 * 开电箱,设置纸张切纸时的高度，设置切纸刀的高度
	 * 
	 * @param s
	 *            1：open the cable box, 0: close the cable box;
	 *            1：开启电箱，0：关闭电箱;
	 * @param j
	 *            (arg) Cut the paper size (值为0-255)
	 * @param k
	 *            (gap) Paper cutter Lift height (值为0-255)
	 */
	public void PrintCuerv(int s, int j, int k) {
		// The value ranges given in the Javadoc are not checked here; s, j and k go to
		// EscPosCommands.buildPrintParams as they are.
		byte[] datatype = EscPosCommands.buildPrintParams(s, j, k);
		CommandSender.send(datatype, connection);
	}

	/**
	 * Characters print 文本打印
	 * 
	 * @param text
	 *            Text content 文本内容
	 * @param Align_type
	 *            Alignment type: Alignback,Alignleft,Alignright(0,1,2);
	 *            对齐的方式：Alignback,Alignleft,Alignright（0,1,2）;
	 * @param style
	 * @param count
	 *            Line spacing 行间距
	 */
	public void PrintText(String text, int Align_type, int style, int count) {
		// The text, alignment, style and spacing are all encoded by
		// EscPosCommands.buildFormattedText. The result goes through CommandSender.send rather
		// than the raw Sendbyte path.
		byte[] datatype = EscPosCommands.buildFormattedText(text, Align_type, style, count);
		CommandSender.send(datatype, connection);
	}

	/**
	 * Characters print 文本打印
	 * 
	 * @param text
	 *            Text content 文本内容
	 * @param Align_type
	 *            Alignment type: Alignback,Alignleft,Alignright(0,1,2);
	 *            对齐的方式：Alignback,Alignleft,Alignright（0,1,2）;
	 * @param style
	 * @param h_fold
	 *            The horizontal spacing of the characters: (values 0,1,2,3);
	 *            字符的水平间距：（值为0,1,2,3）;
	 * @param v_fold
	 *            The vertical spacing of the characters: (values 0.1.2.3);
	 *            字符的垂直间距：（值为0,1,2,3）;
	 * @param count
	 *            Line spacing 行间距;
	 */
	public void PrintText(String text, int Align_type, int style, int h_fold, int v_fold, int count) {
		// Like the four-argument form, but the h_fold and v_fold character spacings are also
		// passed to buildStyledText.
		byte datatype[] = EscPosCommands.buildStyledText(text, Align_type, style, h_fold, v_fold, count);
		CommandSender.send(datatype, connection);
	}

	/**
	 * Barcode print 条形码打印
	 * 
	 * @param text
	 *            Barcode content 条形码内容
	 * @param type
	 *            Barcode type 条形码的类型
	 * @param h
	 *            Height of one-dimensional code:0-255 一维码的高度：0-255
	 * @param Aligntype
	 *            Alignment type: Alignback,Alignleft,Alignright(0,1,2)
	 *            对齐的方式：Alignback,Alignleft,Alignright（0,1,2）
	 * @param strwidth
	 *            Characters under barcode are displayed 是否在条形码下方显示字符
	 * @param strsize
	 *            Character size:0-5;字符大小:0-5;
	 */
	public void PrintBarcode(String text, int type, int h, int Aligntype, int strwidth, int strsize) {

		// The height limit of 0..255 and the size limit of 0..5 are not enforced here; the values
		// pass unchanged to buildBarcode.
		byte datatype[] = EscPosCommands.buildBarcode(text, type, h, Aligntype, strwidth, strsize);
		CommandSender.send(datatype, connection);
	}

	/**
	 * Print QR Code four parameter 打印二维码
	 * 
	 * @param text
	 *            QR code content ,二维码内容
	 * @param Aligntype
	 *            Alignment type: Alignback,Alignleft,Alignright(0,1,2);
	 *            对齐的方式：Alignback,Alignleft,Alignright（0,1,2）;
	 * @param size
	 *            Two-dimensional code size: 1 2 3 4 pages (1-32);
	 *            二维的大小：1 2 3 4页（1-32）;
	 * @param level
	 *            Two-dimensional error correction level:default;
	 *            二维码纠错的级别：默认;
	 */
	public void PrintQR(String text, int Aligntype, int size, int level) {
		// Four-argument form: level goes to buildQrCode, while the two- and three-argument forms
		// use buildQrCodeAligned.
		byte datatype[] = EscPosCommands.buildQrCode(text, Aligntype, size, level);
		CommandSender.send(datatype, connection);

	}

	/**
	 * Print QR Code three parameter 打印二维码
	 * 
	 * @param text
	 *            QR code content ,二维码内容
	 * @param Aligntype
	 *            Alignment type: Alignback,Alignleft,Alignright(0,1,2);
	 *            对齐的方式：Alignback,Alignleft,Alignright（0,1,2）;
	 * @param size
	 *            Two-dimensional code size: 1 2 3 4 pages;
	 *            二维码的大小：1 2 3 4页;
	 * 
	 */

	public void PrintQR(String text, int size, int Aligntype) {

		byte datatype[] = EscPosCommands.buildQrCodeAligned(text, size, Aligntype);
		ByteDecoder.decode(datatype, 0, datatype.length);
		CommandSender.send(datatype, connection);
	}

	public void PrintQR(String text, int size) {
		// The two-argument form fixes Aligntype at 2 and otherwise matches the three-argument
		// form.
		byte datatype[] = EscPosCommands.buildQrCodeAligned(text, size, 2);
		CommandSender.send(datatype, connection);
	}

	/**
	 * Build the picture print bytes without sending them
	 * 生成图片打印的数据;
	 * 
	 * @param image
	 *            Picture content 图片的内容
	 * @param Aligntype
	 *            Alignment type: Alignback,Alignleft,Alignright(0,1,2);
	 *            对齐的方式：Alignback,Alignleft,Alignright（0,1,2）;
	 * @param w
	 *            Set the width of the picture 设置图片的宽度
	 * @param imgtype
	 *            Picture format;图片的格式;
	 */
	public byte[] PrintImageByte(Bitmap image, int Aligntype, int w, int imgtype) {
		 // Builds the same bytes PrintImage would send but returns them, so a caller can combine
		 // them or send them later through Sendbyte.
		 byte datatype[]=EscPosCommands.buildDitheredBitmap(image,Aligntype,w,imgtype);

		return datatype;
	}

	/**
	 * Print the image;
	 * 设置图片的正常打印;
	 * @param image
	 *            Picture content 图片的内容
	 * @param Aligntype
	 *            Alignment type: Alignback,Alignleft,Alignright(0,1,2);
	 *            对齐的方式：Alignback,Alignleft,Alignright（0,1,2）;
	 * @param w
	 *            Set the width of the picture 设置图片的宽度
	 * @param imgtype
	 *            Picture format; 图片的格式;
	 */
	public void PrintImage(Bitmap image, int Aligntype, int w, int imgtype) {
		 byte
		 datatype[]=EscPosCommands.buildDitheredBitmap(image,Aligntype,w,imgtype);

		// Sends the bytes built by buildDitheredBitmap at once through CommandSender.
		CommandSender.send(datatype, connection);
	}

	/**
	 * Set the thermal threshold of the image, and set the picture printing
	 * height when printing the picture
	 * 设置图片的热敏阀值，打印图片时设置图片打印的高度
	 * 
	 * @param image
	 *            Picture content 图片的内容
	 * @param Aligntype
	 *            Alignment type: Alignback,Alignleft,Alignright(0,1,2);
	 *            主要用在此方法中，对齐的方式：Alignback,Alignleft,Alignright（0,1,2）;
	 */
	public void PrintImage(Bitmap image, int Aligntype) {

		// This uses buildInvertedBitmap instead of buildDitheredBitmap, with its third argument
		// fixed at 0.
		byte datatype[] = EscPosCommands.buildInvertedBitmap(image, Aligntype, 0);
		CommandSender.send(datatype, connection);
	}

	/* 针对图片打印打印的接口 */
	/**
	 * The interface for printing pictures is a bit difference from the above 这个针对图片打印打印的接口与上面的还是有一点点的差别
	 * 
	 * @param image
	 *            Picture content 图片的内容
	 * @param w
	 *            The width of the picture 图片的宽度
	 * @param h
	 *            The height of the picture 图片的高度
	 */
	public void PrintPicture(Bitmap image, int w, int h) {

		// The zero is passed between width and height as buildBitmapImage's third argument.
		byte datatype[] = EscPosCommands.buildBitmapImage(image, w, 0, h);
		CommandSender.send(datatype, connection);

	}

	/**
	 * Print views 打印视图
	 * 
	 * @param view
	 *            View 视图
	 * @param w
	 *            The width of the view 视图的宽度
	 * @param h
	 *            The height of the view 视图的高度
	 */
	public void PrintViewImage(View view, int w, int h) {
		// The view is turned into printer bytes by EscPosCommands.buildViewImage at the given
		// width and height, then sent.
		byte datatype[] = EscPosCommands.buildViewImage(view, w, h);
		CommandSender.send(datatype, connection);
	}

	/**
	 * Print text as an image 以图片方式打印文本
	 * 
	 * @param text
	 *            Text content 文本内容
	 */
	public void PrintTextImage(String text, int Aligntype, int height, int space) {
		// Renders the text through buildTextImage using the given alignment, height and spacing
		// instead of the printer's text commands.
		byte datatype[] = EscPosCommands.buildTextImage(text, Aligntype, height, space);
		CommandSender.send(datatype, connection);
	}

	/**
	 * This method can align the following text. If you print several text
	 * messages and need to separate them, you can call this method
	 * 如需打印多个文字信息，要隔开就可以调用这个方法
	 * 
	 * @param t1
	 *            First text message 第一个文字信息
	 * @param l1
	 *            The spacing between the first text and the other text
	 *            第一个文字信息之后与其他文字信息的间隔
	 * @param t2
	 *            Second text message 第二个文字信息
	 * @param l2
	 *            The spacing between the second text and the other text
	 *            第二个文字信息之后与其他文字信息的间隔
	 * @param t3
	 *            Third text message 第三个文字信息
	 * @param l3
	 *            The spacing between the third text and the other text
	 *            第三个文字信息之后与其他文字信息的间隔
	 */
	public void Printcolumncontent(String t1, int l1, String t2, int l2, String t3, int l3, String t4, int l4) {
		// The output of buildFieldBlock goes out through Sendbyte, the raw port write, rather than
		// CommandSender.send as the other text methods do.
		byte[] b = EscPosCommands.buildFieldBlock(t1, l1, t2, l2, t3, l3, t4, l4);
		Sendbyte(b);
	}

	/**
	 * This method is a supplement to the above method. If you print several
	 * text messages and need to separate them, you can call this method
	 * 这个方法是上面的方法做出的一个补充，如需打印多个文字信息，要隔开就可以调用这个方法
	 * 
	 * @param t1
	 *            First text message 第一个文字信息
	 * @param l1
	 *            The spacing between the first text and the other text
	 *            第一个文字信息之后与其他文字信息的间隔
	 * @param t2
	 *            Second text message 第二个文字信息
	 * @param l2
	 *            The spacing between the second text and the other text
	 *            第二个文字信息之后与其他文字信息的间隔
	 * @param t3
	 *            Third text message 第三个文字信息
	 * @param l3
	 *            The spacing between the third text and the other text
	 *            第三个文字信息之后与其他文字信息的间隔
	 * @param extra
	 */

	public void Printcolumncontent(String t1, int l1, String t2, int l2, String t3, int l3, String t4, int l4,
			int extra) {
		// extra is passed as the last builder argument; otherwise this matches the eight-argument
		// form.
		byte[] b = EscPosCommands.buildPaddedFieldBlock(t1, l1, t2, l2, t3, l3, t4, l4, extra);
		Sendbyte(b);
	}

	/**
	 * Disconnect 断开连接
	 */
	public void CloseUSB() {
		// Only the port is closed; ReadThread keeps its state and connectstate is not changed
		// here.
		connection.close();
	}

	/**
	 * Paper cutter automatic paper cutting out of the notch 纸张切纸刀自动切纸出槽
	 */
	public void PaperCut() {
		byte[] b = { 0x1B, 0x6D };
		// The fixed two-byte command goes through CommandSender.send like the other print
		// commands.
		CommandSender.send(b, connection);

	}

	/**
	 * Wide paper close to the paper cutter automatic linear paper cutting out
	 * 宽纸接近纸刀自动切纸直线出纸刀
	 */
	public void PaperAllCut() {
		byte[] b = { 0x1B, 0x69 };
		CommandSender.send(b, connection);
	}

	/**
	 * Label printing instruction start
	 * 
	 * @param height
	 *            Set the height 标签纸的高度 ,设置高度
	 * @param width
	 *            Set up a width; 设置一个宽度;
	 */
	public void LabelBegin(int height, int width) {
		// The x and y offsets and the last buildSetupCommand argument are fixed at 0. Like every
		// label method here, it sends through CommandSender.sendLabel rather than send.
		byte[] cmd = PrinterCommands3.buildSetupCommand(0, 0, height, width, 0);
		ByteDecoder.decode(cmd, 0, cmd.length);
		ByteDecoder.decode(cmd, 0, cmd.length);
		CommandSender.sendLabel(cmd, connection);
	}

	/**
	 * Label printing instruction start
	 * 
	 * @param height
	 *            Set the height 高度的标签纸,设置高度;
	 * @param width
	 *            Set up a width 宽度;
	 * @param vol
	 *            The thickness of the print 打印的厚度;
	 */
	public void LabelBegin(int height, int width, int vol) {
		// The same as the two-argument form, except that vol takes buildSetupCommand's fifth
		// argument instead of 0.
		byte[] cmd = PrinterCommands3.buildSetupCommand(0, 0, height, width, vol);
		ByteDecoder.decode(cmd, 0, cmd.length);
		CommandSender.sendLabel(cmd, connection);
	}

	/**
	 * Label QR code printing 标签的二维码打印;
	 * 
	 * @param Leftmargin
	 *            Item style order in the parameter 项目样式表的顺序里的参数;
	 * @param Topmargin
	 *            Item style order in the parameter 项目样式表的顺序里的参数;
	 * @param size
	 *            Two-dimensional code size 二维码的大小
	 * @param string
	 *            text 文本
	 */
	public void LabelQRCode(int Leftmargin, int Topmargin, int size, String string) {
		// The builder's third and fourth arguments are fixed at 4 and 3, size takes the fifth, and
		// the sixth is 0.
		byte[] cmd = PrinterCommands3.buildUtf8TextCommand(Leftmargin, Topmargin, 04, 03, size, 0, string);
		CommandSender.sendLabel(cmd, connection);

	}

	/**
	 * Label QR code printing 标签的二维码打印;
	 * 
	 * @param Leftmargin
	 *            Item style order in the parameter 项目样式表的顺序里的参数
	 * @param Topmargin
	 *            Item style order in the parameter 项目样式表的顺序里的参数
	 * @param Flaw_Rate
	 *            Error correction rate, qr code scanning speed 纠错率，二维码扫描速度
	 * @param size
	 *            Two-dimensional code size 二维码的大小
	 * @param x_Multi
	 * @param string
	 *            text 文本
	 */
	public void LabelQRCode(int Leftmargin, int Topmargin, int Flaw_Rate, int size, int x_Multi, String string) {
		// Flaw_Rate, size and x_Multi fill the builder's third to fifth arguments in that order;
		// the sixth stays 0.
		byte[] cmd = PrinterCommands3.buildUtf8TextCommand(Leftmargin, Topmargin, Flaw_Rate, size, x_Multi, 0, string);
		CommandSender.sendLabel(cmd, connection);

	}

	/**
	 * Label QR code printing 标签的二维码打印
	 * 
	 * @param Leftmargin
	 *            Item style order in the parameter 项目样式表的顺序里的参数
	 * @param Topmargin
	 *            Item style order in the parameter 项目样式表的顺序里的参数
	 * @param Flaw_Rate
	 *            Error correction rate, qr code scanning speed 纠错率，二维码扫描速度
	 * @param size
	 *            Two-dimensional code size 二维码的大小
	 * @param string
	 */
	public void LabelQRCode(int Leftmargin, int Topmargin, int Flaw_Rate, int size, String string) {
		// Matches the four-argument form except that Flaw_Rate replaces the fixed 4 in the third
		// argument.
		byte[] cmd = PrinterCommands3.buildUtf8TextCommand(Leftmargin, Topmargin, Flaw_Rate, 03, size, 0, string);
		CommandSender.sendLabel(cmd, connection);

	}

	
	/**
	 * Label text printing 标签文本打印;
	 * 
	 * @param x_start
	 *            Start output 开始输出;
	 * @param y_start
	 *            output start 输出开始;
	 * @param x_Multi
	 * @param y_Multi
	 * @param content
	 *            Text Information 文本信息;
	 */

	public void LableText(int x_start, int y_start, int x_Multi, int y_Multi, String content) {
		// The position, the two multipliers and the content go to buildGbkTextCommand; this form
		// passes no alignment.
		byte[] cmd = PrinterCommands3.buildGbkTextCommand(x_start, y_start, x_Multi, y_Multi, content);
		CommandSender.sendLabel(cmd, connection);

	}

	/**
	 * 
	 * Label text printing 标签文本打印
	 * 
	 * @param x_start
	 *            Start output 开始输出;
	 * @param y_start
	 *            output start 输出开始;
	 * @param x_Multi
	 * @param y_Multi
	 * @param align_Type
	 *            Horizontal alignment 0 left aligned; 1 centered; 2 aligned to
	 *            the right 水平对齐方式 0 左对齐; 1 居中对齐; 2 右对齐;
	 * @param content
	 *            Text Information 文本信息;
	 */
	public void LableText(int x_start, int y_start, int x_Multi, int y_Multi, int align_Type, String content) {
		// align_Type is inserted before the content; otherwise this matches the five-argument
		// LableText.
		byte[] cmd = PrinterCommands3.buildStyledGbkTextCommand(x_start, y_start, x_Multi, y_Multi, align_Type, content);
		ByteDecoder.decode(cmd, 0, cmd.length);
		CommandSender.sendLabel(cmd, connection);

	}

	/**
	 * By bitmap drawing 通过位图绘制;
	 * 
	 * @param x_start
	 *            Start outpu 开始输出;
	 * @param y_start
	 *            output start ,end 输出开始，结束;
	 * @param image_width
	 *            Image width 图像宽度;
	 * @param bitmap
	 *            image 图像;
	 */
	public void LableImage(int x_start, int y_start, int image_width, Bitmap bitmap) {
		// The bitmap is converted by buildBitmapCommand at the given position and width.
		byte[] cmd = PrinterCommands3.buildBitmapCommand(x_start, y_start, image_width, bitmap);
		ByteDecoder.decode(cmd, 0, cmd.length);
		CommandSender.sendLabel(cmd, connection);
	}

	/**
	 * Barcode printing 条形码打印
	 * 
	 * @param Leftmargin
	 *            Item style order in the parameter 项目样式表的顺序里的参数
	 * @param Topmargin
	 *            Item style order in the parameter 项目样式表的顺序里的参数
	 * @param Barcode_Height
	 *            Bar code height 一维码的高度
	 * @param print_Ren
	 *            Print human eye readable characters or not 是否打印人眼可读的字符
	 * @param content
	 *            Text article 文本条文
	 */
	public void LableBarcode(int Leftmargin, int Topmargin, int Barcode_Height, int print_Ren, int y_Multi,
			String content) {
		// The barcode code argument is fixed at 12; the seven-argument overload lets the caller
		// choose it.
		byte[] cmd = PrinterCommands3.buildLabelTextCommand(Leftmargin, Topmargin, 12, Barcode_Height, print_Ren, y_Multi,
				content);
		CommandSender.sendLabel(cmd, connection);
	}

	/**
	 * View drawing 视图绘制;
	 * 
	 * @param x_start
	 *            Start outpu 开始输出;
	 * @param y_start
	 *            Start output 开始输出
	 * @param image_width
	 *            Image width 图像宽度
	 * @param view
	 *            View 视图
	 */
	public void LableViewImage(int x_start, int y_start, int image_width, View view) {
		// The view is drawn into label bytes by buildViewCommand at the given position and width.
		byte[] cmd = PrinterCommands3.buildViewCommand(x_start, y_start, image_width, view);
		CommandSender.sendLabel(cmd, connection);
	}

	/**
	 * By bitmap for text output 通过位图做文本输出;
	 * 
	 * @param x_start
	 *            Start text output 文本开始输出;
	 * @param y_start
	 *            Start text output 文本开始输出;
	 * @param height
	 *            Font height 字体高度;
	 * @param space
	 *            Font Spacing 字体间隙;
	 * @param text
	 *            Text output 文本输出;
	 */
	public void LableTextImage(int x_start, int y_start, int height, int space, String text) {
		// The text is rendered as an image by buildTextImageCommand, using the given height and
		// spacing.
		byte[] cmd = PrinterCommands3.buildTextImageCommand(x_start, y_start, height, space, text);
		CommandSender.sendLabel(cmd, connection);
	}

	/**
	 * Barcode printing 条形码打印
	 * 
	 * @param Leftmargin
	 *            Item style order in the parameter 项目样式表的顺序里的参数
	 * @param Topmargin
	 *            Item style order in the parameter 项目样式表的顺序里的参数
	 * @param Code
	 *            type 代码的类型
	 * @param Barcode_Height
	 *            Bar code height 一维码的高度
	 * @param print_Ren
	 *            Print human eye readable characters or not 是否打印人眼可读的字符
	 * @param content
	 *            Text article 文本条文
	 */
	public void LableBarcode(int Leftmargin, int Topmargin, int Code, int Barcode_Height, int print_Ren, int y_Multi,
			String content) {

		// Every argument goes straight to buildLabelTextCommand.
		byte[] cmd = PrinterCommands3.buildLabelTextCommand(Leftmargin, Topmargin, Code, Barcode_Height, print_Ren,
				y_Multi, content);
		CommandSender.sendLabel(cmd, connection);
	}

	/**
	 * End the printing 结束打印
	 */
	public void Labelend() {
		// The closing label command from buildResetCommand is sent through sendLabel like the rest
		// of the label.
		byte[] cmd = PrinterCommands3.buildResetCommand();
		ByteDecoder.decode(cmd, 0, cmd.length);
		CommandSender.sendLabel(cmd, connection);

	}

	/**
	 * Private, so instances come only from getUsbFactory. It creates the ReadThread without
	 * starting it and leaves the start to connectUsb.
	 */
	private USBFactory() {

		mReadThread = new ReadThread(this);
	}

	/**
	 * UsbMessageHandler calls Handler's no-argument constructor, which binds to the current
	 * thread's Looper. The instance must therefore first be created on a thread that has one.
	 * Delayed CHECKPAPER and UsbConnectStatu messages are posted here.
	 */
	Handler handler = new UsbMessageHandler(this);
	/**
	 * Set by the CHECKPAPER case and cleared by the next BACKDATA reply with positive arg1, which
	 * is then also reported as CHECKPAGE_RESULT.
	 */
	boolean printCheckPending=false;
	/**
	 * Static, so it is shared by the factory and UsbMessageHandler; it is read through
	 * getconnectstate.
	 */
	public static boolean connectstate = false;
	public static final int CONNECTSTATE = 0x91;

	/**
	 * These message codes are the what values used between this class, UsbMessageHandler and
	 * mcallbackHandler. CHECKPAGE_RESULT, PRINTSTATE and UPLOADIMAGE are the ones sent to the
	 * callback.
	 */
	public static final int BACKDATA = 0x21;
	public static final int CHECKPAPER = 0x31;
	static final int UsbConnectStatu = 0x36;
	public static final int UPLOADIMAGE = 0x119;
	public static final int CHECKPAGE_RESULT = 0x19;
	public static final int CONNECT_STATE = 9;
	public static final int PRINTSTATE = 0x22;
	/**
	 * Chosen once, when getUsbFactory creates the instance: nextInt(250) gives 0..249, so the
	 * stored value is 1..250.
	 */
	public static int randomprintcount = 0;
	private static final ByteDecoder decoder = new ByteDecoder();
	

	private static USBFactory instance = null;
	/**
	 * Static and replaced by each constructor call. connectUsb either starts this thread or builds
	 * a new one when the field is null.
	 */
	public static ReadThread mReadThread;
	/**
	 * Overwritten on every getUsbFactory call, so only the most recent caller's handler receives
	 * CHECKPAGE_RESULT, PRINTSTATE and UPLOADIMAGE messages.
	 */
	public static Handler mcallbackHandler = null;

	/**
	 * The instance is created only on the first call, but sendmessagehandler is stored on every
	 * call; null is accepted, and results are then dropped.
	 */
	public static USBFactory getUsbFactory(Handler sendmessagehandler) {
		mcallbackHandler = sendmessagehandler;
		if (instance == null) {
			instance = new USBFactory();
			Random random = new Random();
			randomprintcount = random.nextInt(250) + 1;
		}
		return instance;
	}
}
