/*
 * Sends one request through Sender to HOST_7888 and returns the integer in the reply, or 0 when
 * none was read. The reply is expected as a 16-byte header, a command id, then the result integer.
 */
package com.evteren.lib.cae.temp;

import com.evteren.lib.cae.Data;
import com.evteren.lib.cae.Result;
import com.evteren.lib.cae.Sender;
import com.evteren.lib.net.SocketConnector;

//========================================
/**临时的调用*/
//========================================
public class CallTemp {
	
	
	
	public static int getXXX()
	{
		final Result result = new Result();
		// Starts at 0 so the Integer cast on return still works if onReceive never stores a value.
		// A failed read is swallowed by the empty catch, which also leaves 0.
		result.Data = 0;
		
		Sender.send(Sender.HOST_7888, new Data(0x0, 0x1), new Sender.OnSendingListener() {
			public void onPrepare(SocketConnector socket, Data data)
			{
				// One-second read timeout, so a stalled reply makes readInteger throw rather than
				// block.
				socket.setReadingTimeout(1);
				data.setHeadSerial(0x0);
				data.setHeadRetetion(0x0);
				data.addInteger(100);
			}
			public void onReceive(SocketConnector socket)
			{
				// Skip Header Data
				socket.skipHeader();

				try
				{
					// Skip Command Id
					socket.readInteger();

					// Read Result
					int value = socket.readInteger();
					result.Data = value;
				}
				catch (Exception ex) { }
			}
		});
		
		return ((Integer)result.Data).intValue();
	}	
}
