/*
 * Base for work due at a fixed time on the ClientApplet.getNanoTime clock: compareTo orders tasks
 * by that time, cancel only sets a flag, and runIfActive skips execute once it is set.
 */
package unnamed;

public abstract class DelayedTask {
	private final long time;
	private final String name;
	private volatile boolean cancelled;

	public DelayedTask(long time, String name) {
		this.time = time;
		this.name = name;
	}

	public int compareTo(Object o) {
		long otherTime = ((DelayedTask) o).time;
		return this.time < otherTime ? -1 : this.time == otherTime ? 0 : 1;
	}

	public void cancel() {
		this.cancelled = true;
	}

	public void runIfActive() {
		if (!this.cancelled)
			execute();
	}

	public abstract void execute();

	public String getName() {
		return this.name;
	}

	/**
	 * Positive until due, e.g. time 500 at clock 300 gives 200.
	 */
	public long getDelay() {
		return this.time - ClientApplet.getNanoTime();
	}

	public boolean isDue() {
		return getDelay() <= 0L;
	}

	public long getTime() {
		return this.time;
	}
}
