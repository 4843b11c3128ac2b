package unnamed;

/**
 * One line recorded by {@link FloodGuard}, stamped with the time it was recorded.
 */
public class HistoryEntry {

	private final String text;
	private final long time;

	public HistoryEntry(final String text) {
		this.text = text;
		this.time = System.currentTimeMillis();
	}

	public String getText() {
		return text;
	}

	public long getTime() {
		return time;
	}
}
