package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.image.ImageObserver;
import java.util.Vector;

/**
 * A canvas item that shows a block of text lines, wrapped to its width.
 */
public class ListItem extends CanvasItem {

	private final TextView view = new TextView();

	public ListItem(int z, AppContext context, DocumentCanvas canvas,
			String name, int width, int height) {
		super(z, name, width, height);
	}

	public TextView getTextView() {
		return view;
	}

	protected void paint(Graphics2D g, ImageObserver observer) {
		g.setFont(view.font);
		g.setColor(view.color);
		FontMetrics fm = g.getFontMetrics();
		int lineHeight = fm.getHeight() + view.spacing;
		int left = -width / 2 + 4;
		int y = -height / 2 + fm.getAscent() + 2;
		Object[] lines = view.lines.toArray();
		for (int i = 0; i < lines.length && y <= height / 2; i++) {
			String rest = (String) lines[i];
			do {
				int n = rest.length();
				while (n > 1 && fm.stringWidth(rest.substring(0, n)) > width - 8) {
					int space = rest.lastIndexOf(' ', n - 1);
					n = (space > 0) ? space : n - 1;
				}
				g.drawString(rest.substring(0, n), left, y);
				rest = rest.substring(n).trim();
				y += lineHeight;
			} while (rest.length() > 0 && y <= height / 2);
		}
	}

	/**
	 * The text of a list item and how it is drawn.
	 */
	public class TextView {

		Font font = new Font(Font.DIALOG, Font.PLAIN, 12);

		Color color = Color.black;

		int spacing = 0;

		final Vector lines = new Vector();

		private Frame owner;

		public void setFont(Font font) {
			this.font = font;
			changed();
		}

		public void setTextColor(Color color) {
			this.color = color;
			changed();
		}

		/**
		 * @param spacing the extra space between lines, in pixels
		 */
		public void setLineSpacing(int spacing) {
			this.spacing = spacing;
			changed();
		}

		/**
		 * Sets the frame the text is shown in, which is drawn again when the
		 * text changes.
		 */
		public void setOwnerFrame(Frame owner) {
			this.owner = owner;
		}

		public void clearText() {
			lines.removeAllElements();
			changed();
		}

		public void appendLine(String line) {
			lines.addElement(line);
			changed();
		}

		private void changed() {
			if (canvas != null) {
				canvas.changed();
			}
			if (owner != null) {
				owner.repaint();
			}
		}
	}
}
