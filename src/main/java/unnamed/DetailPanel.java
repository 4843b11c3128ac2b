package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Vector;

/**
 * The detail panel of a chat window, shown above its conversation: a title,
 * a caption, a text, the item the server points at with its count, and a
 * value (0 to 100) shown as a bar. The server drives it with the records that
 * {@link ChatWindow#applyNode} reads; its colours come from the window's
 * {@link Theme}.
 */
public class DetailPanel extends Component {

	private static final int WIDTH = 220;
	private static final int PAD = 6;

	private final Theme theme;
	private String title;
	private String caption;
	private String text;
	private String itemName;
	private int itemCount;
	private int value = -1;

	public DetailPanel(ClientApplet app, ChatWindow window, DataRecord node, Theme theme) {
		this.theme = theme;
		setFont(GraphicsUtil.createFont(false, false, 12));
		ChatWindow.applyNode(node, this);
		resized();
	}

	/**
	 * @param value from 0 to 100 for the bar, or negative for none
	 */
	public void setValue(int value) {
		this.value = Math.min(value, 100);
		repaint();
	}

	public void setTitle(String title) {
		this.title = title;
		resized();
	}

	public void setCaption(String caption) {
		this.caption = caption;
		resized();
	}

	public void setText(String text) {
		this.text = text;
		resized();
	}

	/**
	 * @param mode 0 hides the panel, any other shows it
	 */
	public void setMode(int mode) {
		setVisible(mode != 0);
	}

	/**
	 * Shows an item and its count.
	 *
	 * @return true if the item shown changed
	 */
	public boolean showItem(String name, int count) {
		boolean changed = name == null ? itemName != null : !name.equals(itemName) || count != itemCount;
		itemName = name;
		itemCount = count;
		if (changed) {
			resized();
		}
		return changed;
	}

	/**
	 * Takes out the caption, the text, the item and the value; the title stays.
	 */
	public void clear() {
		caption = null;
		text = null;
		itemName = null;
		value = -1;
		resized();
	}

	/**
	 * Paints again with the colours of the theme.
	 */
	public void refresh() {
		repaint();
	}

	private final void resized() {
		Dimension d = getPreferredSize();
		if (!d.equals(getSize())) {
			setSize(d);
			if (getParent() != null) {
				getParent().repaint();
			}
		}
		repaint();
	}

	private final Font boldFont() {
		return getFont().deriveFont(Font.BOLD);
	}

	/**
	 * @return the lines of the panel; each is a String or, for a bold line, a one-element String[]
	 */
	private final Vector lines() {
		Vector lines = new Vector();
		if (title != null && title.length() > 0) {
			wrap(title, getFontMetrics(boldFont()), lines, true);
		}
		if (caption != null && caption.length() > 0) {
			wrap(caption, getFontMetrics(boldFont()), lines, true);
		}
		if (text != null && text.length() > 0) {
			wrap(text, getFontMetrics(getFont()), lines, false);
		}
		if (itemName != null) {
			lines.addElement(itemName + " (" + itemCount + ")");
		}
		return lines;
	}

	private static void wrap(String s, FontMetrics fm, Vector lines, boolean bold) {
		String[] paragraphs = ClientApplet.splitString(s, '\n');
		for (int p = 0; p < paragraphs.length; p++) {
			String line = "";
			String[] words = ClientApplet.splitString(paragraphs[p], ' ');
			for (int i = 0; i < words.length; i++) {
				String next = line.length() == 0 ? words[i] : line + " " + words[i];
				if (line.length() > 0 && fm.stringWidth(next) > WIDTH - 2 * PAD) {
					lines.addElement(bold ? new String[] { line } : line);
					next = words[i];
				}
				line = next;
			}
			lines.addElement(bold ? new String[] { line } : line);
		}
	}

	public Dimension getPreferredSize() {
		int lineHeight = getFontMetrics(getFont()).getHeight();
		int height = 2 * PAD + lines().size() * lineHeight;
		if (value >= 0) {
			height += 10;
		}
		return new Dimension(WIDTH, height);
	}

	public void update(Graphics g) {
		paint(g);
	}

	public void paint(Graphics g) {
		Color[] colors = theme.getColors();
		int w = getWidth();
		int h = getHeight();
		g.setColor(colors[9]);
		g.fillRect(0, 0, w, h);
		g.setColor(colors[2]);
		g.drawRect(0, 0, w - 1, h - 1);
		FontMetrics fm = getFontMetrics(getFont());
		int y = PAD + fm.getAscent();
		Vector lines = lines();
		g.setColor(Color.black);
		for (int i = 0; i < lines.size(); i++) {
			Object line = lines.elementAt(i);
			if (line instanceof String[]) {
				g.setFont(boldFont());
				g.drawString(((String[]) line)[0], PAD, y);
			} else {
				g.setFont(getFont());
				g.drawString((String) line, PAD, y);
			}
			y += fm.getHeight();
		}
		if (value >= 0) {
			int barWidth = w - 2 * PAD;
			g.setColor(colors[7]);
			g.fillRect(PAD, h - PAD - 6, barWidth, 6);
			GraphicsUtil.fillGradient(g, PAD, h - PAD - 6, barWidth * value / 100, 6, new Color[] { colors[4], colors[1] });
		}
	}
}
