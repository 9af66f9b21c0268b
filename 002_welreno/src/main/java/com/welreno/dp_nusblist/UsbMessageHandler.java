/*
 * Handles the messages queued by USBFactory and the replies posted by UsbReadThread, on the thread
 * that owns this handler. Message 54 resets CommandSender after a connect and chains a CHECKPAPER
 * command 300 ms later. CHECKPAPER writes a fixed three-byte command. BACKDATA turns a reply into
 * text, matches it against fixed hex patterns, forwards results to USBFactory.mcallbackHandler,
 * and sets USBFactory.connectstate by whether the reply carried data.
 */
package com.welreno.dp_nusblist;

import android.os.Handler;
import android.os.Message;

import com.welreno.dp_nusblist.port.CommandSender;
import com.welreno.printer.ByteDecoder;

final class UsbMessageHandler extends Handler {
	private USBFactory factory;

	UsbMessageHandler(USBFactory factory) {
		this.factory = factory;
	}

	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case USBFactory.CHECKPAPER:
			byte[] b = { 16, 4, 1 };
			factory.Sendbyte(b);
			break;
		case 54:
			// Runs 500 ms after connectUsb opened the port, re-initialising CommandSender for the
			// new connection before the first check is sent.
			CommandSender.state = -1;
			CommandSender.init(USBFactory.connection);
			this.factory.messageHandler.sendEmptyMessageDelayed(USBFactory.CHECKPAPER, 300L);
			return;
		case USBFactory.BACKDATA:
			byte[] buffer = (byte[]) msg.obj;
			int len = msg.arg1;
			if (len > 0) {
				USBFactory.connectstate = true;
				// Appending the marker guarantees that indexOf finds it, so substring never gets
				// -1; the text is cut at the first "00 00 00", or at the end when the reply has
				// none. For example, "FC 4F 4B 00 00 00" is cut to "FC 4F 4B ".
				String bf = ByteDecoder.decode(buffer, 0, buffer.length)
						+ " 00 00 00";
				String a = bf.substring(0, bf.indexOf("00 00 00"));
				// When CommandSender is waiting for a reply and this one contains the pattern, the
				// flag is cleared and the cut text is handed back to CommandSender.send.
				if ((CommandSender.awaitingResponse)
						&& (bf.indexOf("1F 2D 53") >= 0)) {
					CommandSender.awaitingResponse = false;
					bf = ByteDecoder.decode(buffer, 0, buffer.length)
							+ " 00 00 00";
					a = bf.substring(0, bf.indexOf("00 00 00"));
					CommandSender.send(a, USBFactory.connection);
				}

				// Only the first matching pattern of these four posts a message: PRINTSTATE with
				// printstate true or false, or UPLOADIMAGE with uploadimage true or false.
				if ((a.indexOf("FC 4F 4B") >= 0) || (a.indexOf("FC 4F") >= 0)) {
					Message localMessage1 = new Message();
					localMessage1.what = USBFactory.PRINTSTATE;
					localMessage1.getData().putBoolean("printstate", true);
					if (USBFactory.mcallbackHandler != null) {
						USBFactory.mcallbackHandler.sendMessage(localMessage1);
					}
				}
				else if ((a.indexOf("FC 6E 6F") >= 0) || (a.indexOf("FC 6E") >= 0)) {
					Message localMessage2 = new Message();
					localMessage2.what = USBFactory.PRINTSTATE;
					localMessage2.getData().putBoolean("printstate", false);
					if (USBFactory.mcallbackHandler != null) {
						USBFactory.mcallbackHandler.sendMessage(localMessage2);
					}
					
				}
				else if (a.indexOf("1F 29 31") >= 0) {
					Message localMessage3 = new Message();
					localMessage3.what = USBFactory.UPLOADIMAGE;
					localMessage3.getData().putBoolean("uploadimage", true);
					if (USBFactory.mcallbackHandler != null) {
						USBFactory.mcallbackHandler.sendMessage(localMessage3);
					}
				}
				else if (a.indexOf("1F 29 30") >= 0) {
					Message localMessage4 = new Message();
					localMessage4.what = USBFactory.UPLOADIMAGE;
					localMessage4.getData().putBoolean("uploadimage", false);
					if (USBFactory.mcallbackHandler != null) {
						USBFactory.mcallbackHandler.sendMessage(localMessage4);
					}
				}

				// Tested independently of the chain above, so one reply can post two messages.
				// Because these are plain substring searches, "12" or "FE" anywhere gives state
				// "1", and it is tested before "1A"/"EF", so a reply containing both reports "1".
				if ((a.trim().indexOf("12") >= 0)
						|| (a.trim().indexOf("FE") >= 0)) {
					Message localMessage5 = new Message();
					localMessage5.what = USBFactory.CHECKPAGE_RESULT;
					localMessage5.getData().putString("state", "1");
					if (USBFactory.mcallbackHandler != null) {
						USBFactory.mcallbackHandler.sendMessage(localMessage5);
					}
				}
				else if ((a.trim().indexOf("1A") >= 0)
						|| (a.trim().indexOf("EF") >= 0)) {
					Message localMessage6 = new Message();
					localMessage6.what = USBFactory.CHECKPAGE_RESULT;
					localMessage6.getData().putString("state", "0");
					if (USBFactory.mcallbackHandler != null) {
						USBFactory.mcallbackHandler.sendMessage(localMessage6);
					}
				}
			}
			else {
				USBFactory.connectstate = false;
			}
			break;
		}
	}
}
