package unnamed;

/**
 * <p>Daemon thread that repeatedly polls either the client or a
 * {@link TaskRunner}, then waits for the delay the poll stored in the
 * passed array (300 ms by default, at least 4 ms).
 * </p><p>
 * The thread starts on construction and stops when <code>stopped</code>
 * is set. Exceptions from polling the client are reported to it.
 * </p>
 */
public class PollingThread extends Thread
{
	private volatile ClientApplet core;
	private volatile TaskRunner target;
	public boolean stopped = false;
	private Object key;
	private Object waitLock = new Object();
	
	/**
	 * Set the thread daemon and start.
	 */
	public PollingThread(ClientApplet client, Object key)
	{
		this.key = key;
		this.core = client;
		setDaemon(true);
		start();
	}
	
	public PollingThread(TaskRunner pollingTarget, Object key)
	{
		this.key = key;
		this.target = pollingTarget;
		setDaemon(true);
		start();
	}
	
	/**
	 * Loop while not stopped, continuing after failed polls.
	 */
	@Override
	public void run()
	{
		long[] poll = new long[1];
		while (!this.stopped)
		{
			// Reset on every pass, so a poll that stores no delay waits 300 ms.
			poll[0] = 300;
			try
			{
				if (this.core != null)
				{
					this.core.poll(this.key, poll);
				}
				else if (this.target != null)
				{
					this.target.poll(this.key, poll);
				}
			}
			catch (Exception e)
			{
				// Failures are reported only in client mode. In TaskRunner mode they are dropped
				// and the loop continues.
				if (this.core != null)
				{
					this.core.reportError(StringTable.get(
							19313), e, null);
				}
			}
			// The floor keeps the delay positive. wait(0) would block until notified, and a
			// negative delay would throw IllegalArgumentException.
			if (poll[0] < 4)
			{
				poll[0] = 4;
			}
			try
			{
				synchronized(this.waitLock)
				{
					this.waitLock.wait(poll[0]);
				}
			}
			catch (InterruptedException e) {}
		}
		// Drop references once the loop ends.
		this.core = null;
		this.target = null;
	}
}
