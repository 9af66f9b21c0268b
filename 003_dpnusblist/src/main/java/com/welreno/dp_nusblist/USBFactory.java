/*
 * Holds one process-wide printer connection: a static BulkUsbPort, a ReadThread that polls it and
 * a UsbHandler that parses each read. getUsbFactory creates the single instance and records the
 * caller's Handler, which receives parsed results as CHECKPAGE_RESULT, PRINTSTATE and UPLOADIMAGE
 * messages. connectUsb opens the port, schedules the handler's setup step and starts the reader.
 * The other methods mostly build a command byte array and write it to that port. Paper checks
 * queued through the handler are sent only while busy is false, and pendingPaperCheck reports the
 * reply that follows.
 */
package com.welreno.dp_nusblist;

import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.view.View;

import com.a.encoding.ByteUtils;
import com.printer.command.EscPosCommands;
import com.welreno.dp_nusblist.port.BulkUsbPort;
import com.welreno.dp_nusblist.port.CommandSender;
import com.welreno.printer.ByteDecoder;
import com.welreno.printer.PrinterCommands3;

import java.util.Random;

public class USBFactory
{
	private static final ByteDecoder commandHelper;
	
	/**
	 * This is the only port object, shared by the instance, the read thread and the handler;
	 * reconnects reuse it through close and open.
	 */
	static final BulkUsbPort port;
	
	public static final int CHECKPAPER = 49;
	
	private static USBFactory instance;
	
	public static final int CHECKPAGE_RESULT = 25;
    
	public static final int UPLOADIMAGE = 281;
    
	/**
	 * connectUsb manages this thread: it starts one if none exists and replaces one that has
	 * ended.
	 */
	public static ReadThread mReadThread;
    
	public static final int PRINTSTATE = 34;
	
	/**
	 * Set true on any non-empty reply, by the read thread and the handler. Set false at the start
	 * of each connect, and by the handler when a message carries no bytes.
	 */
	public static boolean connectstate = false;
	/**
	 * Replaced on every getUsbFactory call, so the last caller receives all results; while it is
	 * null the handler drops them.
	 */
	public static Handler mcallbackHandler = null;
	
    public static USBFactory getUsbFactory(Handler callback)
    {
        mcallbackHandler = callback;
        if(instance == null)
        {
        	instance = new USBFactory();
        	// nextInt(250) gives 0 to 249, so the count falls between 1 and 250, drawn only when
        	// the first instance is created.
        	randomprintcount = new Random().nextInt(250) + 1; 
        }
        
        return instance;
    }
    
	/**
	 * Set true by sendCommand, sendLabelCommand and Printcolumncontent. Cleared when the handler
	 * sees an FC reply. While it is true, queued paper checks (CHECKPAPER) are dropped.
	 */
	boolean busy = false;
    /**
     * UsbHandler is built during construction with the default Handler constructor, so its
     * messages run on the Looper of the thread that first calls getUsbFactory.
     */
    Handler handler = new UsbHandler(this);
    
    
    static 
    {
        port = new BulkUsbPort();
        commandHelper = new ByteDecoder();
    }
    
    private USBFactory()
    {
        // The reader is only created here; connectUsb starts it once the port has opened.
        mReadThread = new ReadThread(this);
    }
    
    public boolean connectUsb(UsbManager usbManager, UsbDevice usbDevice)
    {
    	
    	// A second connect first tears down the earlier session; the 300 ms pause keeps the close
    	// and the new open apart.
    	if(port.isOpen()){
    		port.close();
    		try {
    			Thread.sleep(300);
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    		}
    	}
    	
    	// Cleared before opening, so callers see false until the new session produces a reply.
    	connectstate = false;
        boolean bool = port.open(usbManager, usbDevice);
        if(bool)
        {
            // Message 54 makes UsbHandler reset and initialise CommandSender, then queue
            // CHECKPAPER 200 ms later. The first status query therefore goes out about 700 ms
            // after a successful open.
            handler.sendEmptyMessageDelayed(54, 500L);
            
            // There are three cases. With no thread, one starts at once. A finished thread is
            // replaced after a 300 ms pause. A running thread keeps polling the reopened port,
            // which is the same static object.
            if(mReadThread != null)
            {
            	if(!mReadThread.isAlive())
            	{
            		try
            		{
            			Thread.sleep(300);
            		}
            		catch(InterruptedException interruptedexception1)
            		{
            			interruptedexception1.printStackTrace();
            		}
            		
            		// a finished thread cannot be started again
            		mReadThread = new ReadThread(this);
            		mReadThread.start();
            	}
            }
            else
            {
            	mReadThread = new ReadThread(this);
            	mReadThread.start();
            }
        }
        
		// On false, no handler message is queued and the reader is left untouched.
		return bool;
    }
    
	public void is_connectdevice()
	{
		// Unlike Check_Paper, this removes no earlier CHECKPAPER messages, so repeated calls can
		// queue several queries; each is dropped if busy is set when it runs.
		handler.sendEmptyMessageDelayed(CHECKPAPER, 0L);
	}
    
	
	public void setprintmode(int mode)
	{
		byte[] command;
		// Mode 2 sends a final byte of 2; every other value, including 0 and negatives, sends 1.
		if(mode == 2)
			command = new byte[]{0x1f, 0x2d, 0x4d, 0x01, 0x02};
		else
			command = new byte[]{0x1f, 0x2d, 0x4d, 0x01, 0x01};
		
		if (port != null)
			port.write(command, 0, command.length);
	}
	
	public void setBaudRate(int baudrate)
	{
		byte[] baudHeader = new byte[]{0x1f, 0x2d, 0x55, 0x01};
		// The rate is not range-checked; toShortBytes output follows the four-byte header as is.
		byte[] baudLen = EscPosCommands.toShortBytes(baudrate);
		byte[] command = ByteUtils.concat(new byte[][] { baudHeader ,baudLen });
		if (port != null) {
			port.write(command, 0, command.length);
		}
	}
	
	public void setCursorandLendDistance(int distance) 
	{
		byte[] align = new byte[]{0x1f, 0x2d, 0x44, 0x04};
		int align_behindLine = 0x58;
		// Distances above 300 (0x12c) are capped; for example, 500 is sent as 300.
		if(distance > 0x12c) 
			distance = 0x12c;  
		byte[] align_behindLine_byte = EscPosCommands.toShortBytes(align_behindLine);
		byte[] length = EscPosCommands.toShortBytes(distance);
		byte[] command = ByteUtils.concat(new byte[][] { align, align_behindLine_byte, length });
		if (port != null) 
			port.write(command, 0, command.length);
	}

	public void setLableBit(int threshold) 
	{
		// Clamped to 50..200 (0x32..0xc8): 10 is sent as 50 and 255 as 200.
		if(threshold < 0x32) 
			threshold = 0x32;
		else if(threshold > 0xc8) 
			threshold = 0xc8;
		
		byte[] head = new byte[]{0x1f, 0x2d, 0x66, 0x02};
		byte[] bits = EscPosCommands.toShortBytes(threshold);
		byte[] command = ByteUtils.concat(new byte[][] { head, bits });
		if (port != null) 
			port.write(command, 0, command.length);
	}
    
	/**
	 * Nothing is sent. Only the static charset fields read by the two command builders change,
	 * which affects commands built afterwards for every caller in the process.
	 */
	public void setCoding(String coding)
	{
		EscPosCommands.charset = coding;
		PrinterCommands3.encoding = coding;
	}
    
	/**
	 * Keeps only the low 8 bits, so a length of 300 becomes 44.
	 */
	private static byte[] lengthByte(int length)
	{
		byte[] result = new byte[1];
		result[0] = (byte)length;
		return result;
	}
    
	public void setDeviceName(String name)
	{
		// getBytes uses the platform default charset, so the length byte counts encoded bytes, not
		// characters.
		byte[] nameByte = name.getBytes();
		byte[] head = new byte[]{0x1f, 0x2d, 0x30};
		byte[] lengthByte = lengthByte(nameByte.length);
		byte[] baudLen = new byte[] { 13, 10, 13, 10, 13, 10 };
		byte[] command = byteArraysToBytes(new byte[][] { head , lengthByte , nameByte , baudLen });
		// Clearing busy means a paper check queued while an earlier print awaited its FC reply is
		// no longer dropped.
		busy = false;
		Sendbyte(command);
	}
	
	/**
	 * Works in two passes: the first sums the lengths to size the result, the second copies each
	 * array in order. An empty outer array gives an empty result, and a null inner array throws
	 * NullPointerException.
	 */
	public static byte[] byteArraysToBytes(byte[][] data)
	{
		int i = 0;
		for(int j = 0; j < data.length; j++)
			i = i + data[j].length;
		
		byte[] result = new byte[i];
		i = 0;
		for(int j = 0; j < data.length; j++)   
			for(int k = 0; k < data[j].length; k++)
				result[i++] = data[j][k];
		return result;
	}
    
	/**
	 * Same layout as setDeviceName, differing only in the third header byte.
	 */
	public void setbtname(String name)
	{
		byte[] nameByte = name.getBytes();
		byte[] head = new byte[]{0x1f, 0x2d, 0x34};
		byte[] lengthByte = lengthByte(nameByte.length);
		byte[] tail = new byte[] { 13, 10, 13, 10, 13, 10 };
		byte[] command = byteArraysToBytes(new byte[][] { head, lengthByte, nameByte, tail });
		busy = false;
		Sendbyte(command);
	}

	public void setPrintSeep(int speed) 
	{
		byte[] align = new byte[]{0x1f, 0x2d, 0x73, 0x04};
		// Clamped to 50..1600 (0x32..0x640), so 2000 becomes 1600; the encoded value is appended
		// twice after the header.
		if(speed > 0x640)speed = 0x640;
		else if(speed < 0x32)speed = 0x32;
		byte[] align_behindLine = EscPosCommands.toShortBytes(speed);
		byte[] command = ByteUtils.concat(new byte[][] { align, align_behindLine, align_behindLine });
		if (port != null) 
			port.write(command, 0, command.length);
	}

	public boolean getconnectstate() 
	{
		return connectstate;
	}

	public void PrintTestPage()
	{
		byte[] command = new byte[]{0x1b, 0x40, 0x12, 0x54};// 打印自检页
		port.write(command, 0, command.length);
	}
	
	public void PrintBlankLine()
	{
		byte[] command = EscPosCommands.buildLineFeed();
		port.write(command, 0, command.length);
	}
	
	public void GapCut() 
	{
		// Only three of the four bytes are set, so the last keeps Java's default of 0.
		byte[] command = new byte[4];
		command[0] = 0x1d;
		command[1] = 'V';
		command[2] = 66;
		port.write(command, 0, command.length);
	}
	
	public void Calibration()
	{
		byte[] command = new byte[]{0x1f, 0x63};
		port.write(command, 0, command.length);
	}
    
	/**
	 * Removing pending CHECKPAPER messages first collapses rapid calls into one query, run 200 ms
	 * after the last call.
	 */
	public void Check_Paper()
	{
		handler.removeMessages(CHECKPAPER);
		handler.sendEmptyMessageDelayed(CHECKPAPER, 200L);
	}
    
	/**
	 * Blocks the caller for 200 ms plus up to 200 ms of read timeout, reads at most 13 bytes
	 * straight from the port and returns them as decoded, trimmed text. pendingPaperCheck is not
	 * set, so the handler does not treat this as its paper query.
	 */
	public String Check_Paper2()
	{
		byte[] command = new byte[] { 27, 64, 16, 4, 1 };
		busy = false;
		Sendbyte(command);
		try
		{
			Thread.sleep(200L);
		} 
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		byte[] response = new byte[13];
		port.readWithTimeout(response, 0, response.length, 200);
		return ByteDecoder.decode(response, 0, response.length).trim();
	}
    
	/**
	 * busy is set before sending, so any CHECKPAPER that runs before the printer's FC reply is
	 * dropped.
	 */
	private void sendCommand(byte[] command)
	{
		busy = true;
		CommandSender.send(command, port);
	}
  
	private void sendLabelCommand(byte[] command)
	{
		busy = true;
		CommandSender.sendLabel(command, port);
	}
    
	public void Sendbyte(byte[] buffer)
	{
		port.write(buffer, 0, buffer.length); 
	}
	
	public void Sendbyte(byte[] buffer , int offset , int count) 
	{
		port.write(buffer, offset, count);
	}
    
	/**
	 * "3" selects alignRight and "2" alignCenter. Null or any other string, such as "1", keeps
	 * alignLeft, whose third byte stays 0.
	 */
	public void Align_Type(String align)
	{
		byte[] alignLeft = new byte[3];
		alignLeft[0] = 27;
		alignLeft[1] = 97;
		byte[] alignCenter = new byte[3];
		alignCenter[0] = 27;
		alignCenter[1] = 97;
		alignCenter[2] = 1;
		byte[] alignRight = new byte[3];
		alignRight[0] = 27;
		alignRight[1] = 97;
		alignRight[2] = 2;
		byte[] selected = alignLeft;
		if (align != null)
		{
			if (align.equals("3"))
				selected = alignRight;
			else if (align.equals("2"))
				selected = alignCenter;
		}
		
		sendCommand(selected);
	}
    
	/**
	 * Returns the same three-byte command as Align_Type without sending it or touching busy; a new
	 * array is built on each call.
	 */
	public static byte[] Align(String align)
	{
		byte[] alignLeft = new byte[3];
		alignLeft[0] = 27;
		alignLeft[1] = 97;
		byte[] alignCenter = new byte[3];
		alignCenter[0] = 27;
		alignCenter[1] = 97;
		alignCenter[2] = 1;
		byte[] alignRight = new byte[3];
		alignRight[0] = 27;
		alignRight[1] = 97;
		alignRight[2] = 2;
		byte[] selected = alignLeft;
		if (align != null)
		{
			if (align.equals("3"))
				selected = alignRight;
			else if (align.equals("2"))
				selected = alignCenter;
		}
		
		return selected;
	}
  
	public void PrintCuerv(int density, int dotsPerLine, int lineSpacing)
	{
		sendCommand(EscPosCommands.buildPrintParams(density, dotsPerLine, lineSpacing));
	}
    
	public void PrintText(String text, int align, int size, int spacing)
	{
		sendCommand(EscPosCommands.buildFormattedText(text, align, size, spacing));
	}
    
	public void PrintText(String text, int align, int size, int spacing, int underline, int reverse)
	{
		sendCommand(EscPosCommands.buildStyledText(text, align, size, spacing, underline, reverse));
	}
    
	public void PrintBarcode(String data, int width, int height, int barcodeType, int textPosition, int alignment)
	{
		sendCommand(EscPosCommands.buildBarcode(data, width, height, barcodeType, textPosition, alignment));
	}
    
	public void PrintQR(String data, int ver, int alignment)
	{
		byte[] command = EscPosCommands.buildQrCodeAligned(data, ver, alignment);
		ByteDecoder.decode(command, 0, command.length);
		sendCommand(command);
	}
    
	public void PrintQR(String data, int ver)
	{
		sendCommand(EscPosCommands.buildQrCodeAligned(data, ver, 2));
	}
    
	public void PrintQR(String message, int dotSize, int version, int errorCorrectionLevel)
	{
		sendCommand(EscPosCommands.buildQrCode(message, dotSize, version, errorCorrectionLevel));
	}
    
	/**
	 * Only builds the bytes; sending them is left to the caller, and busy is not changed.
	 */
	public byte[] PrintImageByte(Bitmap image, int widthPixels, int mode, int alignment)
	{
		return EscPosCommands.buildDitheredBitmap(image, widthPixels, mode, alignment);
	}
	
	public void PrintImage(Bitmap image, int widthPixels, int mode, int alignment)
	{
		sendCommand(EscPosCommands.buildDitheredBitmap(image, widthPixels, mode, alignment));
	}
    
	public void PrintImage(Bitmap image, int widthPixels)
	{
		sendCommand(EscPosCommands.buildInvertedBitmap(image, widthPixels, 0));
	}
    
	public void PrintPicture(Bitmap image, int widthPixels, int alignment)
	{
		sendCommand(EscPosCommands.buildBitmapImage(image, widthPixels, 0, alignment));
	}
    
	public void PrintViewImage(View view, int widthPixels, int alignment)
	{
		sendCommand(EscPosCommands.buildViewImage(view, widthPixels, alignment));
	}
    
	public void PrintTextImage(String text, int widthPixels, int fontSize, int alignment)
	{
		sendCommand(EscPosCommands.buildTextImage(text, widthPixels, fontSize, alignment));
	}

	/**
	 * Sets busy as sendCommand does, but writes straight to the port instead of through
	 * CommandSender.
	 */
	public void Printcolumncontent(String label1, int x1, String value1, int x2, String label2, int x3, String value2, int x4)
	{
		byte[] command = EscPosCommands.buildFieldBlock(label1, x1, value1, x2, label2, x3, value2, x4);
		busy = true;
		Sendbyte(command);
	}

	public void Printcolumncontent(String label1, int x1, String value1, int x2, String label2, int x3, String value2, int x4, int padWidth)
	{
		byte[] command = EscPosCommands.buildPaddedFieldBlock(label1, x1, value1, x2, label2, x3, value2, x4, padWidth);
		busy = true;
		Sendbyte(command);
	}
  
	/**
	 * connectstate and the reader thread are left as they are.
	 */
	public void CloseUSB()
	{
		port.close();
	}
    
	public void PaperCut()
	{
		sendCommand(new byte[] { 27, 109 });
	}
  
	public void PaperAllCut()
	{
		sendCommand(new byte[] { 27, 105 });
	}
  
	public void LabelBegin(int width, int length)
	{
		// The first two arguments and the last are fixed at 0; the three-argument overload passes
		// rotation in that last place.
		byte[] command = PrinterCommands3.buildSetupCommand(0, 0, width, length, 0);
		ByteDecoder.decode(command, 0, command.length);
		ByteDecoder.decode(command, 0, command.length);
		sendLabelCommand(command);
	}
  
	public void LabelBegin(int width, int length, int rotation)
	{
		byte[] command = PrinterCommands3.buildSetupCommand(0, 0, width, length, rotation);
		ByteDecoder.decode(command, 0, command.length);
		sendLabelCommand(command);
	}
    
	public void LabelQRCode(int x, int y, int size, String text)
	{
		// Passes 4 and 3 in the type and level positions of the six-argument overload; the
		// five-argument overload fixes only level at 3.
		sendLabelCommand(PrinterCommands3.buildUtf8TextCommand(x, y, 4, 3, size, 0, text));
	}
    
	public void LabelQRCode(int x, int y, int type, int level, int size, String text)
	{
		sendLabelCommand(PrinterCommands3.buildUtf8TextCommand(x, y, type, level, size, 0, text));
	}
  
	public void LabelQRCode(int x, int y, int type, int size, String text)
	{
		sendLabelCommand(PrinterCommands3.buildUtf8TextCommand(x, y, type, 3, size, 0, text));
	}
    
	public void LableText(int x, int y, int fontSize, int bold, String text)
	{
		sendLabelCommand(PrinterCommands3.buildGbkTextCommand(x, y, fontSize, bold, text));
	}
  
	public void LableText(int x, int y, int fontSize, int bold, int underline, String text)
	{
		byte[] command = PrinterCommands3.buildStyledGbkTextCommand(x, y, fontSize, bold, underline, text);
		ByteDecoder.decode(command, 0, command.length);
		sendLabelCommand(command);
	}
        
	public void LableImage(int x, int y, int targetWidth, Bitmap bitmap)
	{
		byte[] command = PrinterCommands3.buildBitmapCommand(x, y, targetWidth, bitmap);
		ByteDecoder.decode(command, 0, command.length);
		sendLabelCommand(command);
	}
  
	public void LableBarcode(int x, int y, int width, int height, int rotation, String text)
	{
		// Fixes the type argument at 12; the seven-argument overload takes it from the caller.
		sendLabelCommand(PrinterCommands3.buildLabelTextCommand(x, y, 12, width, height, rotation, text));
	}
  
	public void LableViewImage(int x, int y, int width, View view)
	{
		sendLabelCommand(PrinterCommands3.buildViewCommand(x, y, width, view));
	}
    
	public void LableTextImage(int x, int y, int width, int height, String text)
	{
		sendLabelCommand(PrinterCommands3.buildTextImageCommand(x, y, width, height, text));
	}
  
	public void LableBarcode(int x, int y, int type, int width, int height, int rotation, String text)
	{
		sendLabelCommand(PrinterCommands3.buildLabelTextCommand(x, y, type, width, height, rotation, text));
	}
        
	public void Labelend()
	{
		byte[] command = PrinterCommands3.buildResetCommand();
		ByteDecoder.decode(command, 0, command.length);
		sendLabelCommand(command);
	}
    	
    /**
     * Stays 0 until the first getUsbFactory call draws it.
     */
    static public int randomprintcount = 0;
    /**
     * Set by the handler's CHECKPAPER case and cleared once the next reply has been reported as a paper
     * state.
     */
    boolean pendingPaperCheck = false;
}
