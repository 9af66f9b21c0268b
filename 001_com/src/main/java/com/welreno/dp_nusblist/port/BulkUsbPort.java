/*
 * Talks to a USB device over one pair of bulk endpoints. open finds an interface with both an OUT
 * and an IN bulk endpoint, then opens and claims it. write sends data in max-packet-size chunks,
 * and readWithTimeout drains a byte queue that bulk reads refill. ready gates every transfer;
 * writing blocks reads until ResetHandler clears it one second after a write. Any transfer failure
 * calls close, which also interrupts the factory's read thread.
 */
package com.welreno.dp_nusblist.port;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;

import com.welreno.dp_nusblist.USBFactory;
import com.welreno.printer.ByteDecoder;

import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

public final class BulkUsbPort extends BasePort
{
	private UsbEndpoint			writeEndpoint		= null;
	private UsbEndpoint			readEndpoint		= null;
	private UsbDeviceConnection	connection			= null;
	/**
	 * ready means the endpoints and connection are claimed, and open copies ready at the end of
	 * open; close clears both.
	 */
	private AtomicBoolean		open				= new AtomicBoolean(false);
	private AtomicBoolean		ready				= new AtomicBoolean(false);
	private Listener			listener			= null;
	/**
	 * Holds Byte values left over from bulk reads that returned more than the caller asked for; a
	 * successful open clears it.
	 */
	private Vector				readBuffer			= new Vector();
	private AtomicLong			lastActivityTime	= new AtomicLong(0);
	/**
	 * volatile because the writing thread sets it and the handler's thread clears it.
	 */
	volatile boolean			writing				= false;
	private final ReentrantLock	stateLock			= new ReentrantLock();
	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so this port must be
	 * created on a thread that has one.
	 */
	private Handler				handler				= new ResetHandler(this);
	
	public BulkUsbPort()
	{
	}
	
	public final boolean open(UsbManager manager, UsbDevice device)
	{
		this.lockPort();
		try
		{
			// A second open without close lands in the outer catch and still returns true, because
			// open stays set.
			if (open.get())
			{
				throw new Exception("Already open");
			}
			
			ready.set(false);
			
			try
			{
				// do-while(false) gives one block to throw out of; any throw skips
				// ready.set(true), so open ends up false.
				do
				{
					if (!manager.hasPermission(device))
					{
						throw new Exception("No Permission");
					}
					
					UsbInterface usbInterface = null;
					UsbEndpoint writeEndpoint = null;
					UsbEndpoint readEndpoint = null;
					
					// Both endpoints are reset for each interface, so the pair always comes from
					// one interface: an interface with only an IN endpoint is passed over for a
					// later one that has both.
					for (int i = 0; i < device.getInterfaceCount(); ++i)
					{
						usbInterface = device.getInterface(i);
						writeEndpoint = null;
						readEndpoint = null;
						for (int j = 0; j < usbInterface.getEndpointCount(); ++j)
						{
							UsbEndpoint ep = usbInterface.getEndpoint(j);
							if (ep.getDirection() == UsbConstants.USB_DIR_OUT
								&& ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK)
							{
								writeEndpoint = ep;
							}
							else if (ep.getDirection() == UsbConstants.USB_DIR_IN
								&& ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK)
							{
								readEndpoint = ep;
							}
							
							if (writeEndpoint != null && readEndpoint != null)
							{
								break;
							}
						}
						
						if (writeEndpoint != null && readEndpoint != null)
						{
							break;
						}
					}
					
					if (usbInterface == null || writeEndpoint == null || readEndpoint == null)
					{
						throw new Exception("No Endpoint");
					}
					
					UsbDeviceConnection connection = manager.openDevice(device);
					
					if (connection == null)
					{
						throw new Exception("Open Device Failed");
					}
					
					// Passing true lets Android detach a kernel driver that holds the interface.
					boolean claimed = connection.claimInterface(usbInterface, true);
					if (!claimed)
					{
						// Closes the connection here, since it is not yet stored in a field and
						// would otherwise stay open.
						connection.close();
						
						throw new Exception("ClaimInterface Failed");
					}
					
					this.writeEndpoint = writeEndpoint;
					this.readEndpoint = readEndpoint;
					this.connection = connection;
					ready.set(true);
				}
				while (false);
			}
			catch (final Exception e)
			{
			}
			
			if (ready.get())
			{
				// Drops bytes queued during an earlier session.
				readBuffer.clear();
			}
			
			open.set(ready.get());
		}
		catch (Exception e)
		{
		}
		finally
		{
			this.unlockPort();
		}
		
		return open.get();
	}
	
	public final void close()
	{
		// Uses stateLock, not the port lock that open takes.
		stateLock.lock();
		try
		{
			if (connection != null)
			{
				try
				{
					connection.close();
				}
				catch (Exception e)
				{
				}
			}
			
			// When the port was never ready, close stops after closing the connection and leaves
			// the fields, open and the read thread as they are.
			if (!ready.get())
			{
				throw new Exception();
			}
			
			writeEndpoint = null;
			readEndpoint = null;
			connection = null;
			ready.set(false);
			USBFactory.connectstate = false;
			// Interrupting ends the read thread's polling loop.
			if (USBFactory.mReadThread != null)
				USBFactory.mReadThread.interrupt();
			
			if (!open.get())
			{
				throw new Exception();
			}
			open.set(false);
		}
		catch (Exception e)
		{
			return;
		}
		finally
		{
			stateLock.unlock();
		}
		return;
	}
	
	// Sends the bytes to the device
	@Override
	public final int write(byte[] buffer, int offset, int count)
	{
		return writeBytes(buffer, offset, count);
	}
	
	private synchronized int writeBytes(byte[] buffer, int offset, int count)
	{
		if (!ready.get())
		{
			USBFactory.connectstate = false;
			return -1;
		}
		
		ByteDecoder.decode(buffer, offset, count);
		// Cancels any pending reset so writing stays true across back-to-back writes; the finally
		// block reposts it one second after this write, even if the write failed.
		handler.removeMessages(ResetHandler.RESET);
		writing = true;
		
		int total = 0;
		try
		{
			// Zero while a transfer runs; set to the current time when one completes.
			lastActivityTime.set(0);
			while (total < count)
			{
				if (!ready.get()) throw new Exception("Not Ready For Read Write");
				
				// count 150 with 64-byte packets sends 64, 64, then 22; a short transfer adds only
				// ret to total, so the loop resends the rest.
				int packetSize = writeEndpoint.getMaxPacketSize();
				int size = Math.min(packetSize, count - total);
				byte[] buf = new byte[size];
				System.arraycopy(buffer, (offset + total), buf, 0, buf.length);
				
				int ret = connection.bulkTransfer(writeEndpoint, buf, buf.length, 1000);
				if (ret < 0)
				{
					throw new Exception("Write Failed");
				}
				
				total += ret;
			}
			lastActivityTime.set(System.currentTimeMillis());
			
			return total;
		}
		catch (Exception e)
		{
			close();
		}
		finally
		{
			handler.sendEmptyMessageDelayed(ResetHandler.RESET, 1000);
		}
		
		return -1;
	}
	
	@Override
	public final int readWithTimeout(byte[] buffer, int offset, int count, int timeout)
	{
		// -3 means not ready or still inside the writing window; -2 means a failure that closed
		// the port.
		if (!ready.get() || writing)
		{
			return -3;
		}
		
		int total = 0;
		try
		{
			lastActivityTime.set(0);
			
			long nowtick = System.currentTimeMillis();
			// Bounded to 200 ms from entry, so it can return fewer than count bytes; each bulk
			// read waits up to 100 ms.
			while (System.currentTimeMillis() - nowtick < 200)
			{
				if (!ready.get())
				{
					throw new Exception("Not Ready For Read Write");
				}
				
				if (total == count)
				{
					break;
				}
				else if (readBuffer.size() > 0)
				{
					// Takes one byte per pass from the head of the queue before reading the device
					// again.
					buffer[offset + total] = (Byte) (readBuffer.get(0));
					readBuffer.remove(0);
					total++;
					
					continue;
				}
				
				int packetSize = readEndpoint.getMaxPacketSize();
				byte[] buf = new byte[packetSize];
				
				// Reads a full packet; bytes past count stay queued for the next call.
				int ret = connection.bulkTransfer(readEndpoint, buf, buf.length, 100);
				if (ret > 0)
				{
					for (int i = 0; i < ret; i++)
						readBuffer.add(buf[i]);
				}
			}
			lastActivityTime.set(System.currentTimeMillis());
			
			return total;
		}
		catch (Exception e)
		{
			close();
			total = -2;
		}
		
		return total;
	}
	
	@Override
	public final boolean isOpen()
	{
		return open.get();
	}
	
	public final boolean isReady()
	{
		return ready.get();
	}
}
