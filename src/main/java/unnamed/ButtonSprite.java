package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.ImageObserver;

/**
 * A canvas item that shows a filled, rounded box, such as the plate under a
 * label.
 */
public class ButtonSprite extends CanvasItem {

	private final Color fill;

	private final Color border;

	/**
	 * @param border the colour of the outline, or null for none
	 */
	public ButtonSprite(int z, String name, int width, int height, Color fill,
			Color border) {
		super(z, name, width, height);
		this.fill = fill;
		this.border = border;
	}

	protected void paint(Graphics2D g, ImageObserver observer) {
		g.setColor(fill);
		g.fillRoundRect(-width / 2, -height / 2, width, height, 8, 8);
		if (border != null) {
			g.setColor(border);
			g.drawRoundRect(-width / 2, -height / 2, width - 1, height - 1, 8, 8);
		}
	}
}
