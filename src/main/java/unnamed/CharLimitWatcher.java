/*
 * Shows a character counter once a text area nears its length limit, recomputing on every key
 * event through refresh(), which also runs once at construction. The counter is looked up in the
 * form registry by key each time, so it can be registered after this listener. Once the length
 * passes warnLength the counter appears, turning red past dangerLength, and its text reports the
 * characters left or the characters over the limit. refresh() only does work when the measured
 * length differs from the last one it saw.
 */
package unnamed;

import java.awt.Color;
import java.awt.TextArea;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * Watches a text area and shows a counter label as its character limit is approached.
 */
public class CharLimitWatcher implements KeyListener {

	private final int maxLength;
	private final String targetKey;
	private final FormWindow registry;
	private final TextArea ta;
	private final int warnLength, dangerLength;
	private final ClientApplet owner;
	private int lastLength = 0;

	public CharLimitWatcher(ClientApplet owner, TextArea tc, FormWindow f, String targetKey, int maxLength) {
		this.owner = owner;
		this.ta = tc;
		this.registry = f;
		this.targetKey = targetKey;
		this.maxLength = maxLength;
		// The warn margin is a tenth of the limit, clamped to 10..200, and the danger margin is a
		// twentieth, clamped to 10..50. For a limit of 1000 they give 900 and 950. For a limit of
		// 50 both margins clamp to 10, so both thresholds are 40.
		this.warnLength = (maxLength - Math.max(10, Math.min(200, maxLength / 10)));
		this.dangerLength = (maxLength - Math.max(10, Math.min(50, maxLength / 20)));
		refresh();
	}

	private final void refresh() {
		// lastLength starts at 0, so the constructor's call leaves the counter untouched when the
		// area starts empty.
		if (lastLength != getLength()) {
			lastLength = getLength();
			MenuButton counter = findCounter();
			if (counter != null) {
				counter.setVisible(isWarningVisible());
				if (isWarningVisible()) {
					counter.setForeground(isDanger() ? Color.RED : Color.BLACK);
					counter.setText(buildMessage());
				}
			}
		}
	}

	private final String buildMessage() {
		// diff is negative once over the limit, so the second message receives the excess as a
		// positive count.
		int diff = (maxLength - getLength());
		if (diff >= 0)
			return owner.getStringById(123).replace(StringTable.get(17989), String.valueOf(diff));
		return owner.getStringById(124).replace(StringTable.get(17989), String.valueOf(-diff));
	}

	/**
	 * Looks up the counter label registered under the key given in the constructor.
	 */
	private final MenuButton findCounter() {
		return (MenuButton) registry.lookupComponent(targetKey);
	}

	private final boolean isWarningVisible() {
		return getLength() > warnLength;
	}

	private final boolean isDanger() {
		return getLength() > dangerLength;
	}

	public void keyPressed(KeyEvent e) {
		refresh();
	}

	public void keyReleased(KeyEvent e) {
		refresh();
	}

	public void keyTyped(KeyEvent e) {
		refresh();
	}

	public int getLength() {
		// Occurrences of two table strings are stripped before counting, so they do not count
		// toward the limit.
		return ta.getText().replace(StringTable.get(550), "").replace(StringTable.get(17636), "").length();
	}
}
