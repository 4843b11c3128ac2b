package unnamed;

import java.util.Iterator;
import java.util.Vector;

/**
 * FloodGuard keeps a short history of sent messages and refuses a message
 * that was already sent at least twice within a recent time window.
 */
public class FloodGuard {

	////////// STATE //////////
	
	private Vector history;
	private long lastRecordTime;
	private final ClientApplet host;
	
	////////// CONSTANTS //////////
	
	private static int maxHistory;
	private static long slowWindowMs;
	private static long fastWindowMs;
	private static int silenceMs;
	
	static {
		maxHistory  = 10;
		slowWindowMs = 30000;
		fastWindowMs = 15000;
		silenceMs = 1000;
	}
	
	////////// SETUP //////////
	
	public FloodGuard(final ClientApplet host) {
		this.history = new Vector();
		this.lastRecordTime = -1;
		this.host = host;
	}

	////////// ACTION //////////
	
	public boolean allow(String text, final boolean force, final boolean omitFlooder) {
		boolean isSilent = host.isSilent;
		if (ClientApplet.debug) isSilent = false;
		
		// Trim and lowercase the input, then apply the text substitution.
		text = GraphicsUtil.replaceText(text.trim().toLowerCase(), StringTable.get(7412), StringTable.get(5313));
		
		if (text.length() == 0) return false;

		final boolean result = tryRecord(text, force, omitFlooder);
		return (isSilent || result);
	}
	
	/**
	 * Attempts to perform a record. If the operation succeeds, returns true.
	 */
	private final boolean tryRecord(final String text, final boolean force, final boolean omitFlooder) {
		// A repeat of the last message is checked against the longer window.
		final boolean repeatedTooMuch = exceedsLimit(text, 2, isRepeat(text)? slowWindowMs : fastWindowMs);
		final boolean allowed = force || !repeatedTooMuch;
		if (allowed) {
			record(text, force, omitFlooder);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Determines if a message was submitted at least `limit' times within the
	 * last `windowMs' milliseconds.
	 */
	private final boolean exceedsLimit(final String text, final int limit, final long windowMs) {
		// Loop through history.
		final long now = System.currentTimeMillis();
		long latest = 0;
		int count = 0;
		for (final Iterator iter = history.iterator(); iter.hasNext(); ) {
			final HistoryEntry r = (HistoryEntry)iter.next();
			if (r.getText().equalsIgnoreCase(text)) {
				if (now - r.getTime() < windowMs) {
					count++;
					latest = Math.max(latest, r.getTime());
				}
			}
		}
		
		return (count >= limit && now - latest < windowMs);
	}
	
	/**
	 * Returns true if the last message recorded was the same as
	 * <code>text</code>; and false if it was not, or none were recorded.
	 * 
	 * @param text The text of the message.
	 * @return True if `text' was recorded last, false otherwise.
	 */
	private final boolean isRepeat(final String text) {
		if (history.size() > 0) {
			return ((HistoryEntry)history.get(history.size() - 1)).getText().equalsIgnoreCase(text);
		}
		
		return false;
	}
	
	/**
	 * Records a message text, unless it is forced.
	 * 
	 * @param text The text to record.
	 */
	public void record(final String text, final boolean force, final boolean omitFlooder) {
		if (!force) {
			// Remove the first entry and add the most recent entry.
			if (history.size() >= maxHistory) {
				history.removeElementAt(0);
			}
			
			history.add(new HistoryEntry(text));
			lastRecordTime = System.currentTimeMillis();
		}
	}
	
	/**
	 * Resets the state of the flood guard.
	 */
	public void reset() {
		this.lastRecordTime = -1;
		history.clear();
	}
	
	public static boolean isStale(final long time) {
		final long now = System.currentTimeMillis();
		return (time > 0 && now - time > silenceMs);
	}
}
