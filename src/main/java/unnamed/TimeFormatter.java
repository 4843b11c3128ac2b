package unnamed;

/**
 * Formats a time span for the countdown and stopwatch elements of the
 * rich-text view ({@link CountdownLabel}).
 * <p>
 * Format letters: <code>d</code> days, <code>h</code> hours, <code>m</code>
 * minutes, <code>s</code> seconds. A unit counts only what its next larger unit
 * in the format leaves over (with no larger unit, it is the whole span). A
 * doubled letter pads to two digits. Text in single quotes is copied as it is,
 * and so is any other character. A part in square brackets is copied with its
 * brackets when all of its units are zero, and without them otherwise, so
 * that the caller can hide it.
 * </p>
 */
public class TimeFormatter {
	private static final String UNITS = "dhms";
	private static final long[] SECONDS = { 86400, 3600, 60, 1 };

	public static String formatTime(long ms, String format) {
		long total = Math.abs(ms) / 1000;
		boolean[] present = new boolean[4];
		boolean quoted = false;
		for (int i = 0; i < format.length(); i++) {
			char c = format.charAt(i);
			if (c == '\'') {
				quoted = !quoted;
			} else if (!quoted && UNITS.indexOf(c) >= 0) {
				present[UNITS.indexOf(c)] = true;
			}
		}
		StringBuffer out = new StringBuffer(ms < 0 ? "-" : "");
		StringBuffer group = null;
		boolean groupZero = true;
		quoted = false;
		for (int i = 0; i < format.length(); i++) {
			char c = format.charAt(i);
			StringBuffer to = group != null ? group : out;
			int unit = UNITS.indexOf(c);
			if (c == '\'') {
				quoted = !quoted;
			} else if (quoted) {
				to.append(c);
			} else if (c == '[' && group == null) {
				group = new StringBuffer();
				groupZero = true;
			} else if (c == ']' && group != null) {
				out.append(groupZero ? "[" + group + "]" : group.toString());
				group = null;
			} else if (unit >= 0) {
				int run = 1;
				while (i + 1 < format.length() && format.charAt(i + 1) == c) {
					run++;
					i++;
				}
				long value = total / SECONDS[unit];
				for (int larger = unit - 1; larger >= 0; larger--) {
					if (present[larger]) {
						value %= SECONDS[larger] / SECONDS[unit];
						break;
					}
				}
				if (value != 0) {
					groupZero = false;
				}
				String text = String.valueOf(value);
				if (run >= 2 && text.length() < 2) {
					text = "0" + text;
				}
				to.append(text);
			} else {
				to.append(c);
			}
		}
		if (group != null) {
			out.append(group);
		}
		return out.toString();
	}
}
