/*
 * Clears its BulkUsbPort's writing flag when RESET arrives, which writeBytes posts one second
 * after each write, so reads can resume; other messages do nothing.
 */
package com.welreno.dp_nusblist.port;

import android.os.Handler;
import android.os.Message;

final class ResetHandler extends Handler
{
	/**
	 * Posted by writeBytes after each write.
	 */
	public static final int RESET = 0x26;
	private BulkUsbPort owner;
	
	ResetHandler(BulkUsbPort parent) 
	{
		super();
		owner = parent;
	}
	
	@Override
	public final void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		switch (msg.what)
		{
			case RESET:
			{
				owner.writing = false;
				break;
			}
			default:
			{
				break;
			}
		}
	}
}
