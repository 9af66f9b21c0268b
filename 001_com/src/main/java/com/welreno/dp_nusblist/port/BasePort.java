/*
 * Default port whose read and write return -1 and whose isOpen is false. Subclasses override
 * these, and use lockPort and unlockPort to serialize work through one ReentrantLock.
 */
package com.welreno.dp_nusblist.port;

import java.util.concurrent.locks.ReentrantLock;

public class BasePort
{
	private final ReentrantLock	lock	= new ReentrantLock();
	
	public synchronized int readWithTimeout(byte[] buffer, int offset, int count, int timeout)
	{
		return -1;
	}
	
	public synchronized int write(byte[] buffer, int offset, int count)
	{
		return -1;
	}
	
	public boolean isOpen()
	{
		return false;
	}
	
	protected final synchronized void lockPort()
	{
		lock.lock();
	}
	
	protected final synchronized void unlockPort()
	{
		lock.unlock();
	}
	
}
