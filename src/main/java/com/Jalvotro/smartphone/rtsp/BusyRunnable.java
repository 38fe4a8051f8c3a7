package com.Jalvotro.smartphone.rtsp;

/**
 * A loop that runs runLoop() every interval milliseconds until setBreakThread(true) or an
 * interrupt stops it; an interrupt inside runLoop() ends it quietly.
 */
public abstract class BusyRunnable implements Runnable
{
	private final int interval;
	private volatile boolean isBreakThread = false;

	public BusyRunnable(int interval)
	{
		this.interval = interval;
	}

	protected abstract void runLoop() throws InterruptedException;

	public void setBreakThread(boolean isBreakThread)
	{
		this.isBreakThread = isBreakThread;
	}

	@Override
	public void run()
	{
		try
		{
			while (!isBreakThread)
			{
				runLoop();
				Thread.sleep(interval);
			}
		}
		catch (InterruptedException e)
		{
			// stopped
		}
	}
}
