/*
 * Processes the messages posted to USBFactory.handler. BACKDATA carries a byte array in obj with
 * arg1 deciding whether the link counts as up; CHECKPAPER sends a status query, and
 * UsbConnectStatu resets CommandSender after connecting. Replies are decoded to text by
 * ByteDecoder, matched against fixed byte patterns, and forwarded as new messages to
 * USBFactory.mcallbackHandler. State is shared through USBFactory's static fields and the
 * factory's printCheckPending flag.
 */
package com.welreno.dp_nusblist;

import android.os.Handler;
import android.os.Message;

import com.welreno.dp_nusblist.port.CommandSender;
import com.welreno.printer.ByteDecoder;

final class UsbMessageHandler extends Handler {

	private USBFactory factory;
	UsbMessageHandler(USBFactory f) {
		factory = f;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case USBFactory.BACKDATA: {
			byte[] n_buff = ((byte[]) msg.obj);
			int val = msg.arg1;
			// A positive arg1 marks the connection as up and starts parsing; zero or less marks it
			// down and skips everything else.
			if (val > 0) {
				USBFactory.connectstate = true;
				Message msg2;
				String here1 = ByteDecoder.decode(n_buff, 0, n_buff.length);
				// Only the first three bytes are decoded for matching, so a pattern is recognised
				// only within the start of the reply.
				String b = ByteDecoder.decode(n_buff, 0, 3).trim();
				// The branches are tried in order and the first match wins. A reply that matches
				// none sends nothing from this chain.
				if (b.indexOf("FE 23") >= 0 || b.indexOf("EF 23") >= 0) {
					msg2 = new Message();
					msg2.what = USBFactory.CHECKPAGE_RESULT;
					// state is "1" when the decoded text contains "12" and "0" otherwise.
					if (b.trim().indexOf("12") >= 0) {
						msg2.getData().putString("state", "1");
					} else {
						msg2.getData().putString("state", "0");
					}
					if (USBFactory.mcallbackHandler != null) {
						USBFactory.mcallbackHandler.sendMessage(msg2);
					}

				} else if (b.indexOf("FC 4F 4B") >= 0) {
					msg2 = new Message();
					msg2.what = USBFactory.PRINTSTATE;
					msg2.getData().putBoolean("printstate", true);
					if (USBFactory.mcallbackHandler != null) {
						USBFactory.mcallbackHandler.sendMessage(msg2);
					}
				} else if (b.indexOf("FC 6E 6F") >= 0) {
					msg2 = new Message();
					msg2.what = USBFactory.PRINTSTATE;
					msg2.getData().putBoolean("printstate", false);
					if (USBFactory.mcallbackHandler != null) {
						USBFactory.mcallbackHandler.sendMessage(msg2);
					}

				} else if (b.indexOf("1F 29 31") >= 0) {
					msg2 = new Message();
					msg2.what = USBFactory.UPLOADIMAGE;
					msg2.getData().putBoolean("uploadimage", true);
					if (USBFactory.mcallbackHandler != null) {
						USBFactory.mcallbackHandler.sendMessage(msg2);
					}

				} else if (b.indexOf("1F 29 30") >= 0) {
					msg2 = new Message();
					msg2.what = USBFactory.UPLOADIMAGE;
					msg2.getData().putBoolean("uploadimage", false);
					if (USBFactory.mcallbackHandler != null) {
						USBFactory.mcallbackHandler.sendMessage(msg2);
					}

				}
				// This is independent of the chain above. A pending paper check turns this same
				// reply into a CHECKPAGE_RESULT, so one reply can yield two such messages. The
				// status reply may follow another reply in the same read (after a connect, the key
				// reply), so it is looked for in the whole reply text.
				if (factory.printCheckPending) {
					msg2 = new Message();
					msg2.what = USBFactory.CHECKPAGE_RESULT;
					if (b.trim().indexOf("12") >= 0 || here1.indexOf("FE 23 12") >= 0) {
						msg2.getData().putString("state", "1");
					} else {
						msg2.getData().putString("state", "0");
					}
					if (USBFactory.mcallbackHandler != null) {
						USBFactory.mcallbackHandler.sendMessage(msg2);
					}
					factory.printCheckPending=false;
				}
				// The flag is cleared before resending. The decoded full reply, up to the first
				// "00 00 00", is passed to CommandSender.send; the marker is appended so that a reply
				// that fills the buffer is passed whole.
				if(CommandSender.awaitingResponse) {
					CommandSender.awaitingResponse=false;
					here1 += " 00 00 00";
					String command = here1.substring(0, here1.indexOf("00 00 00"));
					CommandSender.send(command, USBFactory.connection);
				}
			} else {
				USBFactory.connectstate = false;
			}

			break;

		}
		case USBFactory.CHECKPAPER: {
			// The flag is set before the query goes out, so the next reply is taken as its answer.
			factory.printCheckPending=true;
				byte[] data = new byte[] { 0x1b, '@', 0x10, 0x04, 0x01 };
				factory.Sendbyte(data);
			 
			break;
		}
		case USBFactory.UsbConnectStatu: {
			// CommandSender's state is reset and init runs before the first paper check is queued
			// 200 ms later.
			CommandSender.state=-1;
			CommandSender.init(USBFactory.connection);
			factory.handler.sendEmptyMessageDelayed(USBFactory.CHECKPAPER, 200);
			break;
		}
		}
	}
}
