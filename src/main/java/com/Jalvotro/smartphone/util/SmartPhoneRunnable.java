package com.Jalvotro.smartphone.util;

/**
 * A loop that runs runLoop() every interval milliseconds until setBreakThread(true) or an
 * interrupt stops it.
 */
public abstract class SmartPhoneRunnable implements Runnable
{
	private final int interval;
	private volatile boolean isBreakThread = false;

	public SmartPhoneRunnable(int interval)
	{
		this.interval = interval;
	}

	protected abstract void runLoop();

	public void setBreakThread(boolean isBreakThread)
	{
		this.isBreakThread = isBreakThread;
	}

	@Override
	public void run()
	{
		while (!isBreakThread)
		{
			runLoop();
			try
			{
				Thread.sleep(interval);
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}
}
