package com.welreno.dp_nusblist;

/**
 * Polls the shared port and forwards each nonempty read to both the static callback handler and
 * the factory's data handler as BACKDATA, with the byte count in arg1.
 */
public final class ReadThread extends Thread
{
	private USBFactory factory;
	
	public ReadThread(USBFactory usbfactory)
	{
		super();
		factory = usbfactory;
	}
	
	@Override
	public final void run()
	{
		super.run();
		while (!isInterrupted())
		{
			try
			{
				if (USBFactory.connection != null)
				{
					// A fresh buffer each pass, since both handlers receive this same array after
					// the loop moves on.
					byte[] tempBuffers = new byte[80];
					int retBytes = USBFactory.connection.readWithTimeout(tempBuffers, 0, tempBuffers.length, 200);
					if (factory.handler != null && retBytes > 0)
					{
						USBFactory.mcallbackHandler.obtainMessage(USBFactory.BACKDATA, retBytes, -1, tempBuffers).sendToTarget();
						factory.handler.obtainMessage(USBFactory.BACKDATA, retBytes, -1, tempBuffers).sendToTarget();
						USBFactory.connectstate = true;
					}
				}
				else
				{
					// Exits as soon as the port is cleared rather than waiting for an interrupt.
					return;
				}
			}
			catch (Throwable t)
			{
				t.printStackTrace();
				return;
			}
			
			try
			{
				// The sleep can clear the interrupt flag, so an interrupt landing here may not end
				// the loop.
				Thread.sleep(50L);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		return;
	}
}
