/*
 * Polls the shared USB port in the background. Each pass reads up to 60 bytes with a 250 ms
 * timeout, then pauses 50 ms. Each non-empty read is posted as message 33 to the callback handler,
 * if one is set, and to the factory's own handler.
 */
package com.welreno.dp_nusblist;

public final class ReadThread extends Thread
{
  private USBFactory usbFactory;
  
  public ReadThread(USBFactory factory)
  {
    usbFactory = factory;
  }
  
  public final void run()
  {
    super.run();
    
    do {
    	if (isInterrupted())
    		break;
    	try {
    
    		if (USBFactory.port != null) {
    			// A new array is made on every pass because handlers read it later.
    			byte[] data = new byte[60];
    			int count = USBFactory.port.readWithTimeout(data, 0, data.length, 250);
    			if (usbFactory.handler != null && count > 0) {
    				if (USBFactory.mcallbackHandler != null) {
    					USBFactory.mcallbackHandler.obtainMessage(33, count, -1, data).sendToTarget();
    				}
    				
    				usbFactory.handler.obtainMessage(33, count, -1, data).sendToTarget();
    				
    				USBFactory.connectstate = true;
    			}
    		} else
    			break;
    	} catch (Throwable e) {
    		e.printStackTrace();
    		// Any failure ends this thread; connectUsb creates a new one.
    		break;
    	}
    	try {
    		Thread.sleep(50);
    	} catch (InterruptedException e1) {
    		e1.printStackTrace();
    	}
    } while (true);
  }
}
