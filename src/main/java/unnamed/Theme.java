package unnamed;

import java.awt.Color;
import java.util.Vector;

/**
 * The colours of a chat window's results bar and detail panel: a palette of
 * ten colours from dark (0) to light (9), and the normal and hover styles of
 * the buttons. The server can give its own: the last record added that holds
 * the int fields "dark" and "light" (0xRRGGBB) sets the ends of the palette;
 * removing it brings back the one before, or the default.
 */
public class Theme {

	private static final Color DEFAULT_DARK = new Color(0x7890b8);
	private static final Color DEFAULT_LIGHT = new Color(0xf4f6fa);

	private final Vector records = new Vector();
	private Color[] colors;

	public Theme() {
		update();
	}

	public void addRecord(DataRecord record) {
		if (!records.contains(record)) {
			records.addElement(record);
		}
		update();
	}

	public void removeRecord(DataRecord record) {
		records.removeElement(record);
		update();
	}

	private final void update() {
		Color dark = DEFAULT_DARK;
		Color light = DEFAULT_LIGHT;
		for (int i = records.size() - 1; i >= 0; i--) {
			DataRecord record = (DataRecord) records.elementAt(i);
			if (record.hasKey("dark") && record.hasKey("light")) {
				dark = new Color(record.getInt("dark"));
				light = new Color(record.getInt("light"));
				break;
			}
		}
		Color[] palette = new Color[10];
		for (int i = 0; i < palette.length; i++) {
			palette[i] = new Color(mix(dark.getRed(), light.getRed(), i), mix(dark.getGreen(), light.getGreen(), i), mix(dark.getBlue(), light.getBlue(), i));
		}
		colors = palette;
	}

	private static int mix(int from, int to, int step) {
		return from + (to - from) * step / 9;
	}

	/**
	 * @return the palette, from dark to light
	 */
	public Color[] getColors() {
		return colors;
	}

	public Color getNormalForeground() {
		return Color.black;
	}

	public Color getNormalBackground() {
		return colors[6];
	}

	public Color getNormalBorder() {
		return colors[1];
	}

	public Color getHoverForeground() {
		return Color.black;
	}

	public Color getHoverBackground() {
		return colors[8];
	}

	public Color getHoverBorder() {
		return colors[0];
	}
}
