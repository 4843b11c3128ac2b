package unnamed;

/**
 * Timer that can be touched as a deadline approaches
 */
public class IdleTimer
{
	private static TaskQueue TIMER_QUEUE = new TaskQueue();
	
	private final Callback callback;
	private final long timeoutMillis;
	private volatile long lastActive;
	private IdleExpiryTask pendingTask;
	
	/**
	 * @param call to notify timeout
	 * @param timeout in milliseconds to wait between touches
	 */
	public IdleTimer(Callback call, long timeout)
	{
		this.callback = call;
		this.timeoutMillis = timeout;
		touch();
	}
	
	/**
	 * Update the expiration timer to be idle for the full timeout after this call
	 */
	public synchronized void touch()
	{
		this.lastActive = ClientApplet.getNanoTime();
	}
	
	/**
	 * See if this timer has timed out based on last idle/touch
	 */
	public synchronized void checkExpiry()
	{
		// Milliseconds left before expiry, after converting elapsed nanoseconds. For example,
		// timeout 5000 and last touch 3,200,000,000 ns ago gives 5000 - 3200 = 1800.
		long timeoutRemaining = this.timeoutMillis - ((ClientApplet.getNanoTime() - this.lastActive) / 1000000L);
		// Fire only when no task is queued. A queued task runs this check again when it comes due.
		if (timeoutRemaining < 0 && this.pendingTask == null)
		{
			// Touch before firing so the next check counts a full timeout from now.
			touch();
			this.callback.fire();
		}
		else if(this.pendingTask == null)
		{
			this.pendingTask = new IdleExpiryTask(timeoutRemaining);
			TIMER_QUEUE.addTask(this.pendingTask);
		}
	}
	
	public static void compact()
	{
		if (TIMER_QUEUE.isFinished())
		{
			TIMER_QUEUE = new TaskQueue(TIMER_QUEUE);
		}
	}
	
	private class IdleExpiryTask extends DelayedTask
	{

		public IdleExpiryTask(long remaining)
		{
			super(ClientApplet.getNanoTime() + (remaining * 1000000L), null);
		}
		
		@Override
		public void execute()
		{
			synchronized(IdleTimer.this)
			{
				// Clear the pending task first, because checkExpiry does nothing while one is set.
				IdleTimer.this.pendingTask = null;
				IdleTimer.this.checkExpiry();
			}
		}
	}
}
