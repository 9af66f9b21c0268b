package com.welreno.dp_nusblist.port;

import com.a.encoding.ByteUtils;
import com.a.encoding.HexStringEncoder;

import java.nio.charset.StandardCharsets;

/**
 * Writes commands to the port and answers the printer's key handshake. init sends the key query
 * 1F 2D 53 and marks a reply as awaited; the message handlers clear the flag and hand the reply's
 * hex text to send(String, port), which answers 1F 2D 53 followed by the ASCII of the text's
 * HexStringEncoder encoding. state is set to 0 by init and to 1 once the reply is answered.
 */
public final class CommandSender
{
	private static final byte[]	KEY_QUERY			= { 0x1F, 0x2D, 0x53 };
	public static boolean		awaitingResponse	= false;
	public static int			state;
	
	public static void send(byte[] data, BulkUsbPort port)
	{
		port.write(data, 0, data.length);
	}
	
	public static void sendLabel(byte[] data, BulkUsbPort port)
	{
		port.write(data, 0, data.length);
	}
	
	public static void init(BulkUsbPort port)
	{
		send(KEY_QUERY, port);
		state = 0;
		awaitingResponse = true;
	}
	
	public static void send(String text, BulkUsbPort port)
	{
		byte[] key = HexStringEncoder.encode(text).getBytes(StandardCharsets.US_ASCII);
		send(ByteUtils.concat(new byte[][] { KEY_QUERY, key }), port);
		state = 1;
	}
}
