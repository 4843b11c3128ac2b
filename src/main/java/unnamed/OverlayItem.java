package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.ImageObserver;

/**
 * A canvas item that covers an area with a colour and a caption, and takes
 * the clicks meant for the items under it.
 */
public class OverlayItem extends CanvasItem {

	private static final Font CAPTION_FONT = new Font(Font.DIALOG, Font.BOLD, 18);

	private final Color color;

	private String caption;

	public OverlayItem(int z, String name, Color color, int width, int height) {
		super(z, name, width, height);
		this.color = color;
	}

	public void setCaption(String caption) {
		this.caption = caption;
		if (canvas != null) {
			canvas.changed();
		}
	}

	protected boolean isInteractive() {
		return true;
	}

	protected void paint(Graphics2D g, ImageObserver observer) {
		g.setColor(color);
		g.fillRect(-width / 2, -height / 2, width, height);
		drawText(g, caption, CAPTION_FONT, Color.black, null, 0, -height / 6);
	}
}
