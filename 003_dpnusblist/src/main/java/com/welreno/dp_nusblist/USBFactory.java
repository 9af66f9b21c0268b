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

/**
 * Singleton front end for one USB printer. The port, helper, read thread, connect flag and
 * callback handler are static, so all callers share them.
 */
public class USBFactory
{
	private static final ByteDecoder commandHelper;
	
	static final BulkUsbPort port;
	
	public static final int CHECKPAPER = 49;
	
	private static USBFactory instance;
	
	public static final int CHECKPAGE_RESULT = 25;
    
	public static final int UPLOADIMAGE = 281;
    
	public static ReadThread mReadThread;
    
	public static final int PRINTSTATE = 34;
	
	public static boolean connectstate = false;
	public static Handler mcallbackHandler = null;
	
    /**
     * Each call replaces the callback handler, even when the instance already exists, so the last
     * caller receives every result. randomprintcount is set only once per process, in the range
     * 1..250, because nextInt(250) returns 0..249 and 1 is added.
     */
    public static USBFactory getUsbFactory(Handler paramHandler)
    {
        mcallbackHandler = paramHandler;
        if(instance == null)
        {
        	instance = new USBFactory();
        	randomprintcount = new Random().nextInt(250) + 1; 
        }
        
        return instance;
    }
    
	/**
	 * Set true by sendCommand, sendLabelCommand and Printcolumncontent. Cleared when the handler
	 * sees an FC reply. While it is true, queued paper checks (CHECKPAPER) are dropped.
	 */
	boolean busy = false;
    Handler handler = new UsbHandler(this);
    
    
    static 
    {
        port = new BulkUsbPort();
        commandHelper = new ByteDecoder();
    }
    
    /**
     * The read thread is created here but not started; connectUsb starts it after the port opens.
     */
    private USBFactory()
    {
        mReadThread = new ReadThread(this);
    }
    
    /**
     * An already open port is closed first, with a 300 ms pause before reopening. connectstate
     * stays false until the read thread delivers data. On success, message 54 fires 500 ms later,
     * and that in turn schedules the first status query.
     */
    public boolean connectUsb(UsbManager usbManager, UsbDevice usbDevice)
    {
    	
    	if(port.isOpen()){
    		port.close();
    		try {
    			Thread.sleep(300);
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    		}
    	}
    	
    	connectstate = false;
        boolean bool = port.open(usbManager, usbDevice);
        if(bool)
        {
            handler.sendEmptyMessageDelayed(54, 500L);
            
            if(mReadThread != null)
            {
            	// The thread is started only when it is not already running, so calling connect
            	// again does not start a second reader.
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
        
		return bool;
    }
    
	public void is_connectdevice()
	{
		handler.sendEmptyMessageDelayed(CHECKPAPER, 0L);
	}
    
	
	/**
	 * Mode 2 sends final byte 2. Every other value, including 0 or negative, sends final byte 1.
	 */
	public void setprintmode(int paramInt)
	{
		byte[] arrayOfByte;
		if(paramInt == 2)
			arrayOfByte = new byte[]{0x1f, 0x2d, 0x4d, 0x01, 0x02};
		else
			arrayOfByte = new byte[]{0x1f, 0x2d, 0x4d, 0x01, 0x01};
		
		if (port != null)
			port.write(arrayOfByte, 0, arrayOfByte.length);
	}
	
	public void setBaudRate(int paramInt)
	{
		byte[] baudHeader = new byte[]{0x1f, 0x2d, 0x55, 0x01};
		byte[] baudLen = EscPosCommands.toShortBytes(paramInt);
		byte[] arrayOfByte = ByteUtils.concat(new byte[][] { baudHeader ,baudLen });
		if (port != null) {
			port.write(arrayOfByte, 0, arrayOfByte.length);
		}
	}
	
	/**
	 * The distance is capped at 0x12c (300), e.g. 500 becomes 300. There is no lower bound, so
	 * zero or negative values pass through.
	 */
	public void setCursorandLendDistance(int distance) 
	{
		byte[] align = new byte[]{0x1f, 0x2d, 0x44, 0x04};
		int align_behindLine = 0x58;
		if(distance > 0x12c) 
			distance = 0x12c;  
		byte[] align_behindLine_byte = EscPosCommands.toShortBytes(align_behindLine);
		byte[] length = EscPosCommands.toShortBytes(distance);
		byte[] arrayOfByte = ByteUtils.concat(new byte[][] { align, align_behindLine_byte, length });
		if (port != null) 
			port.write(arrayOfByte, 0, arrayOfByte.length);
	}

	/**
	 * The value is clamped to 0x32..0xc8 (50..200), e.g. 20 becomes 50 and 250 becomes 200.
	 */
	public void setLableBit(int paramInt) 
	{
		if(paramInt < 0x32) 
			paramInt = 0x32;
		else if(paramInt > 0xc8) 
			paramInt = 0xc8;
		
		byte[] head = new byte[]{0x1f, 0x2d, 0x66, 0x02};
		byte[] bits = EscPosCommands.toShortBytes(paramInt);
		byte[] arrayOfByte = ByteUtils.concat(new byte[][] { head, bits });
		if (port != null) 
			port.write(arrayOfByte, 0, arrayOfByte.length);
	}
    
	/**
	 * Both static fields get the same encoding, which affects all later conversions that read
	 * them, not just this instance.
	 */
	public void setCoding(String paramString)
	{
		EscPosCommands.charset = paramString;
		PrinterCommands3.encoding = paramString;
	}
    
	/**
	 * Only the low 8 bits survive the cast, e.g. a 300-byte name gives a length byte of 44 (300 -
	 * 256).
	 */
	private static byte[] lengthByte(int length)
	{
		byte[] arrayOfByte = new byte[1];
		arrayOfByte[0] = (byte)length;
		return arrayOfByte;
	}
    
	/**
	 * The name is encoded with the platform default charset, so the length byte counts bytes, not
	 * characters. busy is cleared here rather than set, so a later paper check is not blocked.
	 */
	public void setDeviceName(String name)
	{
		byte[] nameByte = name.getBytes();
		byte[] head = new byte[]{0x1f, 0x2d, 0x30};
		byte[] lengthByte = lengthByte(nameByte.length);
		byte[] baudLen = new byte[] { 13, 10, 13, 10, 13, 10 };
		byte[] arrayOfByte = byteArraysToBytes(new byte[][] { head , lengthByte , nameByte , baudLen });
		busy = false;
		Sendbyte(arrayOfByte);
	}
	
	/**
	 * Concatenates the arrays in order, e.g. lengths 3, 1, 5 and 6 give a 15-byte result. An empty
	 * outer array gives a zero-length result, and a null element throws NullPointerException.
	 */
	public static byte[] byteArraysToBytes(byte[][] data)
	{
		int i = 0;
		for(int j = 0; j < data.length; j++)
			i = i + data[j].length;
		
		byte[] arrayOfByte = new byte[i];
		i = 0;
		for(int j = 0; j < data.length; j++)   
			for(int k = 0; k < data[j].length; k++)
				arrayOfByte[i++] = data[j][k];
		return arrayOfByte;
	}
    
	/**
	 * Same framing as setDeviceName but with a different header byte. The same one-byte length
	 * wrap applies.
	 */
	public void setbtname(String paramString)
	{
		byte[] temp = paramString.getBytes();
		byte[] head = new byte[]{0x1f, 0x2d, 0x34};
		byte[] lengthByte = lengthByte(temp.length);
		byte[] tail = new byte[] { 13, 10, 13, 10, 13, 10 };
		byte[] arrayOfByte = byteArraysToBytes(new byte[][] { head, lengthByte, temp, tail });
		busy = false;
		Sendbyte(arrayOfByte);
	}

	/**
	 * The value is clamped to 0x32..0x640 (50..1600), and its encoded bytes are appended twice
	 * after the header.
	 */
	public void setPrintSeep(int paramInt) 
	{
		byte[] align = new byte[]{0x1f, 0x2d, 0x73, 0x04};
		if(paramInt > 0x640)paramInt = 0x640;
		else if(paramInt < 0x32)paramInt = 0x32;
		byte[] align_behindLine = EscPosCommands.toShortBytes(paramInt);
		byte[] arrayOfByte = ByteUtils.concat(new byte[][] { align, align_behindLine, align_behindLine });
		if (port != null) 
			port.write(arrayOfByte, 0, arrayOfByte.length);
	}

	public boolean getconnectstate() 
	{
		return connectstate;
	}

	public void PrintTestPage()
	{
		byte[] arrayOfByte = new byte[]{0x1b, 0x40, 0x12, 0x54};// 打印自检页
		port.write(arrayOfByte, 0, arrayOfByte.length);
	}
	
	public void PrintBlankLine()
	{
		byte[] arrayOfByte = EscPosCommands.buildLineFeed();
		port.write(arrayOfByte, 0, arrayOfByte.length);
	}
	
	public void GapCut() 
	{
		byte[] arrayOfByte = new byte[4];
		arrayOfByte[0] = 0x1d;
		arrayOfByte[1] = 'V';
		arrayOfByte[2] = 66;
		port.write(arrayOfByte, 0, arrayOfByte.length);
	}
	
	public void Calibration()
	{
		byte[] arrayOfByte = new byte[]{0x1f, 0x63};
		port.write(arrayOfByte, 0, arrayOfByte.length);
	}
    
	/**
	 * Pending checks are removed first, so a burst of calls sends one query 200 ms after the last
	 * call.
	 */
	public void Check_Paper()
	{
		handler.removeMessages(CHECKPAPER);
		handler.sendEmptyMessageDelayed(CHECKPAPER, 200L);
	}
    
	/**
	 * Blocks the calling thread: it sends, sleeps 200 ms, then waits up to 200 more on a 13-byte
	 * read. The result is the trimmed text form of whatever was read.
	 */
	public String Check_Paper2()
	{
		byte[] arrayOfByte = new byte[] { 27, 64, 16, 4, 1 };
		busy = false;
		Sendbyte(arrayOfByte);
		try
		{
			Thread.sleep(200L);
		} 
		catch (InterruptedException localInterruptedException)
		{
			localInterruptedException.printStackTrace();
		}
		byte[] response = new byte[13];
		port.readWithTimeout(response, 0, response.length, 200);
		return ByteDecoder.decode(response, 0, response.length).trim();
	}
    
	/**
	 * Marks the printer busy before sending, so status queries wait until a completion reply
	 * clears it.
	 */
	private void sendCommand(byte[] paramArrayOfByte)
	{
		busy = true;
		CommandSender.send(paramArrayOfByte, port);
	}
  
	private void sendLabelCommand(byte[] paramArrayOfByte)
	{
		busy = true;
		CommandSender.sendLabel(paramArrayOfByte, port);
	}
    
	public void Sendbyte(byte[] paramArrayOfByte)
	{
		port.write(paramArrayOfByte, 0, paramArrayOfByte.length); 
	}
	
	public void Sendbyte(byte[] paramArrayOfByte , int paramInt1 , int paramInt2) 
	{
		port.write(paramArrayOfByte, paramInt1, paramInt2);
	}
    
	/**
	 * A null or unrecognised value selects left alignment, "2" selects centre and "3" selects
	 * right. The command is sent through sendCommand, so it also sets busy.
	 */
	public void Align_Type(String ag1)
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
		if (ag1 != null)
		{
			if (ag1.equals("3"))
				selected = alignRight;
			else if (ag1.equals("2"))
				selected = alignCenter;
		}
		
		sendCommand(selected);
	}
    
	/**
	 * Uses the same mapping as Align_Type but only returns the bytes, without sending them or
	 * touching busy.
	 */
	public static byte[] Align(String paramString)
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
		if (paramString != null)
		{
			if (paramString.equals("3"))
				selected = alignRight;
			else if (paramString.equals("2"))
				selected = alignCenter;
		}
		
		return selected;
	}
  
	public void PrintCuerv(int paramInt1, int paramInt2, int paramInt3)
	{
		sendCommand(EscPosCommands.buildPrintParams(paramInt1, paramInt2, paramInt3));
	}
    
	public void PrintText(String paramString, int paramInt1, int paramInt2, int paramInt3)
	{
		sendCommand(EscPosCommands.buildFormattedText(paramString, paramInt1, paramInt2, paramInt3));
	}
    
	public void PrintText(String paramString, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5)
	{
		sendCommand(EscPosCommands.buildStyledText(paramString, paramInt1, paramInt2, paramInt3, paramInt4, paramInt5));
	}
    
	public void PrintBarcode(String paramString, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5)
	{
		sendCommand(EscPosCommands.buildBarcode(paramString, paramInt1, paramInt2, paramInt3, paramInt4, paramInt5));
	}
    
	public void PrintQR(String paramString, int paramInt1, int paramInt2)
	{
		byte[] arrayOfByte = EscPosCommands.buildQrCodeAligned(paramString, paramInt1, paramInt2);
		ByteDecoder.decode(arrayOfByte, 0, arrayOfByte.length);
		sendCommand(arrayOfByte);
	}
    
	public void PrintQR(String paramString, int paramInt)
	{
		sendCommand(EscPosCommands.buildQrCodeAligned(paramString, paramInt, 2));
	}
    
	public void PrintQR(String paramString, int paramInt1, int paramInt2, int paramInt3)
	{
		sendCommand(EscPosCommands.buildQrCode(paramString, paramInt1, paramInt2, paramInt3));
	}
    
	public byte[] PrintImageByte(Bitmap paramBitmap, int paramInt1, int paramInt2, int paramInt3)
	{
		return EscPosCommands.buildDitheredBitmap(paramBitmap, paramInt1, paramInt2, paramInt3);
	}
	
	public void PrintImage(Bitmap paramBitmap, int paramInt1, int paramInt2, int paramInt3)
	{
		sendCommand(EscPosCommands.buildDitheredBitmap(paramBitmap, paramInt1, paramInt2, paramInt3));
	}
    
	public void PrintImage(Bitmap paramBitmap, int paramInt)
	{
		sendCommand(EscPosCommands.buildInvertedBitmap(paramBitmap, paramInt, 0));
	}
    
	public void PrintPicture(Bitmap paramBitmap, int paramInt1, int paramInt2)
	{
		sendCommand(EscPosCommands.buildBitmapImage(paramBitmap, paramInt1, 0, paramInt2));
	}
    
	public void PrintViewImage(View paramView, int paramInt1, int paramInt2)
	{
		sendCommand(EscPosCommands.buildViewImage(paramView, paramInt1, paramInt2));
	}
    
	public void PrintTextImage(String paramString, int paramInt1, int paramInt2, int paramInt3)
	{
		sendCommand(EscPosCommands.buildTextImage(paramString, paramInt1, paramInt2, paramInt3));
	}

	/**
	 * Sends directly rather than through sendCommand, but still sets busy, so the next paper check
	 * waits for a completion reply.
	 */
	public void Printcolumncontent(String paramString1, int paramInt1, String paramString2, int paramInt2, String paramString3, int paramInt3, String paramString4, int paramInt4)
	{
		byte[] arrayOfByte = EscPosCommands.buildFieldBlock(paramString1, paramInt1, paramString2, paramInt2, paramString3, paramInt3, paramString4, paramInt4);
		busy = true;
		Sendbyte(arrayOfByte);
	}

	public void Printcolumncontent(String paramString1, int paramInt1, String paramString2, int paramInt2, String paramString3, int paramInt3, String paramString4, int paramInt4, int paramInt5)
	{
		byte[] arrayOfByte = EscPosCommands.buildPaddedFieldBlock(paramString1, paramInt1, paramString2, paramInt2, paramString3, paramInt3, paramString4, paramInt4, paramInt5);
		busy = true;
		Sendbyte(arrayOfByte);
	}
  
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
		byte[] arrayOfByte = PrinterCommands3.buildSetupCommand(0, 0, width, length, 0);
		ByteDecoder.decode(arrayOfByte, 0, arrayOfByte.length);
		ByteDecoder.decode(arrayOfByte, 0, arrayOfByte.length);
		sendLabelCommand(arrayOfByte);
	}
  
	public void LabelBegin(int paramInt1, int paramInt2, int paramInt3)
	{
		byte[] arrayOfByte = PrinterCommands3.buildSetupCommand(0, 0, paramInt1, paramInt2, paramInt3);
		ByteDecoder.decode(arrayOfByte, 0, arrayOfByte.length);
		sendLabelCommand(arrayOfByte);
	}
    
	public void LabelQRCode(int paramInt1, int paramInt2, int paramInt3, String paramString)
	{
		sendLabelCommand(PrinterCommands3.buildUtf8TextCommand(paramInt1, paramInt2, 4, 3, paramInt3, 0, paramString));
	}
    
	public void LabelQRCode(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, String paramString)
	{
		sendLabelCommand(PrinterCommands3.buildUtf8TextCommand(paramInt1, paramInt2, paramInt3, paramInt4, paramInt5, 0, paramString));
	}
  
	public void LabelQRCode(int paramInt1, int paramInt2, int paramInt3, int paramInt4, String paramString)
	{
		sendLabelCommand(PrinterCommands3.buildUtf8TextCommand(paramInt1, paramInt2, paramInt3, 3, paramInt4, 0, paramString));
	}
    
	public void LableText(int paramInt1, int paramInt2, int paramInt3, int paramInt4, String paramString)
	{
		sendLabelCommand(PrinterCommands3.buildGbkTextCommand(paramInt1, paramInt2, paramInt3, paramInt4, paramString));
	}
  
	public void LableText(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, String paramString)
	{
		byte[] arrayOfByte = PrinterCommands3.buildStyledGbkTextCommand(paramInt1, paramInt2, paramInt3, paramInt4, paramInt5, paramString);
		ByteDecoder.decode(arrayOfByte, 0, arrayOfByte.length);
		sendLabelCommand(arrayOfByte);
	}
        
	public void LableImage(int paramInt1, int paramInt2, int paramInt3, Bitmap paramBitmap)
	{
		byte[] arrayOfByte = PrinterCommands3.buildBitmapCommand(paramInt1, paramInt2, paramInt3, paramBitmap);
		ByteDecoder.decode(arrayOfByte, 0, arrayOfByte.length);
		sendLabelCommand(arrayOfByte);
	}
  
	public void LableBarcode(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, String paramString)
	{
		sendLabelCommand(PrinterCommands3.buildLabelTextCommand(paramInt1, paramInt2, 12, paramInt3, paramInt4, paramInt5, paramString));
	}
  
	public void LableViewImage(int paramInt1, int paramInt2, int paramInt3, View paramView)
	{
		sendLabelCommand(PrinterCommands3.buildViewCommand(paramInt1, paramInt2, paramInt3, paramView));
	}
    
	public void LableTextImage(int paramInt1, int paramInt2, int paramInt3, int paramInt4, String paramString)
	{
		sendLabelCommand(PrinterCommands3.buildTextImageCommand(paramInt1, paramInt2, paramInt3, paramInt4, paramString));
	}
  
	public void LableBarcode(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, String paramString)
	{
		sendLabelCommand(PrinterCommands3.buildLabelTextCommand(paramInt1, paramInt2, paramInt3, paramInt4, paramInt5, paramInt6, paramString));
	}
        
	public void Labelend()
	{
		byte[] arrayOfByte = PrinterCommands3.buildResetCommand();
		ByteDecoder.decode(arrayOfByte, 0, arrayOfByte.length);
		sendLabelCommand(arrayOfByte);
	}
    	
    /**
     * Assigned only when the singleton is first created.
     */
    static public int randomprintcount = 0;
    /**
     * Set by the handler's CHECKPAPER case and cleared once the next reply has been reported as a paper
     * state.
     */
    boolean pendingPaperCheck = false;
}
