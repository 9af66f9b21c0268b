package com.welreno.dp_nusblist;

import android.os.Handler;
import android.os.Message;

import com.welreno.dp_nusblist.port.CommandSender;
import com.welreno.printer.ByteDecoder;

/**
 * Runs on the looper of the thread that constructed USBFactory, because a Handler created without
 * a Looper binds to the current thread's looper.
 */
final class UsbHandler extends Handler
{
    private USBFactory usbFactory;
    
    UsbHandler(USBFactory factory)
    {
        usbFactory = factory;
    }
    
    public final void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        int i = msg.what;
        switch (i)
        {
        default:
            return;
            
        // Skipped while a print job is marked busy, so the status query does not interleave with
        // job data.
        case USBFactory.CHECKPAPER:            
            if(usbFactory.busy)
            {
                return;
            }
            usbFactory.pendingPaperCheck = true;
            byte[] statusQuery = new byte[] { 27, 64, 16, 4, 1 };
            usbFactory.busy = false;
            usbFactory.Sendbyte(statusQuery);
            return;
        
        // arg1 is the byte count from ReadThread. A count of zero or less marks the device
        // disconnected and stops processing.
        case 33:
            byte[] pb = (byte[])msg.obj;
            i = msg.arg1;
            if(i <= 0) {
            	USBFactory.connectstate = false;
            	return;
            }
            
            USBFactory.connectstate = true;
            
            String replyText  = ByteDecoder.decode(pb, 0, pb.length);
            // Only the first three bytes are examined for status markers. The full text form in
            // replyText is kept for the paper check and awaitingResponse branches below.
            String temp = ByteDecoder.decode(pb, 0 , 3).trim();
            
            if(temp.indexOf("FE 23") >= 0 || temp.indexOf("EF 23") >= 0) {
            	Message mesage = new Message();
            	mesage.what = USBFactory.CHECKPAGE_RESULT;
            	// A reply containing "12" reports state "1", and anything else reports "0".
            	if(temp.trim().indexOf("12") >= 0)
            	{
            		mesage.getData().putString("state", "1");//1没纸
            	}
            	else
            	{
            		mesage.getData().putString("state", "0");//0有纸
            	}
            	
            	if (USBFactory.mcallbackHandler != null) {
            		USBFactory.mcallbackHandler.sendMessage(mesage);
            	}
            }
            
            if(temp.indexOf("FC 4F 4B") >= 0) {
            	usbFactory.busy = false;
            	
            	Message mesage = new Message();
            	mesage.what = USBFactory.PRINTSTATE;
            	mesage.getData().putBoolean("printstate", true);
            	if (USBFactory.mcallbackHandler != null) {
            		USBFactory.mcallbackHandler.sendMessage(mesage);
            	}
            } else if(temp.indexOf("FC 6E 6F") >= 0) {
            	usbFactory.busy = false;
            	
            	Message mesage = new Message();
            	mesage.what = USBFactory.PRINTSTATE;
            	mesage.getData().putBoolean("printstate", false);
            	if (USBFactory.mcallbackHandler != null) {
            		USBFactory.mcallbackHandler.sendMessage(mesage);
            	}
            } else if(temp.indexOf("1F 29 31") >= 0) {
            	
            	Message mesage = new Message();
            	mesage.what = USBFactory.UPLOADIMAGE;
            	mesage.getData().putBoolean("uploadimage", true);
            	if (USBFactory.mcallbackHandler != null) {
            		USBFactory.mcallbackHandler.sendMessage(mesage);
            	}
            } else if(temp.indexOf("1F 29 30") >= 0) {
            	
            	Message mesage = new Message();
            	mesage.what = USBFactory.UPLOADIMAGE;
            	mesage.getData().putBoolean("uploadimage", false);
            	if (USBFactory.mcallbackHandler != null) {
            		USBFactory.mcallbackHandler.sendMessage(mesage);
            	}
            }
                        
        
            // The first reply after a query answers it, whatever that reply is, so a print status
            // reply arriving first is also reported as a paper state. The status reply may follow
            // another reply in the same read (after a connect, the key reply), so it is looked
            // for in the whole reply text.
            if(usbFactory.pendingPaperCheck) {
            	
            	Message mesage = new Message();
            	mesage.what = USBFactory.CHECKPAGE_RESULT;
            	if(temp.trim().indexOf("12") >= 0 || replyText.indexOf("FE 23 12") >= 0)
            	{
            		mesage.getData().putString("state", "1");//1没纸
            	}
            	else
            	{
            		mesage.getData().putString("state", "0");//0有纸
            	}
            	
            	if (USBFactory.mcallbackHandler != null) {
            		USBFactory.mcallbackHandler.sendMessage(mesage);
            	}
            	
            	usbFactory.pendingPaperCheck = false;
            }

          
          if(CommandSender.awaitingResponse) {

              CommandSender.awaitingResponse = false;
              // The marker is appended so that a reply that fills the buffer is passed whole.
              replyText += " 00 00 00";
              int num = replyText.indexOf("00 00 00");
              String sDataget = replyText.substring(0 , num);
              
              CommandSender.send(sDataget, USBFactory.port);
          }
            
            break;
            
            
        // Posted 500 ms after a successful connect. It resets CommandSender.state to -1 and
        // then queues the first status query 200 ms later.
        case 54:
            CommandSender.state = -1;
            CommandSender.init(USBFactory.port);
            usbFactory.handler.sendEmptyMessageDelayed(USBFactory.CHECKPAPER, 200L);
            break;
            
        }
    }
}
