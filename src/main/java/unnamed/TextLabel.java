package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.ImageObserver;

/**
 * A canvas item that shows one line of text, on an optional background box.
 */
public class TextLabel extends CanvasItem {

	private String text;

	private final Font font;

	private final Color color;

	private final Color background;

	private final boolean fixedSize;

	/**
	 * @param fontName the font's name, or null for the default one
	 * @param style the {@link Font} style
	 * @param background the colour of the box behind the text, or null for
	 *            none
	 * @param width the item's width, or 0 to fit the text
	 * @param height the item's height, or 0 to fit the text
	 */
	public TextLabel(String name, int z, String text, String fontName,
			int size, int style, Color color, Color background, int width,
			int height) {
		super(z, name, width, height);
		this.font = new Font(fontName == null ? Font.DIALOG : fontName, style,
				size);
		this.color = color;
		this.background = background;
		this.fixedSize = width > 0 && height > 0;
		setText(text);
	}

	public void setText(String text) {
		this.text = text;
		if (!fixedSize) {
			width = textWidth(font, text) + font.getSize() / 2;
			height = font.getSize() + font.getSize() / 2;
		}
		if (canvas != null) {
			canvas.changed();
		}
	}

	protected void paint(Graphics2D g, ImageObserver observer) {
		if (background != null) {
			g.setColor(background);
			g.fillRect(-width / 2, -height / 2, width, height);
		}
		drawText(g, text, font, color, null, 0, 0);
	}
}
