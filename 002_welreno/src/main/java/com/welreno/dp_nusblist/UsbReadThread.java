/*
 * Polls the shared USB port, reading up to 60 bytes with a 1000 ms timeout, and posts each
 * non-empty read as BACKDATA to both the caller's handler and the factory's handler, then sleeps
 * 50 ms. It stops when interrupted between reads, when the port is null, or when anything throws.
 */
package com.welreno.dp_nusblist;

public final class UsbReadThread extends Thread {
	private USBFactory factory;

	public UsbReadThread(USBFactory factory) {
		this.factory = factory;
	}

	public final void run() {
		super.run();

		while (true) {
			if (isInterrupted()) {
				return;
			}
			try {
				if (USBFactory.connection != null) {
					// A new buffer on each pass, because posted messages keep a reference to it;
					// both handlers receive the same array.
					byte[] buffer = new byte[60];
					int len;
					len = USBFactory.connection.readWithTimeout(buffer, 0, buffer.length,
							1000);
					if ((this.factory.messageHandler != null) && (len > 0)) {
						USBFactory.mcallbackHandler.obtainMessage(
								USBFactory.BACKDATA, len, -1, buffer)
								.sendToTarget();
						this.factory.messageHandler.obtainMessage(
								USBFactory.BACKDATA, len, -1, buffer)
								.sendToTarget();
						USBFactory.connectstate = true;
					}
					try {
						Thread.sleep(50L);
					}
					catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				else {
					return;

				}
			}
			catch (Throwable t) {
				t.printStackTrace();
				return;
			}

		}
	}
}
