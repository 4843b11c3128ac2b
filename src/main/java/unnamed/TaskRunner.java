package unnamed;

/**
 * Polled over and over by a {@link PollingThread}.
 */
public interface TaskRunner
{
	/**
	 * @param key the thread was started with
	 * @param delayOut its first element is the wait in ms before the next poll
	 */
	void poll(Object key, long[] delayOut);
}
